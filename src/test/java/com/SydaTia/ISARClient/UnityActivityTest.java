/*
 * Checks UnityActivity's launch and session start under Robolectric. It covers which permissions
 * it asks for and when, the all-files-access settings screen, how a permission answer sets
 * PlayerActivity.IsLatencyLoggingEnabled, every extra StartNativeActivity puts on the player
 * intent, and the player's reply reaching Unity as a logged UnitySendMessage. Each test gets a
 * fresh temporary folder as external storage, registered before any activity is built. Sessions go
 * through startSession, which returns the intent the activity started for a result.
 */
package com.SydaTia.ISARClient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityActivityTest {
    /**
     * Permissions asked for beside RECORD_AUDIO; the launch test expects the order USE_SCENE,
     * RECORD_AUDIO, EYE_TRACKING.
     */
    private static final String USE_SCENE = "com.oculus.permission.USE_SCENE";
    private static final String EYE_TRACKING = "com.oculus.permission.EYE_TRACKING";

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void giveTheDeviceExternalStorage() {
        // Runs before each test, so the activity finds an external directory when it launches; the
        // TemporaryFolder rule deletes the folder afterwards.
        ShadowEnvironment.addExternalDir(storage.getRoot().getPath());
    }

    /**
     * Sets the app-op behind all-files access for this app's uid and package.
     * hasWriteToDiskPermission is expected to follow it: true for MODE_ALLOWED, false for
     * MODE_ERRORED.
     */
    private void setAllFilesAccess(int mode) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    /**
     * Every setting is fixed except the resolution. {1, 2, 3} comes back as the anchor pose and
     * "true" as the passthrough flag. The result is null if the activity started nothing for a
     * result.
     */
    private static IntentForResult startSession(UnityActivity activity, String resolution) {
        activity.StartNativeActivity("127.0.0.1", "9000", "Linear", "true", "10", "false",
                new float[] {1, 2, 3}, "Headset", "50", "H264", "[]", resolution);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void launchAsksForPermissionsOnceAndNotAfterStart() {
        // setup() drives the activity through create, start and resume, so the launch request has
        // already been made.
        ActivityController<UnityActivity> controller = Robolectric.buildActivity(UnityActivity.class).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertArrayEquals(new String[] {USE_SCENE, Manifest.permission.RECORD_AUDIO, EYE_TRACKING}, request.requestedPermissions);

        // One new intent before the session start and one after it. assertSame then shows that
        // neither led to a fresh permission request.
        controller.newIntent(new Intent());
        startSession(controller.get(), "");
        controller.newIntent(new Intent());
        assertSame(request, shadowOf(controller.get()).getLastRequestedPermission());
    }

    @Test
    public void launchSkipsGrantedPermissions() {
        // With RECORD_AUDIO granted before launch it drops out of the request. Once EYE_TRACKING
        // is granted too, the next launch requests nothing at all.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        UnityActivity activity = Robolectric.setupActivity(UnityActivity.class);
        assertArrayEquals(new String[] {USE_SCENE, EYE_TRACKING}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(EYE_TRACKING);
        assertNull(shadowOf(Robolectric.setupActivity(UnityActivity.class)).getLastRequestedPermission());
    }

    @Test
    public void launchWithoutAllFilesAccessOpensItsSettings() {
        // With the op errored, launch opens the system's all-files-access screen for this package,
        // started for a result.
        setAllFilesAccess(AppOpsManager.MODE_ERRORED);
        UnityActivity activity = Robolectric.setupActivity(UnityActivity.class);
        IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.getAction());
        // The data URI is "package:" followed by the app id.
        assertEquals("package:com.SydaTia.ISARClient", settings.intent.getDataString());
        assertFalse(activity.hasWriteToDiskPermission());
    }

    @Test
    public void launchWithAllFilesAccessOpensNothing() {
        setAllFilesAccess(AppOpsManager.MODE_ALLOWED);
        // With the op allowed and both runtime permissions granted, nothing is started for a
        // result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, EYE_TRACKING);
        UnityActivity activity = Robolectric.setupActivity(UnityActivity.class);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(activity.hasWriteToDiskPermission());
    }

    @Test
    public void permissionAnswerDecidesLatencyLogging() {
        UnityActivity activity = Robolectric.setupActivity(UnityActivity.class);
        // An answer with RECORD_AUDIO denied (WRITE_EXTERNAL_STORAGE granted) makes the flag
        // "true". A later answer granting RECORD_AUDIO sets it back to "false", so each answer
        // overwrites the static.
        activity.onRequestPermissionsResult(0, new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("true", PlayerActivity.IsLatencyLoggingEnabled);

        activity.onRequestPermissionsResult(0, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("false", PlayerActivity.IsLatencyLoggingEnabled);
    }

    @Test
    public void startNativeActivityPutsEverySettingOnThePlayerIntent() {
        UnityActivity activity = Robolectric.setupActivity(UnityActivity.class);
        IntentForResult started = startSession(activity, "1920x1080");
        Intent intent = started.intent;
        // The player is started for a result with request code 2 and is named by its class.
        assertEquals(2, started.requestCode);
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("127.0.0.1", intent.getStringExtra(PlayerActivity.IP));
        assertEquals("9000", intent.getStringExtra(PlayerActivity.PORT));
        assertEquals("Linear", intent.getStringExtra(PlayerActivity.ColorSpaceString));
        assertEquals("10", intent.getStringExtra(PlayerActivity.ConnectionTimeoutString));
        // RECORD_AUDIO is not granted yet, so RecordingGranted is "false". Granting it below makes
        // the next start carry "true".
        assertEquals("false", intent.getStringExtra(PlayerActivity.RecordingGrantedString));
        assertEquals("true", intent.getStringExtra(PlayerActivity.PassthroughEnabledString));
        assertEquals("false", intent.getStringExtra(PlayerActivity.IsLatencyLoggingEnabledString));
        assertArrayEquals(new float[] {1, 2, 3}, intent.getFloatArrayExtra(PlayerActivity.AnchorPoseString), 0f);
        // The device name travels under the literal key "Device Name", for which PlayerActivity
        // defines no constant.
        assertEquals("Headset", intent.getStringExtra("Device Name"));
        assertEquals("50", intent.getStringExtra(PlayerActivity.BandwidthString));
        assertEquals("H264", intent.getStringExtra(PlayerActivity.CodecPreferenceString));
        assertEquals("[]", intent.getStringExtra(PlayerActivity.JsonIceServerListString));
        // "1920x1080" is split at the 'x' into width "1920" and height "1080".
        assertEquals("1920", intent.getStringExtra(PlayerActivity.CustomRenderWidthString));
        assertEquals("1080", intent.getStringExtra(PlayerActivity.CustomRenderHeightString));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // "1920x" has an empty height, and the test expects both width and height to become empty
        // strings rather than the width alone being kept.
        intent = startSession(activity, "1920x").intent;
        assertEquals("true", intent.getStringExtra(PlayerActivity.RecordingGrantedString));
        assertEquals("", intent.getStringExtra(PlayerActivity.CustomRenderWidthString));
        assertEquals("", intent.getStringExtra(PlayerActivity.CustomRenderHeightString));
    }

    @Test
    public void playerReplyReachesUnity() {
        UnityActivity activity = Robolectric.setupActivity(UnityActivity.class);
        IntentForResult started = startSession(activity, "");
        // The player is built from the very intent the activity started, so its IP and PORT extras
        // make up the reply text.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, started.intent).setup().get();
        // Back goes through finish(), which sets RESULT_OK and the MESSAGE extra. The result is
        // then handed to the activity by hand, as the device would on return.
        player.onBackPressed();

        ShadowActivity reply = shadowOf(player);
        shadowOf(activity).receiveResult(started.intent, reply.getResultCode(), reply.getResultIntent());
        // The activity passes MESSAGE to UnitySendMessage with object StreamClientManager and
        // method NativeMessageReceived, and that call shows up under the log tag "Unity".
        assertEquals("UnitySendMessage(StreamClientManager, NativeMessageReceived, Session with 127.0.0.1:9000 ended)",
                ShadowLog.getLogsForTag("Unity").get(0).msg);
    }
}
