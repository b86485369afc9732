package com.SydaTia.ISARClient;

import android.app.Activity;
import android.content.Intent;

// The player screen that UnityActivity.StartNativeActivity launches for a result. The stream in it
// is drawn by the native isar-client library; this activity carries the settings as extras and,
// when it finishes, replies with a MESSAGE naming the session that ended.
public class PlayerActivity extends Activity {

    // Keys of the extras UnityActivity puts on the launch intent
    public static final String IP = "IP";
    public static final String PORT = "PORT";
    public static final String ColorSpaceString = "ColorSpace";
    public static final String ConnectionTimeoutString = "ConnectionTimeout";
    public static final String RecordingGrantedString = "RecordingGranted";
    public static final String PassthroughEnabledString = "PassthroughEnabled";
    public static final String IsLatencyLoggingEnabledString = "IsLatencyLoggingEnabled";
    public static final String AnchorPoseString = "AnchorPose";
    public static final String BandwidthString = "Bandwidth";
    public static final String CodecPreferenceString = "CodecPreference";
    public static final String JsonIceServerListString = "JsonIceServerList";
    public static final String CustomRenderWidthString = "CustomRenderWidth";
    public static final String CustomRenderHeightString = "CustomRenderHeight";

    // "true" or "false", set by UnityActivity from the answer to its permission request
    public static String IsLatencyLoggingEnabled = "false";

    // Every way out (back included) goes through finish(), so the reply is always set.
    @Override
    public void finish() {
        Intent reply = new Intent();
        reply.putExtra("MESSAGE", "Session with " + getIntent().getStringExtra(IP) + ":" + getIntent().getStringExtra(PORT) + " ended");
        setResult(RESULT_OK, reply);
        super.finish();
    }
}
