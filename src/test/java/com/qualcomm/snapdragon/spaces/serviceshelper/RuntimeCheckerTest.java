/*
 * Checks RuntimeChecker against a Robolectric package manager that starts empty. The runtime
 * counts as installed under either of two package ids. A missing runtime brings up a dialog whose
 * buttons quit or open a download, and the camera check looks at a package's per-permission grant
 * flags. Packages are added per test through install, and dialog buttons are driven through press.
 */
package com.qualcomm.snapdragon.spaces.serviceshelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RuntimeCheckerTest {
    /**
     * The two package ids the runtime is looked for under; either one installed makes
     * CheckInstalled true. The market link is built from RUNTIME.
     */
    private static final String RUNTIME = "com.qualcomm.qti.spaces.services";
    private static final String OLD_RUNTIME = "com.qualcomm.qti.openxrruntime";

    private Activity activity;

    @Before
    public void launch() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    /**
     * permissions and flags are parallel arrays: flags[i] belongs to permissions[i], so they must
     * have the same length.
     */
    private void install(String packageName, String[] permissions, int[] flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.requestedPermissions = permissions;
        info.requestedPermissionsFlags = flags;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private static DialogOptions options(boolean showDownload, String alternativeLink) {
        DialogOptions options = new DialogOptions();
        options.Title = "Runtime missing";
        options.Message = "Install the runtime";
        options.ShowDownloadButton = showDownload;
        options.QuitButtonTitle = "Quit";
        options.DownloadButtonTitle = "Download";
        options.AlternativeDownloadLink = alternativeLink;
        return options;
    }

    /**
     * Idling the main looper runs whatever the click queued, so the finish and the started
     * activity are visible before the asserts.
     */
    private void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void runtimeIsFoundUnderTheCurrentOrTheOldId() {
        // CheckInstalled never shows a dialog. With the runtime present, CheckInstalledWithDialog
        // also returns true without one.
        assertFalse(RuntimeChecker.CheckInstalled(activity, activity));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        install(OLD_RUNTIME, new String[0], new int[0]);
        assertTrue(RuntimeChecker.CheckInstalled(activity, activity));
        install(RUNTIME, new String[0], new int[0]);
        assertTrue(RuntimeChecker.CheckInstalledWithDialog(activity, activity, options(true, null)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void missingRuntimeDialogQuitFinishes() {
        // With the download button hidden, the dialog still has its negative button. Quit finishes
        // the activity and starts nothing.
        assertFalse(RuntimeChecker.CheckInstalledWithDialog(activity, activity, options(false, null)));
        assertEquals("Runtime missing", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void missingRuntimeDownloadOpensTheAlternativeLinkElseTheMarket() {
        // Unity hands in the application context, which starts activities only in a new task.
        RuntimeChecker.CheckInstalledWithDialog(activity, activity.getApplicationContext(), options(true, "https://downloads.example/runtime.apk"));
        press(AlertDialog.BUTTON_POSITIVE);
        // A non-empty alternative link is opened exactly as given.
        assertEquals("https://downloads.example/runtime.apk", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());

        // launch() builds a fresh activity, because the first one is already finishing.
        launch();
        RuntimeChecker.CheckInstalledWithDialog(activity, activity.getApplicationContext(), options(true, ""));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + RUNTIME, shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraPermissionIsTheRuntimesGrant() {
        // Nothing installed gives false. The old id with CAMERA requested under flag 0 still gives
        // false, even though INTERNET is granted, so a grant on another permission does not count.
        // RUNTIME with CAMERA flagged REQUESTED_PERMISSION_GRANTED gives true.
        assertFalse(RuntimeChecker.CheckCameraPermissions(activity));
        install(OLD_RUNTIME, new String[] {"android.permission.INTERNET", "android.permission.CAMERA"},
                new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED, 0});
        assertFalse(RuntimeChecker.CheckCameraPermissions(activity));
        install(RUNTIME, new String[] {"android.permission.CAMERA"}, new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED});
        assertTrue(RuntimeChecker.CheckCameraPermissions(activity));
    }
}
