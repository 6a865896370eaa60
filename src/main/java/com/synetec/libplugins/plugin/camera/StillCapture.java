/*
 * Saves stills taken from an H.264 stream. Frames passed to accept go to an H264Decoder built with
 * this object as its SurfaceProvider, so the Surface it gets is the CaptureDecoder's. Codec
 * callbacks start the decoder, pause it at end of stream, and resize it. grabFrame records the
 * sink and the drone's position and attitude and asks the decoder for a still. onFrameGrabbed then
 * writes the Bitmap as a JPEG into outputDir and publishes a LivePreviewCapturedMessage with the
 * file and that pose.
 */
package com.synetec.libplugins.plugin.camera;

import android.graphics.Bitmap;
import android.view.Surface;

import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.Position;
import com.synetec.libplugins.plugin.command.ResponseSink;
import com.synetec.libplugins.plugin.video.codec.CodecCallback;
import com.synetec.libplugins.plugin.video.codec.H264Decoder;
import com.synetec.libplugins.plugin.video.codec.SurfaceProvider;
import com.synetec.libplugins.plugin.video.codec.VideoCodec;
import com.synetec.libplugins.protocol.message.response.LivePreviewCapturedMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StillCapture implements SurfaceProvider, FrameSource.FrameListener,
    CodecCallback {

  private static final Logger logger = LoggerFactory.getLogger(StillCapture.class);

  // simple counter for naming image files
  private int frameCount;

  private File outputDir;

  private CaptureDecoder decoder;

  private VideoCodec codec;

  private ResponseSink sender;

  private Position position;

  private Attitude attitude;

  public StillCapture(File outputDir, int width, int height) {
    this.outputDir = outputDir;
    // The result of mkdirs is ignored; the directory may already exist.
    this.outputDir.mkdirs();
    this.decoder = new CaptureDecoder();
    codec = new H264Decoder(this);
    codec.setCallback(this);
    // The format is set before start and before the ready callback is registered, which is the
    // order the decoder is given here.
    decoder.setFormat(width, height);
    decoder.start();
    decoder.setReadyCallback(new Runnable() {
      @Override
      public void run() {
        // Unpause the codec once the decoder is ready.
        codec.setPaused(false);
      }
    });
    decoder.addFrameListener(this);
  }

  @Override
  public void onFrameAvailable() {
    logger.trace("onVideoDecodingBegins()");
    decoder.start();
  }

  @Override
  public void onEndOfStream() {
    decoder.pause();
  }

  public void release() {
    codec.destroy();
    decoder.release();
  }

  @Override
  public Surface getSurface() {
    return decoder == null ? null : decoder.getSurface();
  }

  /**
   * Calls the same setCallback the constructor used to register this object, now with another
   * listener.
   */
  public void addCodecListener(CodecCallback listener) {
    codec.setCallback(listener);
  }

  public void accept(DecodedFrame frame) {
    codec.accept(frame);
  }

  public void grabFrame(Position position, Attitude attitude, ResponseSink responseSink) {
    logger.trace("grabFrame() - calling requestStill()");
    // Each grab replaces the previous sink; onFrameGrabbed publishes to whichever was set last.
    sender = responseSink;
    decoder.requestStill();
    this.position = position;
    this.attitude = attitude;
  }

  @Override
  public void onFrameGrabbed(Bitmap bitmap, int byteCount) {
    logger.trace("onVideoFrameGrabbed()");

    if (outputDir != null) {
      // Names take the form PXPLG_, then the counter, then local time with its zone offset, then
      // .JPG.
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MMM-dd'T'HHmmssZZZ");
      final String filename = "PXPLG_" + frameCount++ + "_" + format.format(new Date()) + ".JPG";
      File file = new File(outputDir, filename);

      try {
        FileOutputStream fos = new FileOutputStream(file);
        // The file is JPEG-encoded at quality 95, and the message is published only after the
        // stream is closed.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
        fos.close();
        sender.publishResponse(new LivePreviewCapturedMessage(file, position, attitude));
      } catch (NullPointerException e) {
        logger.trace("onVideoFrameGrabbed() - " + e);
      } catch (IOException e) {
        logger.trace("onVideoFrameGrabbed() - " + e);
      }
    }
  }

  @Override
  public void onSizeChanged(int width, int height) {
    logger.trace("onVideoDecoderFormatChanged()");
    // A codec size change reconfigures the decoder to the new frame dimensions.
    decoder.setFormat(width, height);
  }
}
