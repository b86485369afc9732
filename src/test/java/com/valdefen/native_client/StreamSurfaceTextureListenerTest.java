/*
 * Checks that a StreamSurfaceTextureListener set on a SurfaceTexture answers a frame by logging,
 * under the tag "isar-client", the handle it was built with.
 */
package com.valdefen.native_client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;

@RunWith(RobolectricTestRunner.class)
public class StreamSurfaceTextureListenerTest {
    @Test
    public void frameReachesTheNativeSideWithTheHandle() {
        SurfaceTexture texture = new SurfaceTexture(0);
        texture.setOnFrameAvailableListener(new StreamSurfaceTextureListener(42L));
        // The native side posts a frame the way the platform's SurfaceTexture does.
        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
        // The frame event is delivered as a message on the main looper, so idling it is what runs
        // onFrameAvailable. Without this the log is empty and get(0) throws.
        shadowOf(Looper.getMainLooper()).idle();
        // 42 is the handle given to the constructor; it appears in the log text unchanged.
        assertEquals("frame available for stream with handle 42", ShadowLog.getLogsForTag("isar-client").get(0).msg);
    }
}
