/*
 * Runs, once and under Robolectric, the helper calls a Unity script makes and prints what each
 * returns on a device prepared like the tests' one. External storage and the pid are set before
 * the activity is built, so the storage path and the process figures are in place when the helpers
 * ask for them.
 */
package com.qualcomm.snapdragon.spaces.serviceshelper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.SydaTia.ISARClient.UnityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;

// The helper calls a Unity script makes, under Robolectric: the runtime check with its dialog,
// figures of the system and of this process, and a file under the external storage path.
@RunWith(RobolectricTestRunner.class)
public class HelperExample {
    @Test
    public void run() {
        // The device's part: storage, and the app running as this JVM's process.
        ShadowEnvironment.addExternalDir(System.getProperty("java.io.tmpdir") + "/isar-client-storage");
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        Activity activity = Robolectric.setupActivity(UnityActivity.class);

        DialogOptions options = new DialogOptions();
        options.Title = "Runtime missing";
        options.Message = "The XR runtime is not installed.";
        options.ShowDownloadButton = true;
        options.QuitButtonTitle = "Quit";
        options.DownloadButtonTitle = "Download";
        // An empty AlternativeDownloadLink sends the download button to the market link for the
        // runtime, as RuntimeCheckerTest's download case expects.
        options.AlternativeDownloadLink = "";
        // No runtime package is installed on this device, so the check is expected to print false
        // and leave an alert dialog titled from options.Title, which the next line reads back.
        System.out.println("Runtime installed: " + RuntimeChecker.CheckInstalledWithDialog(activity, activity, options));
        System.out.println("Dialog shown: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        System.out.println("System CPU ticks: " + PerformanceMetrics.GetSystemCpuTicksTotal());
        // The pid is looked up by package name rather than taken from ShadowProcess; -1 means no
        // running process matched, and the memory and CPU calls below would then get that -1.
        int pid = PerformanceMetrics.GetPidByPackageName(activity, activity.getPackageName());
        System.out.println("Pid: " + pid);
        // The five values come back in the order the label lists them.
        System.out.println("Process memory { PSS, USS, USS_DIRTY, USS_CLEAN, RSS_PEAK }: "
                + Arrays.toString(PerformanceMetrics.GetProcessMemorySnapshot(activity, pid)));
        System.out.println("Process CPU ticks: " + PerformanceMetrics.GetProcessCpuTicksTotal(pid, false));
        System.out.println("Zone 0 temperature: " + PerformanceMetrics.GetTemperatureFromZone(0));

        // The file lands under the temp directory registered above. WriteFile with false replaces
        // any earlier contents, and ReadFile returns the text with every line ending in a newline.
        String path = IOUtils.GetExternalStoragePath() + "/helper-example.txt";
        IOUtils.WriteFile(path, "written by a Unity script\n", false);
        System.out.print("Read back from " + path + ": " + IOUtils.ReadFile(path));
    }
}
