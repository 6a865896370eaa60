package com.synetec.libplugins.plugin.camera;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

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
    // The thread must be started first; until then getLooper returns null.
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper());
  }

  @Override
  public Surface getSurface() {
    return imageReader == null ? null : imageReader.getSurface();
  }

  /**
   * Makes a reader of the given size. A reader of another size is left open, since the codec may
   * still render into its surface.
   */
  @Override
  public void setFormat(int width, int height) {
    if (imageReader == null || imageReader.getWidth() != width || imageReader.getHeight() != height) {
      // Two images at most, so acquireLatestImage can hold one frame while the next one arrives.
      imageReader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 2);
      // Frame callbacks run on the handler thread, not on the caller's thread.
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
      // Cleared after it runs, so it fires once, whichever of setFormat or setReadyCallback comes
      // last.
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
  public void requestStill() {
    // Read on the handler thread, hence volatile. Several requests before the next frame give one
    // still.
    stillRequested = true;
  }

  @Override
  public void release() {
    if (imageReader != null) {
      imageReader.close();
    }
    // quitSafely lets frame callbacks already queued finish before the thread stops.
    handlerThread.quitSafely();
  }

  private void onImageAvailable(ImageReader reader) {
    // The image is always taken and closed, or the two-image reader stalls the codec.
    try (Image image = reader.acquireLatestImage()) {
      // try-with-resources skips close on a null image. Frames nobody asked for are closed and
      // dropped.
      if (image == null || !stillRequested) {
        return;
      }
      // Cleared before converting, so a failed conversion drops the request instead of retrying
      // it.
      stillRequested = false;
      Bitmap bitmap = Bitmap.createBitmap(toArgb(image), image.getWidth(), image.getHeight(),
          Bitmap.Config.ARGB_8888);
      // The copy-on-write list lets listeners be added or removed during this loop.
      for (FrameListener l : listeners) {
        // Every listener gets the same Bitmap. In ARGB_8888 the count is 4 bytes per pixel, so
        // 1280x720 gives 3686400.
        l.onFrameGrabbed(bitmap, bitmap.getByteCount());
      }
    } catch (RuntimeException e) {
      logger.error("Could not grab a still: " + e);
    }
  }

  /**
   * The picture in ARGB, converted as JPEG (JFIF) reads YCbCr, whatever the planes' row and pixel
   * strides. Done here rather than through YuvImage, whose JPEG encoder is native code.
   */
  private static int[] toArgb(Image image) {
    int w = image.getWidth();
    int h = image.getHeight();
    Image.Plane[] planes = image.getPlanes();
    int[] argb = new int[w * h];
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        int luma = sample(planes[0], x, y);
        // Chroma planes are half size in each direction, so pixel (5, 3) reads chroma at (2, 1).
        int cb = sample(planes[1], x / 2, y / 2) - 128;
        int cr = sample(planes[2], x / 2, y / 2) - 128;
        // For example, luma 128 with cb and cr both 0 gives grey 0xFF808080.
        argb[y * w + x] = 0xFF000000 | clamp(luma + 1.402 * cr) << 16
            | clamp(luma - 0.344136 * cb - 0.714136 * cr) << 8 | clamp(luma + 1.772 * cb);
      }
    }
    return argb;
  }

  private static int sample(Image.Plane plane, int x, int y) {
    // An absolute get leaves the buffer position unchanged; & 0xFF reads the byte as unsigned.
    return plane.getBuffer().get(y * plane.getRowStride() + x * plane.getPixelStride()) & 0xFF;
  }

  private static int clamp(double value) {
    // Rounds, then limits the value to 0..255: 300.4 gives 255 and -2 gives 0.
    return (int) Math.max(0, Math.min(255, Math.round(value)));
  }
}
