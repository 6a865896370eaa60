/*
 * Contract for a decode target that exposes a Surface, takes the frame size, reports readiness
 * through a callback, and can be started or paused.
 */
package com.synetec.libplugins.plugin.camera;

import android.view.Surface;

public interface VideoDecoder {
  Surface getSurface();

  void setFormat(int width, int height);

  void setReadyCallback(Runnable readyCallback);

  void start();

  void pause();
}
