package com.qualcomm.snapdragon.spaces.serviceshelper;

/**
 * Fields are package-private, so only code in this package can set them; RuntimeChecker reads them
 * when building its dialog for a missing runtime.
 */
public class DialogOptions
{
        /**
         * The Dialog title.
         */
        String Title;
        /**
         * The Dialog message.
         */
        String Message;
        /**
         * Whether to show the "Download" button or not.
         */
        boolean ShowDownloadButton;
        /**
         * The title of the "Quit" button.
         */
        String QuitButtonTitle;
        /**
         * The title of the "Download" button (if shown).
         */
        String DownloadButtonTitle;
        /**
         * An alternative download link if "Download" button is clicked.
         */
        String AlternativeDownloadLink;
}
