/*
 * Abstract VideoDecoder that turns decoded output into Bitmaps, passes them to registered
 * FrameListener objects, and accepts requests for a still frame.
 */
package com.synetec.libplugins.plugin.camera;

import android.graphics.Bitmap;

public abstract class FrameSource implements VideoDecoder {
  public interface FrameListener {
    /**
     * ImageReaderFrameSource always passes 0 for byte_count.
     */
    public void onFrameGrabbed(Bitmap bitmap, int byte_count);
  }

  public abstract void removeFrameListener(FrameListener listener);

  public abstract void addFrameListener(FrameListener listener);

  public abstract void release();

  public abstract void requestStill();
}
