/*
 * Notifications a codec sends: end of stream, frame ready, size change.
 */
package com.synetec.libplugins.plugin.video.codec;

public interface CodecCallback {
    void onEndOfStream();

    void onFrameAvailable();

    void onSizeChanged( int width_, int height_ );
}
