package com.SydaTia.ISARClient;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;

import com.valdefen.native_client.StreamSurfaceTextureListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;
import java.util.Arrays;

// The app's start as Unity's player runs it, under Robolectric: launch, the user's answer to the
// permission request, a session started as Unity's C# starts it (-Dserver, -Dport, -Dresolution),
// a frame from the native client, back out of the player, and the reply reaching Unity.
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void run() {
        ShadowLog.stream = System.out;
        ShadowEnvironment.addExternalDir(System.getProperty("java.io.tmpdir") + "/isar-client-storage");

        UnityActivity unity = Robolectric.setupActivity(UnityActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(unity).getLastRequestedPermission();
        System.out.println("Permission request " + request.requestCode + ": " + Arrays.toString(request.requestedPermissions));
        shadowOf(unity.getApplication()).grantPermissions(request.requestedPermissions);
        unity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);

        unity.StartNativeActivity(System.getProperty("server", "127.0.0.1"), System.getProperty("port", "9000"),
                "Linear", "false", "10", "false", new float[] {0, 0, 0, 0, 0, 0, 1}, "Headset", "20", "H264", "[]",
                System.getProperty("resolution", "1920x1080"));
        IntentForResult started = shadowOf(unity).getNextStartedActivityForResult();
        System.out.println("Started " + started.intent.getComponent().getClassName() + " for result " + started.requestCode);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, started.intent).setup().get();

        // The native client sets its listener on the stream's SurfaceTexture, which gets one frame.
        SurfaceTexture texture = new SurfaceTexture(0);
        texture.setOnFrameAvailableListener(new StreamSurfaceTextureListener(7L));
        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
        shadowOf(Looper.getMainLooper()).idle();

        player.onBackPressed();
        shadowOf(unity).receiveResult(started.intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
    }
}
