/*
 * Forwards each SurfaceTexture frame-available callback to native code, passing along the handle
 * stored at construction.
 */
package com.valdefen.native_client;

import android.graphics.SurfaceTexture;

public class StreamSurfaceTextureListener implements SurfaceTexture.OnFrameAvailableListener {
  private long nativeHandle;

  static {
    // Loads the library at class initialization, so the native method is bound before any
    // callback.
    System.loadLibrary("isar-client");
  }

  public StreamSurfaceTextureListener(long nativeHandle) {
    this.nativeHandle = nativeHandle;
  }

  private static native void _onFrameAvailable(SurfaceTexture surfaceTexture, long handle);

  @Override
  public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    _onFrameAvailable(surfaceTexture, nativeHandle);
  }
}
