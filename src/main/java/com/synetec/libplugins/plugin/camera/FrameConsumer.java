/*
 * Single-method callback that receives each DecodedFrame handed to it through accept.
 */
package com.synetec.libplugins.plugin.camera;

public interface FrameConsumer {

  public void accept(DecodedFrame f);
}
