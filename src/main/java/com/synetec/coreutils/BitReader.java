/*
 * Reads big-endian bit fields, and Exp-Golomb codes built on them, from a byte array or a
 * ByteBuffer. Both constructors give readBits a byte source. readBits takes bits from the current
 * byte, most significant bit first, and fetches the next byte only when the mask is used up. skip
 * moves the source by whole bytes and drops any unread bits of the current byte.
 */
package com.synetec.coreutils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Reads a field of bits one by one.
 */
public class BitReader {
    private final ByteSource source;
    private int bitMask;
    private byte cur;
    private int numB;

    public BitReader(ByteBuffer b) {
        source = new ByteBufferSource(b);
        bitMask = 0;
        cur = 0;
        numB = 0;
    }

    public BitReader(byte[] data) {
        source = new ByteArraySource(data);
        bitMask = 0;
        cur = 0;
        numB = 0;
    }

    public int readSignedExpGolomb() {
        // Read until stop bit
        int length = 0;
        while (readBits(1) != 1) {
            length++;
        }

        // Read exponential bits and add base num
        int codeNum = (1 << length) - 1 + readBits(length);

        // Odd codeNum is positive, even is negative
        int sign = (codeNum & 1) == 1 ? 1 : -1;
        // Maps codeNum 1, 2, 3, 4 to 1, -1, 2, -2; for example codeNum 3 is odd and ceil(1.5) is
        // 2, so the result is 2, while codeNum 0 gives 0.
        return sign * (int) Math.ceil(codeNum * 0.5);
    }

    public int readUnsignedExpGolomb() {
        // Read until stop bit
        int length = 0;
        while (readBits(1) != 1) {
            length++;
        }

        // Read exponential bits and add base num
        return (1 << length) - 1 + readBits(length);
    }

    public boolean readBoolean() {
        return readBits(1) == 1;
    }

    public int readBits(int nBits) {
        int n = 0;
        if (nBits > 0) {
            do {
                while (bitMask != 0 && nBits > 0) {
                    numB--;
                    n <<= 1;
                    // The mask clears the sign-extended and already read higher bits, and the
                    // shift drops the lower ones, leaving one bit; for byte 0xA0 with numB at 7
                    // this is 0xA0 >> 7 = 1.
                    n |= ((cur & bitMask) >> numB);
                    bitMask >>= 1;
                    nBits--;
                }
                if (bitMask == 0 && nBits > 0) {
                    cur = source.readByte();
                    numB = 8;
                    // A mask of 0xFF covers the whole new byte; it loses one bit per read, so zero
                    // means the byte is used up.
                    bitMask = (1 << numB) - 1;
                }
            } while (nBits > 0);
        }
        return n;
    }

    public void skip(int bytes) {
        source.skip(bytes);
        numB = 0;
        cur = 0;
        bitMask = 0;
    }

    private interface ByteSource {
        void skip(int bytes);

        byte readByte();
    }

    private class ByteBufferSource implements ByteSource {
        private ByteBuffer b;

        ByteBufferSource(ByteBuffer buf) {
            this.b = buf;
        }

        @Override
        public void skip(int bytes) {
            ((Buffer) b).position(b.position() + bytes);
        }

        @Override
        public byte readByte() {
            return b.get();
        }
    }

    private class ByteArraySource implements ByteSource {
        private byte[] data;
        private int rPosition;

        ByteArraySource(byte[] data) {
            this.data = data;
            rPosition = 0;
        }

        @Override
        public void skip(int bytes) {
            rPosition += bytes;
        }

        @Override
        public byte readByte() {
            return data[rPosition++];
        }
    }
}
