/*
 * Describes one decoded video frame: its raw bytes, its index in the stream, status flags for key
 * frame, end of stream, validity and corruption, and a release call.
 */
package com.synetec.libplugins.plugin.camera;

public interface DecodedFrame {

  public byte[] getData();

  public boolean isEndOfStream();

  public boolean isKeyFrame();

  public void release();

  public boolean isValid();

  public boolean isCorrupted();

  public int getFrameIndex();
}
