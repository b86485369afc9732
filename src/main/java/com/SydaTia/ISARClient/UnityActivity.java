package com.SydaTia.ISARClient;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// This class handles communication between the Unity side and the native Java activities.
// Unity calls StartNativeActivity to launch the PlayerActivity.
// Messages back to the C# side are sent with UnitySendMessage(ClassName, FunctionName, message);
public class UnityActivity extends UnityPlayerActivity {

    // Tag for Log
    public static final String TAG = "IsarClient";

    // Static access used from Unity
    public static String PACKAGE_NAME;
    public static UnityActivity unityActivityStaticInstance;

    // Request codes used when polling the OS for permissions
    private final int CLIENT_PERMISSIONS_REQUEST_CODE = 0;
    private final int CLIENT_WRITE_ACCESS_REQUEST_CODE = 1;
    private static final int callSettingsRequestCode = 1;

    // Which optional features should ask for permissions
    public static boolean weWantAudioRecording = true;
    private Boolean Recording_Granted = false;
    private Boolean Write_Access_Granted = false;
    public static boolean weWantLatencyLogging = true;
    public static boolean weWantEyeTracking = true;
    private Boolean Eye_Tracking_Granted = false;

    // These private values control our dialog workflow.
    private Boolean User_Has_Been_Taken_To_Settings = true;
    private Boolean Should_Display_Settings_Permissions_Dialog = false;
    private Boolean Have_Started_PlayerActivity = false;
    private Boolean Has_User_Responded_To_Permissions_Dialog = false;
    private Boolean Has_New_SDK_Behavior_For_Write = true;

    private String DeviceName;

    // Activity started (First time)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the static handle and package name are set before any
        // Unity code in this activity runs.
        unityActivityStaticInstance = this;
        PACKAGE_NAME = getApplicationContext().getPackageName();

        Log.v(TAG, "Unity Activity OnCreate");
        super.onCreate(savedInstanceState);
        // Stays false until StartNativeActivity runs, so permissions are only asked for before the
        // player activity has been launched.
        if (!Have_Started_PlayerActivity) {
            handlePermissions();
        }
    }

    // Activity started (Nth time)
    @Override
    protected void onStart()
    {
        super.onStart();
        Log.v(TAG, "Unity Activity onStart");
    }

    @Override
    protected void onResume()
    {
        Log.v(TAG, "Unity Activity onResume");
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.v(TAG, "Unity Activity onPause");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.v(TAG, "Unity Activity onStop");
    }

    // Activity about to get destroyed
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.v(TAG, "Unity Activity onDestroy");
    }

    // Method called back from the requestPermission call
    // In here we parse the android response and check for the grant of the
    // WRITE_EXTERNAL permission, which decides whether latency logging is enabled.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "Permission Callback.");
        // Only the request from requestRequiredPermissions uses this code; other results leave the
        // write flag and latency logging untouched.
        if (requestCode == CLIENT_PERMISSIONS_REQUEST_CODE) {
            List<String> permissions_list = Arrays.asList(permissions);
            final int writeIndex = permissions_list.indexOf(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // indexOf gives -1 when WRITE_EXTERNAL_STORAGE was not in this request, and then
            // latency logging is switched off.
            if (writeIndex > -1) {
                // grantResults is index-aligned with permissions, so the same index reads the
                // write grant.
                Write_Access_Granted = grantResults[writeIndex] == PackageManager.PERMISSION_GRANTED;
                // && binds tighter than ?:, so "true" only when write access is granted and
                // latency logging is wanted.
                PlayerActivity.IsLatencyLoggingEnabled = Write_Access_Granted && UnityActivity.weWantLatencyLogging == true ? "true" : "false";
            } else {
                Write_Access_Granted = false;
                PlayerActivity.IsLatencyLoggingEnabled = "false";
            }
        }

        return;
    }

    // Method that receives the result from the native player activity.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(TAG, "Unity Activity onActivityResult called");

        // The player activity replies with a message about how the session went, which is forwarded to Unity
        if (requestCode == callActivityRequestCode) {
            Log.v(TAG, "Same request code is returned.");

            String sendData = data.getStringExtra("MESSAGE");
            // The MESSAGE extra is forwarded unchanged, after the one-second wait in
            // sendErrorMessage on this thread.
            sendErrorMessage(sendData);
        }
    }

    // Called from the C# side:
    // Starts the native Java player activity with the data serialized in Unity C# by
    // the StreamClientManager script
    private static final int callActivityRequestCode = 2;
    public void StartNativeActivity(
        String serverIP,
        String serverPORT,
        String String_ColorSpace,
        String String_PassthroughEnabled,
        String String_ConnectionTimeout,
        String String_IsLatencyLoggingEnabled,
        float[] anchorPose,
        String deviceName,
        String bandwidth,
        String codecPerference,
        String jsonIceServerList,
        String resolution)
    {
        // Set before launching, so later onCreate or onNewIntent calls stop asking for
        // permissions.
        Have_Started_PlayerActivity = true;
        Log.v(TAG, "Unity Activity StartApp");
        // Extra data
        Log.v(TAG, "serverIP : " + serverIP);
        Log.v(TAG, "serverPORT : " + serverPORT);
        Log.v(TAG, "colorSpace : " + String_ColorSpace);
        Log.v(TAG, "passthroughEnabled : " + String_PassthroughEnabled);
        Log.v(TAG, "connectionTimeout : " + String_ConnectionTimeout);
        Log.v(TAG, "isLatencyLoggingEnabled : " + String_IsLatencyLoggingEnabled);
        Log.v(TAG, "deviceName : " + deviceName);
        Log.v(TAG, "bandwidth : " + bandwidth);
        Log.v(TAG, "codecPerference : " + codecPerference);
        Log.v(TAG, "resolution : " + resolution);

        // Parse a "WIDTHxHEIGHT" resolution; empty values otherwise
        String customWidth = "";
        String customHeight = "";
        // "1920x1080" gives "1920" and "1080"; "1920x1080x2" and "1920x" do not split into two
        // parts and leave both empty; "x1080" gives an empty width.
        if (resolution != null && !resolution.isEmpty() && resolution.contains("x")) {
            String[] resolutionParts = resolution.split("x");
            if (resolutionParts.length == 2) {
                customWidth = resolutionParts[0].trim();
                customHeight = resolutionParts[1].trim();
                Log.v(TAG, "Parsed resolution - width: " + customWidth + ", height: " + customHeight);
            }
        }

        Intent pi = new Intent(this, PlayerActivity.class);
        pi.putExtra(PlayerActivity.IP, serverIP);
        pi.putExtra(PlayerActivity.PORT, serverPORT);
        pi.putExtra(PlayerActivity.ColorSpaceString, String_ColorSpace);
        pi.putExtra(PlayerActivity.ConnectionTimeoutString, String_ConnectionTimeout);
        // The audio flag comes from a live permission check at launch time, not from Unity.
        pi.putExtra(PlayerActivity.RecordingGrantedString, hasAudioRecordingPermission() ? "true" : "false");
        pi.putExtra(PlayerActivity.PassthroughEnabledString, String_PassthroughEnabled);
        pi.putExtra(PlayerActivity.IsLatencyLoggingEnabledString, String_IsLatencyLoggingEnabled);
        pi.putExtra(PlayerActivity.AnchorPoseString, anchorPose);
        // This extra uses a literal key rather than a PlayerActivity constant.
        pi.putExtra("Device Name", deviceName);
        pi.putExtra(PlayerActivity.BandwidthString, bandwidth);
        pi.putExtra(PlayerActivity.CodecPreferenceString, codecPerference);
        pi.putExtra(PlayerActivity.JsonIceServerListString, jsonIceServerList);
        pi.putExtra(PlayerActivity.CustomRenderWidthString, customWidth);
        pi.putExtra(PlayerActivity.CustomRenderHeightString, customHeight);

        startActivityForResult(pi, callActivityRequestCode);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Log.v(TAG, "OnNewIntent");
        if(!Have_Started_PlayerActivity)
            handlePermissions();
    }

    // The requestPermissions call only gives you the RIGHT TO REQUEST IT,
    // but not the insurance Android will bring you a dialog screen for you to respond
    private void requestRequiredPermissions() {
        ArrayList<String> permissionsToRequest = new ArrayList<String>();
        // USE_SCENE is added every time, so the list is never empty and a request is always sent.
        permissionsToRequest.add("com.oculus.permission.USE_SCENE");

        // Conditional request to access audio and eye tracking
        if (UnityActivity.weWantAudioRecording && !hasAudioRecordingPermission()) {
            permissionsToRequest.add(Manifest.permission.RECORD_AUDIO);
        }
        if (UnityActivity.weWantEyeTracking && !hasEyeTrackingPermission()) {
            permissionsToRequest.add("com.oculus.permission.EYE_TRACKING");
        }
        // but a request is only made if there's something unchecked
        if (!permissionsToRequest.isEmpty()) {
            // The answer arrives in onRequestPermissionsResult with
            // CLIENT_PERMISSIONS_REQUEST_CODE.
            ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[0]), CLIENT_PERMISSIONS_REQUEST_CODE);
        }
    }

    private boolean hasAudioRecordingPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasCameraAccessPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasEyeTrackingPermission() {
        return ActivityCompat.checkSelfPermission(this, "com.oculus.permission.EYE_TRACKING") == PackageManager.PERMISSION_GRANTED;
    }


    // With the new behavior the result is whether the app is an external storage manager;
    // otherwise it is the direct WRITE_EXTERNAL_STORAGE grant.
    public boolean hasWriteToDiskPermission()
    {
        boolean hasWriteAccess;
        boolean hasWriteAccessNew;
        boolean hasWriteAccessNewer;

        // Environment.isExternalStorageManager exists from API level 30, so this branch needs a
        // device at that level or newer.
        if(Has_New_SDK_Behavior_For_Write) {
            hasWriteAccess = Environment.isExternalStorageManager();
            // These two checks are only logged; the result depends on isExternalStorageManager
            // alone.
            hasWriteAccessNew = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            hasWriteAccessNewer = ActivityCompat.checkSelfPermission(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            Log.v(TAG, "New behavior for writing to the disk. Write Permissions Granted: "+hasWriteAccess+" Direct Access Check Old: " + hasWriteAccessNew + " New: " + hasWriteAccessNewer);
        } else {
            // Old behavior direct access.
            hasWriteAccess = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            Log.v(TAG, "Old behavior for writing to the disk. Write Permissions Granted: "+hasWriteAccess);
        }

        return hasWriteAccess;
    }

    /**
     * True when neither audio nor eye tracking is wanted. Also refreshes the cached grant fields
     * as a side effect.
     */
    private boolean areRequiredGeneralPermissionsGranted() {
        boolean generalPermissionsResult = true;

        // Conditional verification for audio and eye tracking
        if (UnityActivity.weWantAudioRecording) {
            Recording_Granted = hasAudioRecordingPermission();
            generalPermissionsResult = generalPermissionsResult && Recording_Granted;
        }

        if (UnityActivity.weWantEyeTracking) {
            Eye_Tracking_Granted = hasEyeTrackingPermission();
            generalPermissionsResult = generalPermissionsResult && Eye_Tracking_Granted;
        }

        return generalPermissionsResult;
    }

    // Sends the user to the all-files-access settings screen when latency logging needs disk access
    private void handleWriteAccessInNewerSDKs() {

        if(Has_New_SDK_Behavior_For_Write && weWantLatencyLogging)
        {
            final boolean hasWriteAccess = hasWriteToDiskPermission();
            if( hasWriteAccess == false )
            {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory("android.intent.category.DEFAULT");
                // A "package:" URI opens the settings page for this app rather than the general
                // list.
                intent.setData(Uri.parse( String.format("package:%s",getApplicationContext().getPackageName())));
                startActivityForResult( intent, CLIENT_WRITE_ACCESS_REQUEST_CODE );
                User_Has_Been_Taken_To_Settings = true;
            }
        }
    }

    private void handleGeneralPermissions() {

        // Asks at most once per activity instance. The flag is set right after sending the
        // request, not in the callback, so a second call while the dialog is open does not ask
        // again.
        if (areRequiredGeneralPermissionsGranted()) {
            Has_User_Responded_To_Permissions_Dialog = true;
        }
        else if (!Has_User_Responded_To_Permissions_Dialog) {
            requestRequiredPermissions();
            Has_User_Responded_To_Permissions_Dialog = true;
        }
    }

    /**
     * The single entry point used by onCreate and onNewIntent.
     */
    private void handlePermissions() {
        handleGeneralPermissions();
        handleWriteAccessInNewerSDKs();
    }

    /**
     * Sends the message to the StreamClientManager object's NativeMessageReceived method on the
     * Unity side. The calling thread is blocked for one second first.
     */
    public static void sendErrorMessage(String errorValue){
        // Wait one second before forwarding the message to Unity
        try {
            Thread.sleep(1000);
        } catch (InterruptedException exception) {
            // The message is still sent if the wait is interrupted.
            System.err.format("InterruptedException : %s%n", exception);
        }
        UnityPlayer.UnitySendMessage("StreamClientManager", "NativeMessageReceived", errorValue);

        Log.v(TAG, "Unity Activity: sendErrorMessage(" + errorValue + ")" );
    }
}
