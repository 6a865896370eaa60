/*
 * Mutable wrapper around a byte buffer with its offset, its count and the wall-clock time it was
 * made; Ndk builds one per RTCM data event, and the service hands that same object to every
 * listener.
 */
package com.qx.wz.dj.rtcm;

import java.util.Arrays;

public class RtcmSnippet {

    private byte[] buffer;

    private int offset;

    private int count;

    private long createTime;

    public RtcmSnippet(byte[] buffer, int offset, int count) {
        super();
        // Keeps the given array reference, so later changes to the array show through getBuffer.
        this.buffer = buffer;
        this.offset = offset;
        this.count = count;

        // Milliseconds since the epoch at construction, unless setCreateTime changes it.
        createTime = System.currentTimeMillis();
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public String toString() {

        // Prints every byte of the whole buffer, not only the count bytes that start at offset.
        return "RTCMSnippet{" +
                "buffer=" + Arrays.toString(buffer) +
                ", offset=" + offset +
                ", count=" + count +
                ", createTime=" + createTime +
                '}';
    }

    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

}
