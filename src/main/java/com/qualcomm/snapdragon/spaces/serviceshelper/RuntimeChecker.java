package com.qualcomm.snapdragon.spaces.serviceshelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class RuntimeChecker
{
        /**
         * The current runtime package ID. It is tried first, and it is also the target of every
         * download link built below.
         */
        private static String _packageID    = "com.qualcomm.qti.spaces.services";
	/**
	 * The fallback package ID, accepted as an installed runtime when the current one is missing.
	 */
	private static String _oldPackageID    = "com.qualcomm.qti.openxrruntime";

	/**
	 * Returns True if the Snapdragon Spaces runtime package is currently installed on the system.
	 * Otherwise, if options are given, a User Dialog is shown offering to quit or download the runtime.
	 */
	private static boolean Check(final Activity activity, final Context context, final DialogOptions options) {
            try {
                PackageManager pm = context.getPackageManager();
                pm.getPackageInfo(_packageID, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                try {
                    PackageManager pm = context.getPackageManager();
                    pm.getPackageInfo(_oldPackageID, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException secondExc) {
                    // Check whether we will show a dialog on failure
                    if (options != null) {
                        // The dialog cannot be cancelled, so the user must press Quit or Download.
                        // Quit finishes the activity.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                                .setTitle(options.Title).setMessage(options.Message).setCancelable(false)
                                .setNegativeButton(options.QuitButtonTitle, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        activity.finish();
                                    }
                                });

                        // Check whether we will show a download button
                        if (options.ShowDownloadButton) {
                            dialog.setPositiveButton(options.DownloadButtonTitle, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Check whether an alternative download link is to be used
                                    if (options.AlternativeDownloadLink != null && !options.AlternativeDownloadLink.isEmpty()) {
                                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(options.AlternativeDownloadLink)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                    } else {
                                        // Using a Market link
                                        try {
                                            // Tries the market scheme first. If no app handles it,
                                            // the Play Store web page is opened instead.
                                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=" + _packageID)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                        } catch (android.content.ActivityNotFoundException anfe) {
                                            // Opening market app WebView as a backup
                                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("https://play.google.com/store/apps/details?id=" + _packageID)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                        }
                                    }

                                    // Continuing and closing the current app
                                    activity.finish();
                                }
                            });
                        }

                        dialog.show();
                    }
                }
            }

            return false;
        }

        /**
         * Returns True if package manifest requests permission to use the camera system
         * and it has been approved by the user. Returns False in any other case.
         * @param activity  The current activity context to be used.
         * @return true on success; otherwise false.
         */
        public static boolean CheckCameraPermissions(final Activity activity) {
            PackageInfo packageInfo = null;
            try {
                // Inspects the permissions of the runtime package, not the calling app. Falls back
                // to the older package ID, and returns false when neither is installed.
                packageInfo = activity.getPackageManager().getPackageInfo(_packageID, PackageManager.GET_PERMISSIONS);
            } catch (PackageManager.NameNotFoundException e) {
		try {
                      packageInfo = activity.getPackageManager().getPackageInfo(_oldPackageID, PackageManager.GET_PERMISSIONS);
		} catch (Exception e2) {
                    e2.printStackTrace();
                    return false;
                }
            }

            Boolean askedForPermission = false;
            for (int i = 0; i < packageInfo.requestedPermissions.length; i++) {
                // contains() also matches longer permission names with this text inside. Only the
                // first match is checked, and its GRANTED bit decides the result.
                if (packageInfo.requestedPermissions[i].contains("android.permission.CAMERA")) {
                    askedForPermission = (packageInfo.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0;
                    break;
                }
            }

            return askedForPermission;
        }

        /**
         * Returns True if the Snapdragon Spaces runtime package is installed on the system and False otherwise.
         * @param activity  The current Context.
         * @return true if installed; otherwise false.
         */
        public static boolean CheckInstalled(final Activity activity, final Context context) {
            // Passing null options means no dialog is ever shown.
            return Check(activity, context, null);
        }

        /**
         * Returns True if the Snapdragon Spaces runtime package is installed on the system and False otherwise.
         * In the latter case, a user dialog is shown based on the options provided.
         * @param activity  The current activity Context to be used.
         * @param context  The current app Context to be used.
         * @param  options  A DialogOptions instance to customize the user message.
         * @return true if installed; otherwise false.
         */
        public static boolean CheckInstalledWithDialog(final Activity activity, final Context context, final DialogOptions options) {
            return Check(activity, context, options);
        }

}
