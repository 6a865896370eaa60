/*
 * Declares the codec contract: a FrameConsumer that is started, paused, given callbacks, queried
 * for capacity and status, and destroyed. Nested EncodedBuffer presents a raw byte array and its
 * used length as a DecodedFrame.
 */
package com.synetec.libplugins.plugin.video.codec;

import com.synetec.libplugins.plugin.camera.DecodedFrame;
import com.synetec.libplugins.plugin.camera.FrameConsumer;

public interface VideoCodec extends FrameConsumer {

    void start();

    void setCallback(CodecCallback handler);

    void setListener( CodecCallback listener_ );

    void setPaused( boolean state_ );

    int getCapacity();
    int getStatus();

    void destroy();


    class EncodedBuffer implements DecodedFrame
    {
        protected byte[] data;
        protected int length;

        /**
         * Keeps the caller's array itself, not a copy, so later writes to it still show through
         * until release() replaces it.
         */
        public EncodedBuffer( byte[] srcData_, int length_ )
        {
            data = srcData_;
            length = length_;
        }

        /**
         * Replaces the data with a copy trimmed to the used length.
         */
        @Override
        public void release()
        {
            // If length exceeds data.length, arraycopy throws IndexOutOfBoundsException here.
            byte[] shrunk = new byte[length];
            System.arraycopy( data,0, shrunk,0, length );
            data = shrunk;
        }

        @Override
        public byte[] getData()
        {
            return data;
        }

        @Override
        public boolean isEndOfStream()
        {
            // Reports end of stream for an empty buffer, and not for one holding data.
            return length == 0;
        }

        @Override
        public int getFrameIndex()
        {
            // Returns the byte count, the same value isEndOfStream tests against zero.
            return length;
        }

        @Override
        public boolean isValid()
        {
            return true;
        }

        @Override
        public boolean isCorrupted()
        {
            return false;
        }

        @Override
        public boolean isKeyFrame()
        {
            return false;
        }
    }
}
