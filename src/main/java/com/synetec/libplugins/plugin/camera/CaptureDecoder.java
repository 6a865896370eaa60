package com.synetec.libplugins.plugin.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Frame source the video codec renders into: an ImageReader in YUV_420_888, the format MediaCodec
 * can write to. Every frame is taken from the reader; when a still was requested, the next one is
 * turned into a Bitmap and handed to the frame listeners.
 */
public class CaptureDecoder extends FrameSource {

  private static final Logger logger = LoggerFactory.getLogger(CaptureDecoder.class);

  private final List<FrameListener> listeners = new CopyOnWriteArrayList<>();

  private final HandlerThread handlerThread = new HandlerThread("CaptureDecoderThread");

  private final Handler handler;

  private ImageReader imageReader;

  private Runnable readyCallback;

  private volatile boolean stillRequested;

  public CaptureDecoder() {
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper());
  }

  @Override
  public Surface getSurface2() {
    return imageReader == null ? null : imageReader.getSurface();
  }

  /**
   * Makes a reader of the given size. A reader of another size is left open, since the codec may
   * still render into its surface.
   */
  @Override
  public void setFormat(int width, int height) {
    if (imageReader == null || imageReader.getWidth() != width || imageReader.getHeight() != height) {
      imageReader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 2);
      imageReader.setOnImageAvailableListener(this::onImageAvailable, handler);
    }
    notifyReadyIfReady();
  }

  @Override
  public void setReadyCallback(Runnable callback) {
    readyCallback = callback;
    notifyReadyIfReady();
  }

  private void notifyReadyIfReady() {
    if (readyCallback != null && imageReader != null) {
      readyCallback.run();
      readyCallback = null;
    }
  }

  @Override
  public void start() {
  }

  @Override
  public void pause() {
  }

  @Override
  public void addFrameListener(FrameListener listener) {
    listeners.add(listener);
  }

  @Override
  public void removeFrameListener(FrameListener listener) {
    listeners.remove(listener);
  }

  @Override
  public void requestStill3() {
    stillRequested = true;
  }

  @Override
  public void release() {
    if (imageReader != null) {
      imageReader.close();
    }
    handlerThread.quitSafely();
  }

  private void onImageAvailable(ImageReader reader) {
    // The image is always taken and closed, or the two-image reader stalls the codec.
    try (Image image = reader.acquireLatestImage()) {
      if (image == null || !stillRequested) {
        return;
      }
      stillRequested = false;
      byte[] nv21 = toNv21(image);
      ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
      new YuvImage(nv21, ImageFormat.NV21, image.getWidth(), image.getHeight(), null)
          .compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 100, jpeg);
      Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
      for (FrameListener l : listeners) {
        l.onFrameGrabbed(bitmap, nv21.length);
      }
    } catch (RuntimeException e) {
      logger.error("Could not grab a still: " + e);
    }
  }

  /** Y plane, then V and U interleaved, whatever the planes' row and pixel strides. */
  private static byte[] toNv21(Image image) {
    int w = image.getWidth();
    int h = image.getHeight();
    Image.Plane[] planes = image.getPlanes();
    byte[] out = new byte[w * h + 2 * (w / 2) * (h / 2)];
    copyPlane(planes[0], w, h, out, 0, 1);
    copyPlane(planes[2], w / 2, h / 2, out, w * h, 2);
    copyPlane(planes[1], w / 2, h / 2, out, w * h + 1, 2);
    return out;
  }

  private static void copyPlane(Image.Plane plane, int w, int h, byte[] out, int offset, int step) {
    ByteBuffer buffer = plane.getBuffer();
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        out[offset] = buffer.get(y * plane.getRowStride() + x * plane.getPixelStride());
        offset += step;
      }
    }
  }
}
