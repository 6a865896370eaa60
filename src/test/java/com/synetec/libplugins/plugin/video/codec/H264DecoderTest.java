/*
 * Tests the H.264 path, built from three parts. A start-code splitter cuts a byte stream into NAL
 * units, a parser reads the SPS and slice headers and gathers units into frames, and a decoder
 * feeds Robolectric's shadow MediaCodec. Test streams are built bit by bit with nal, so each SPS
 * or slice field sits at a known value. The decoder tests install a fake avc codec with
 * addDecoder, which records every queued input and the format and surface given at configure time.
 * They then feed access units and poll with await until enough inputs arrive before checking them.
 */
package com.synetec.libplugins.plugin.video.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

@RunWith(RobolectricTestRunner.class)
public class H264DecoderTest {

    /**
     * A whole access unit delimiter with its four-byte start code; the tests also use it to close
     * a pending frame.
     */
    private static final byte[] AUD = {0, 0, 0, 1, 0x09, (byte) 0xF0};
    private static final byte[] PPS = {0, 0, 0, 1, 0x68, (byte) 0xCE, 0x38, (byte) 0x80};

    /** Baseline SPS, 1280x720, pic_order_cnt_type 1 so that signed Exp-Golomb values follow. */
    private static final byte[] SPS = nal(0x67, "01000010 11000000 00001010"  // profile 66, constraints, level 10
            + "1 1 010 0"                 // sps id 0, log2_max_frame_num_minus4 0, poc type 1, delta always zero 0
            + "011 00100 010 00101"       // offset_for_non_ref_pic -1, top_to_bottom 2, 1 ref frame in cycle: -2
            + "010 0"                     // max_num_ref_frames 1, gaps 0
            + "0000001010000 00000101101" // width in mbs - 1 = 79, height in map units - 1 = 44
            + "1 1 1 1 1 1 00101 0 1");   // frame mbs only, direct 8x8, cropping 0,0,0,4, no VUI, stop bit

    /** IDR slice: first_mb 0, slice_type 7, pps id 3, frame_num 5 (4 bits), idr_pic_id 1. */
    private static final byte[] IDR = nal(0x65, "1 0001000 00100 0101 010 1");

    /** P slices of the next pictures, same PPS: first_mb 0, slice_type 5, pps id 3, frame_num 1 and 2. */
    private static final byte[] P1 = nal(0x41, "1 00110 00100 0001");
    private static final byte[] P2 = nal(0x41, "1 00110 00100 0010");

    /**
     * Builds a NAL unit with a start code. The bits, with spaces removed, are padded with zeros to
     * a whole byte and written after 0,0,0,1 and the header byte. The IDR string has 21 bits, so 3
     * zero bits are added and the array is 5 + 3 = 8 bytes long; a 16-bit string gets no padding,
     * since (8 - 0) % 8 is 0.
     */
    private static byte[] nal(int header, String bits) {
        String s = bits.replace(" ", "");
        s += "0000000".substring(0, (8 - s.length() % 8) % 8);
        byte[] out = new byte[5 + s.length() / 8];
        // Bytes 0 to 2 are already zero from array creation, so setting byte 3 completes the
        // four-byte start code.
        out[3] = 1;
        out[4] = (byte) header;
        for (int i = 0; i < s.length() / 8; i++) {
            // Each 8-character slice is read in base 2; values above 127 become negative through
            // the byte cast but keep their bit pattern.
            out[5 + i] = (byte) Integer.parseInt(s.substring(8 * i, 8 * i + 8), 2);
        }
        return out;
    }

    /**
     * Joins byte arrays in order, to build streams and the expected decoder inputs out of whole
     * NAL units.
     */
    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    /**
     * Copies the remaining bytes through a duplicate, so the caller's buffer keeps its position
     * and can be read again.
     */
    private static byte[] bytes(ByteBuffer b) {
        byte[] out = new byte[b.remaining()];
        b.duplicate().get(out);
        return out;
    }

    /** Waits up to 5 s for the condition. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // On timeout this returns quietly instead of failing; the assertions after each call are
        // what report a missing result. The condition is checked every 20 ms.
        long deadline = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
    }

    /** Installs a device decoder whose codec hands each input to inputs, or throws while failing says so. */
    private static void addDecoder(List<byte[]> inputs, MediaFormat[] format, Surface[] target, BooleanSupplier failing) {
        // Registers a fake video/avc decoder with Robolectric, with 64 KiB input and output
        // buffers. The one-element arrays act as out parameters that the anonymous codec fills in.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        // failing is asked on every input, so a test can make only chosen calls
                        // throw and see how the decoder handles a codec error.
                        if (failing.getAsBoolean()) {
                            throw new IllegalStateException("codec error");
                        }
                        // A copy of the remaining input is stored; the position of in is left as
                        // it was.
                        inputs.add(bytes(in));
                    }

                    @Override
                    public void onConfigured(MediaFormat f, Surface s, android.media.MediaCrypto c, int flags) {
                        // Keeps what the decoder passed at configure time, so tests can check the
                        // size, the csd buffers and the output surface.
                        format[0] = f;
                        target[0] = s;
                    }
                }));
    }

    /** A parser that keeps the frame size and crop it reports in size and crop. */
    private static NaluParser frameSizeParser(int[] size, Rect[] crop) {
        // The parameter-set callback is left empty because only the size report matters here; if
        // several SPS are parsed, the last report overwrites the earlier ones.
        NaluParser parser = new NaluParser();
        parser.addListener(new NaluParameterSetListener() {
            @Override
            public void onParameterSet(ParameterSetType type, byte[] data) {
            }

            @Override
            public void onFrameSize(int width, int height, Rect cropRect) {
                size[0] = width;
                size[1] = height;
                crop[0] = cropRect;
            }
        });
        return parser;
    }

    /** The frame size the parser reports for an SPS. */
    private static int[] frameSize(byte[] sps) {
        int[] size = new int[2];
        // A throwaway crop array is passed, since only width and height are compared.
        frameSizeParser(size, new Rect[1]).parseNalu(ByteBuffer.wrap(sps));
        return size;
    }

    @Test
    public void splitterJoinsStartCodesAcrossChunkBorders() {
        // 64 bytes hold the whole stream, so this test exercises only the chunk border.
        StartCodeSplitter splitter = new StartCodeSplitter(64);
        byte[] stream = concat(AUD, SPS, PPS);
        // The first chunk ends two bytes into the SPS start code.
        splitter.append(stream, AUD.length + 2);
        // The AUD is not returned while only two bytes of the next start code have arrived, so a
        // unit ends only at a complete start code.
        assertNull(splitter.nextNalUnit());
        byte[] rest = java.util.Arrays.copyOfRange(stream, AUD.length + 2, stream.length);
        splitter.append(rest, rest.length);

        // Returned units keep their leading start code, since they equal the arrays built by nal.
        assertArrayEquals(AUD, bytes(splitter.nextNalUnit()));
        assertArrayEquals(SPS, bytes(splitter.nextNalUnit()));
        // The last unit stays until a start code closes it.
        assertNull(splitter.nextNalUnit());
    }

    @Test
    public void splitterAndParserKeepChunksLargerThanTwiceTheirBuffer() {
        // The 8-byte buffer is far smaller than the appended stream, yet whole units must still
        // come back.
        StartCodeSplitter splitter = new StartCodeSplitter(8);
        byte[] stream = concat(AUD, SPS, PPS);
        splitter.append(stream, stream.length);
        assertArrayEquals(AUD, bytes(splitter.nextNalUnit()));
        assertArrayEquals(SPS, bytes(splitter.nextNalUnit()));

        // the parser's pending frame buffer starts at 128 KiB
        NaluParser parser = new NaluParser();
        // The first chunk begins with the IDR slice and is zero-filled after it; the second chunk
        // is all zeros, so no start code inside either one can end the frame early.
        byte[] start = new byte[100 * 1024];
        System.arraycopy(IDR, 0, start, 0, IDR.length);
        byte[] rest = new byte[300 * 1024];
        // Neither chunk yields a frame on its own: a frame is handed out only when a later unit
        // starts.
        assertNull(parser.pollCompletedFrame(start, start.length));
        assertNull(parser.pollCompletedFrame(rest, rest.length));
        // The delimiter closes the pending frame. That frame holds 100 KiB + 300 KiB = 409600
        // bytes, more than three times the starting buffer, and it does not include the delimiter.
        ByteBuffer frame = parser.pollCompletedFrame(AUD, AUD.length);
        assertEquals(start.length + rest.length, frame.limit());
        // The frame is read through array(), so it must be array-backed, with the IDR unit at its
        // head.
        assertArrayEquals(IDR, java.util.Arrays.copyOf(frame.array(), IDR.length));
    }

    @Test
    public void parsesHighProfileAndInterlacedSpsSizes() {
        // High profile, 4:2:0, scaling matrix with list 0 present (deltas 2 and -10); 1920x1088
        byte[] high = nal(0x67, "01100100 00000000 00011110 1 010 1 1 0 1"
                + "1 00100 000010101 0000000"        // seq_scaling_list 0 present, lists 1 to 7 absent
                + "1 011 010 0 0000001111000 0000001000100 1 1 0 0 1");
        // Sizes come out in whole macroblocks before any cropping: 1920 is 120 × 16 and 1088 is 68
        // × 16.
        assertArrayEquals(new int[] {1920, 1088}, frameSize(high));
        // Baseline, fields: frame_mbs_only 0, 34 map units of field macroblocks high; 1920x1088
        byte[] fields = nal(0x67, "01000010 11000000 00011110 1 1 011 010 0"
                + "0000001111000 00000100010 0 0 1 0 0 1");
        // With frame_mbs_only 0, each map unit covers two field macroblock rows, so 34 units give
        // 2 × 34 × 16 = 1088 lines.
        assertArrayEquals(new int[] {1920, 1088}, frameSize(fields));
    }

    @Test
    public void parsesSpsAndSliceHeaderExpGolombValues() {
        int[] size = new int[2];
        Rect[] crop = new Rect[1];
        NaluParser parser = frameSizeParser(size, crop);
        // Before any SPS, a slice has no header.
        assertNull(parser.parseNalu(ByteBuffer.wrap(IDR)).getSliceHeader());

        // Parsing the SPS reports the size to listeners and keeps the SPS for the slices that
        // follow.
        assertEquals(NaluParser.NalUnitType.SequenceParameterSet, parser.parseNalu(ByteBuffer.wrap(SPS)).getType());
        // 80 macroblocks of 16 pixels give 1280, and 45 map units give 720; the reported size is
        // not reduced by the crop.
        assertEquals(1280, size[0]);
        assertEquals(720, size[1]);
        // The crop offsets travel in the Rect's left, top, right and bottom fields, here 4 at the
        // bottom.
        assertEquals(new Rect(0, 0, 0, 4), crop[0]);
        NaluParser.SpsData sps = parser.getSps();
        // Signed Exp-Golomb maps code numbers 1, 2, 3, 4 to 1, -1, 2, -2. So 011 (code 2) gives
        // -1, 00100 (code 3) gives 2 and 00101 (code 4) gives -2.
        assertEquals(-1, sps.offsetForNonRefPic);
        assertEquals(2, sps.offsetForTopToBottom);
        assertArrayEquals(new int[] {-2}, sps.offsetForRefFrame);

        // The slice header can now be read because the stored SPS gives the field widths, such as
        // the 4-bit frame_num that follows from log2_max_frame_num_minus4 0.
        NaluParser.NalUnit slice = parser.parseNalu(ByteBuffer.wrap(IDR));
        assertEquals(NaluParser.NalUnitType.CodedSliceOfAnIDRPictureWithoutPartitioning, slice.getType());
        NaluParser.SliceHeader header = slice.getSliceHeader();
        assertEquals(7, header.sliceType);
        assertEquals(3, header.ppsId);
        assertEquals(5, header.frameNum);
        assertEquals(1, header.idrPicId);
    }

    @Test
    public void decoderConfiguresMediaCodecAndQueuesAccessUnits() throws Exception {
        MediaFormat[] format = new MediaFormat[1];
        Surface[] target = new Surface[1];
        List<byte[]> inputs = new CopyOnWriteArrayList<>();
        addDecoder(inputs, format, target, () -> false);
        Surface surface = new Surface(new SurfaceTexture(0));
        // The decoder takes its output surface from a supplier; configure must pass that same
        // surface to the codec, as checked below.
        H264Decoder decoder = new H264Decoder(() -> surface);
        List<String> events = new CopyOnWriteArrayList<>();
        decoder.setListener(new CodecCallback() {
            @Override
            public void onEndOfStream() {
                events.add("end");
            }

            @Override
            public void onFrameAvailable() {
                events.add("frame");
            }

            @Override
            public void onSizeChanged(int width, int height) {
                events.add(width + "x" + height);
            }
        });
        // In each decoder test, setPaused(false) comes before the first accept.
        decoder.setPaused(false);

        byte[] accessUnit = concat(AUD, SPS, PPS, IDR);
        // Four identical access units go in, but only three queued inputs are awaited and only the
        // first two are compared.
        for (int i = 0; i < 4; i++) {
            VideoCodec.EncodedBuffer frame = new VideoCodec.EncodedBuffer(accessUnit, accessUnit.length);
            assertFalse(frame.isEndOfStream());
            decoder.accept(frame);
        }
        await(() -> inputs.size() >= 3);
        decoder.destroy();

        assertSame(surface, target[0]);
        assertEquals(1280, format[0].getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(720, format[0].getInteger(MediaFormat.KEY_HEIGHT));
        // The codec-specific data carries the SPS as csd-0 and the PPS as csd-1, each with its
        // start code, just as the stream held them.
        assertArrayEquals(SPS, bytes(format[0].getByteBuffer("csd-0")));
        assertArrayEquals(PPS, bytes(format[0].getByteBuffer("csd-1")));
        // The first unit carries the parameter sets once more in front; the delimiters are left out.
        assertArrayEquals(concat(SPS, PPS, SPS, PPS, IDR), inputs.get(0));
        assertArrayEquals(concat(SPS, PPS, IDR), inputs.get(1));
        // the listener hears the size, then a frame as decoding begins and for each picture rendered
        assertEquals("1280x720", events.get(0));
        assertFalse(events.contains("end"));
        assertTrue(Collections.frequency(events, "frame") >= 2);
    }

    @Test
    public void decoderSplitsPicturesOfOnePpsWithoutDelimiters() throws Exception {
        List<byte[]> inputs = new CopyOnWriteArrayList<>();
        addDecoder(inputs, new MediaFormat[1], new Surface[1], () -> false);
        Surface surface = new Surface(new SurfaceTexture(0));
        H264Decoder decoder = new H264Decoder(() -> surface);
        decoder.setPaused(false);

        // P2 completes P1's picture; P2 itself waits for what follows
        byte[] stream = concat(SPS, PPS, IDR, P1, P2, P1);
        // The buffer reports isValid false and the stream has no delimiters, so the decoder has to
        // find the picture borders inside it.
        decoder.accept(new VideoCodec.EncodedBuffer(stream, stream.length) {
            @Override
            public boolean isValid() {
                return false;
            }
        });
        await(() -> inputs.size() >= 2);
        decoder.destroy();

        assertArrayEquals(concat(SPS, PPS, SPS, PPS, IDR), inputs.get(0));
        // P1 and P2 carry frame_num 1 and 2, so reaching P2 ends the picture made of P1 alone.
        assertArrayEquals(P1, inputs.get(1));
    }

    @Test
    public void decoderStartsAgainAfterACodecError() throws Exception {
        List<byte[]> inputs = new CopyOnWriteArrayList<>();
        AtomicBoolean failed = new AtomicBoolean();
        // the codec fails at its first input
        addDecoder(inputs, new MediaFormat[1], new Surface[1], () -> !failed.getAndSet(true));
        Surface surface = new Surface(new SurfaceTexture(0));
        H264Decoder decoder = new H264Decoder(() -> surface);
        decoder.setPaused(false);
        byte[] accessUnit = concat(AUD, SPS, PPS, IDR);
        long deadline = System.currentTimeMillis() + 5000;
        // Units keep arriving every 20 ms until one reaches the codec, so the test passes only if
        // the decoder takes input again after the error instead of stopping for good.
        while (inputs.isEmpty() && System.currentTimeMillis() < deadline) {
            decoder.accept(new VideoCodec.EncodedBuffer(accessUnit, accessUnit.length));
            Thread.sleep(20);
        }
        decoder.destroy();

        assertTrue(failed.get());
        assertFalse(inputs.isEmpty());
    }
}
