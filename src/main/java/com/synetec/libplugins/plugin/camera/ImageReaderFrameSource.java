/*
 * Receives images from an ImageReader that setFormat creates, with its callback running on a
 * dedicated HandlerThread. When a still has been requested, the latest image is converted to a
 * Bitmap and handed to every listener. Otherwise the image is acquired and closed at once, so the
 * reader's queue keeps draining. setReadyCallback and setFormat may be called in either order: the
 * ready callback runs once, as soon as both a callback and a reader exist.
 */
package com.synetec.libplugins.plugin.camera;

import android.annotation.TargetApi;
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
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(19)
public class ImageReaderFrameSource extends FrameSource {

  private static final Logger logger = LoggerFactory.getLogger(ImageReaderFrameSource.class);

  private ImageReader imageReader;

  private List<FrameListener> listeners = new LinkedList<>();

  private Runnable readyCallback;

  private final HandlerThread handlerThread = new HandlerThread("ImageReaderThread");

  private final Handler handler;

  private int width;

  private int height;

  /**
   * Reset to null at the start of each conversion, so a failed conversion returns null rather than
   * the previous frame.
   */
  private Bitmap lastBitmap;

  private boolean captureRequested;

  public ImageReaderFrameSource() {
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper());
    throw new UnsupportedOperationException("ImageReader doesn't supported MediaCodec compatible surfaces!");
  }

  /**
   * The callback is cleared after it runs, so each setReadyCallback fires at most once. Example:
   * setReadyCallback before setFormat stores the callback, and setFormat then creates the reader
   * and runs it.
   */
  private void notifyReadyIfReady() {
    logger.trace("informTargetReadyIfReady. Callback : " + this.readyCallback + ", ImageReader: " + imageReader);
    if (readyCallback != null && imageReader != null) {
      readyCallback.run();
      readyCallback = null;
    }
  }
  
  @Override
  public void release() {
    // quitSafely lets messages already queued on the handler thread finish before the looper
    // stops.
    imageReader.close();
    handlerThread.quitSafely();
  }
  
  @Override
  public void requestStill() {
    logger.trace("requestStill()");
    captureRequested = true;
  }

  @Override
  public void removeFrameListener(FrameListener l) {
    listeners.remove(l);
  }

  @Override
  public void addFrameListener(FrameListener l) {
    listeners.add(l);
  }

  public Surface getSurface() {
    logger.trace("getSurface()");
    // Returns null until setFormat has created the reader.
    return imageReader == null ? null : imageReader.getSurface();
  }

  @Override
  public void setReadyCallback(Runnable callback) {
    logger.trace("onDecoderReady()");
    readyCallback = callback;
    notifyReadyIfReady();
  }

  @Override
  public void setFormat(int w, int h) {
    logger.trace("onVideoFormatChanged(" + w + "," + h + ")");
    width = w;
    height = h;
    // A queue of two images is the minimum acquireLatestImage needs. Every callback must close
    // what it acquires, or the reader stops delivering once both slots are held.
    imageReader = ImageReader.newInstance(w, h, ImageFormat.NV21, 2);
    // Passing the handler makes every callback, and so every listener's onFrameGrabbed, run on
    // ImageReaderThread.
    imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
      @Override
      public void onImageAvailable(ImageReader reader) {
        logger.trace("onImageAvailable()");
        if (captureRequested) {
          logger.trace("getting bitmap...");
          Bitmap b = acquireBitmap(reader);
          for (FrameListener l : listeners) {
            // b is null when no image was available or the conversion threw; listeners still get
            // the call.
            l.onFrameGrabbed(b, 0);
          }
        } else {
          // Acquiring and closing the image frees its slot in the two-image queue.
          Image image = reader.acquireLatestImage();
          logger.trace("don't care about image: " + image);
          image.close();
        }
        logger.trace("-- onImageAvailable() ends");
      }
    }, handler);
    notifyReadyIfReady();
  }

  private Bitmap acquireBitmap(ImageReader imageReader) {
    logger.trace("getBitmap()");
    lastBitmap = null;
    Image capturedImage = null;
    try {
      capturedImage = imageReader.acquireLatestImage();
      logger.trace("getBitmap() - capturedImage: " + capturedImage);
      if (capturedImage != null) {
        Image.Plane[] planes = capturedImage.getPlanes();
        ByteBuffer yBuffer = planes[0].getBuffer();
        // Rewinding makes the copy start at the buffer's first byte, whatever its position was.
        yBuffer.rewind();
        // The array is sized from the first plane's remaining bytes only; no other plane is
        // copied.
        byte[] out = new byte[yBuffer.remaining()];
        logger.trace("getBitmamp() - reserving byte buffers of size: " + out.length);
        yBuffer.get(out);
        YuvImage yuvImage = new YuvImage(out, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Rect rect = new Rect(0, 0, width, height);
        // The whole width-by-height frame goes through a JPEG round trip at quality 100, which
        // decodeByteArray then turns into a Bitmap.
        yuvImage.compressToJpeg(rect, 100, baos);
        byte[] byteData = baos.toByteArray();
        lastBitmap = BitmapFactory.decodeByteArray(byteData, 0, byteData.length);
      }
    } catch (Exception e) {
      // Any failure is only logged, and the method returns the null set above.
      logger.error(e.toString());
    } finally {
      // Closing in finally returns the image's slot to the reader on both success and failure.
      if (capturedImage != null) {
        logger.trace("Closing captured image.");
        capturedImage.close();
      }
    }
    return lastBitmap;
  }

  /**
   * start and pause do nothing here; images flow whenever the reader exists.
   */
  @Override
  public void start() {

  }

  @Override
  public void pause() {

  }
}
