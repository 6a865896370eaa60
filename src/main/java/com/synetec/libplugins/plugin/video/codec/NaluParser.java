package com.synetec.libplugins.plugin.video.codec;

import android.graphics.Rect;

import com.synetec.coreutils.BitReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to parse an H264 byte stream to interpret nal unit headers, etc..
 * <p>
 * Reference : ITU-T Rec H.264
 */
public class NaluParser {

    private static final Logger log = LoggerFactory.getLogger(NaluParser.class);

    /**
     * H264 nal unit type.
     * <p>
     * Reference : ITU-T Rec H.264
     */
    public enum NalUnitType {
        // Unspecified
        Unspecified("Unspecified"),

        // Slice layer without partitioning :
        CodedSliceOfANonIDRPicture("CodedSliceOfANonIDRPicture"),
        CodedSliceDataPartitionA("CodedSliceDataPartitionA"),
        CodedSliceDataPartitionB("CodedSliceDataPartitionB"),
        CodedSliceDataPartitionC("CodedSliceDataPartitionC"),
        /**
         * Types 1 to 5 must stay declared consecutively from CodedSliceOfANonIDRPicture to this
         * one, because parseNalu picks slice units by an ordinal range.
         */
        CodedSliceOfAnIDRPictureWithoutPartitioning("CodedSliceOfAnIDRPictureWithoutPartitioning"),

        // Other supported NALU
        SupplementalEnhancementInformation("SupplementalEnhancementInformation"),
        SequenceParameterSet("SequenceParameterSet"),
        PictureParameterSet("PictureParameterSet"),

        // Access unit delimiter : access unit subsequent to the preceding access unit containing
        // the delimiter and preceding the access unti containing the following delimiter
        AccessUnitDelimiter("AccessUnitDelimiter"),

        // End of sequence : last access unit of the coded video sequence
        EndOfSequence("EndOfSequence"),

        // End of stream : last access unit of the coded stream
        EndOfStream("EndOfStream"),

        // Must be discarded by decoders
        // In order to achieve a desired bit rate, an encoder can insert filler data after the
        // primary coded data
        FillerData("FillerData"),
        SequenceParameterSetExtension("SequenceParameterSetExtension");

        private final String mTypeDescription;

        /**
         * @param typeDescription NALU type name
         */
        NalUnitType(String typeDescription) {
            this.mTypeDescription = typeDescription;
        }

        /**
         * @return NALU type description
         */
        public String getDescription() {
            return mTypeDescription;
        }

        @Override
        public String toString() {
            return getDescription();
        }
    }

    /**
     * Nal unit data.
     */
    public class NalUnit {
        private int refIdc;
        private NalUnitType type;
        private int temporalId = -1;
        private SliceHeader sliceHeader;

        /**
         * @param type Nal unit type
         */
        NalUnit(NalUnitType type) {
            this.type = type;
        }

        /**
         * @param type Nal unit type
         */
        public void setType(NalUnitType type) {
            this.type = type;
        }

        /**
         * @return Nal unit type
         */
        public NalUnitType getType() {
            return type;
        }

        public SliceHeader getSliceHeader() {
            return sliceHeader;
        }

        public void setSliceHeader(SliceHeader sliceHeader) {
            this.sliceHeader = sliceHeader;
        }

        /**
         * @param refIdc the refIdc to set
         */
        public void setRefIdc(int refIdc) {
            this.refIdc = refIdc;
        }

        /**
         * @return the refIdc
         */
        public int getRefIdc() {
            return refIdc;
        }
    }

    /**
     *  Sequence parameter set RBSP syntax
     *
     *  ITU-T Rec H.264 section 7.3.2
     */
    public class SpsData {
        // start of SPS RBSP syntax 7.3.2.1.1 and following sections
        int profileIdc; // u(8)
        boolean constraintSet0; // u(1)
        boolean constraintSet1; // u(1)
        boolean constraintSet2; // u(1)
        boolean constraintSet3; // u(1)
        int reservedBits; // u(4)
        int levelIdc; // u(8)
        int spsId; // ue(v)
        int chromaFormatIdc; // ue(v)
        boolean separateColourPlane; // u(1)
        int bitDepthLuma; // ue(v)
        int bitDepthChroma; // ue(v)
        boolean qpprimeBypass; // u(1)
        boolean scalingMatrixPresent; // u(1)
        int log2MaxFrameNumMinus4; // ue(v)
        int pocType; // ue(v)
        int log2MaxPocLsbMinus4; // ue(v)
        boolean deltaPicOrderAlwaysZero; // u(1)
        int offsetForNonRefPic; // se(v)
        int offsetForTopToBottom; // se(v)
        int numRefFramesInPocCycle; // ue(v)
        int[] offsetForRefFrame; // se(v)
        int maxNumRefFrames; // ue(v)
        boolean gapsAllowed; // u(1)
        int picWidthInMbsMinus1; // ue(v)
        int picHeightInMapUnitsMinus1; // ue(v)
        boolean frameMbsOnly; // u(1)
        boolean mbAdaptiveFrameField; // u(1)
        boolean direct8x8Inference; // u(1)
        boolean frameCropping; // u(1)
        int cropLeft; // ue(v)
        int cropRight; // ue(v)
        int cropTop; // ue(v)
        int cropBottom; // ue(v)
        boolean vuiPresent; // u(1)
        VuiParameters vui;
        // end of SPS RBSP syntax
    }

    /**
     * SpsReader fills only the aspect ratio fields. The rest keep Java defaults.
     */
    public class VuiParameters {
        boolean aspectRatioInfoPresent; // u(1)
        int aspectRatioIdc; // u(8)
        int sarWidth;
        int sarHeight;
        int overscanInfoPresent; // u(1)
        int overscanAppropriate; // u(1)
        int videoSignalTypePresent; // u(1)
        int videoFormat; // u(3)
        int videoFullRange; // u(1)
        int colourDescriptionPresent; // u(1)
        int colourPrimaries; // u(8)
        int transferCharacteristics; // u(8)
        int matrixCoefficients; // u(8)
        int chromaLocInfoPresent; // u(1)
        int chromaSampleLocTypeTop; // ue(v)
        int chromaSampleLocTypeBottom; // ue(v)
        int timingInfoPresent; // u(1)
        // num units in tick is the number of time units of a clock operating at the frequency
        // time scale HZ that corresponds to one increment (called a clock tick) of a clock tick
        // counter
        // u(32)
        int numUnitsInTick;
        // time scale is the number of time units that pass in one second
        // u(32)
        int timeScale;
        int fixedFrameRate; // u(1)
        int nalHrdPresent; // u(1)
        int nalHrdParameters;
        int vclHrdParameters;
        int lowDelayHrd; // u(1)
        int picStructPresent; // u(1)
        int bitstreamRestriction;
        int maxBitsPerMbDenom; // ue(v)
        int maxBytesPerPicDenom; // ue(v)
        int log2MaxMvLengthH; // ue(v)
        int log2MaxMvLengthV; // ue(v)
        int maxNumReorderFrames; // ue(v)
        int maxDecFrameBuffering; // ue(v)
    }

    /**
     *  Slice header syntax
     *
     *  ITU-T Rec H.264 section 7.3.3
     */
    public class SliceHeader {
        /**
         * Fields whose syntax element is absent for the current SPS keep 0 or false.
         */
        int firstMbInSlice;
        int sliceType;
        int ppsId;
        int colourPlaneId;
        int frameNum;
        boolean fieldPic;
        boolean bottomField;
        int idrPicId;
        int pocLsb;
        int deltaPocBottom;
        int deltaPocZero;
    }

    private List<NaluParameterSetListener> listeners;
    /**
     * Its length, five (a four-byte start code plus the NAL header byte), sets how many bytes
     * parseNalu copies as the header.
     */
    private final byte[] spsStartCode = {0x00, 0x00, 0x00, 0x01, 0x07};
    private final byte[] ppsStartCode = {0x00, 0x00, 0x00, 0x01, 0x08};
    private boolean spsReceived;
    private boolean ppsReceived;
    private SpsData sps;

    /**
     * The splitter buffer is capped at 512 KiB. When a chunk overflows it, splitStartCodes
     * replaces the splitter.
     */
    private final int maxBufferSize = 512 * 1024;
    private final boolean enabled = false;
    StartCodeSplitter splitter = new StartCodeSplitter(maxBufferSize);
    private ByteBuffer pending = null;
    private BufferedWriter dumpWriter;
    private File dumpFile;

    public NaluParser() {
        this.listeners = new ArrayList<>();
    }

    /**
     * Add a new NALU parameter set listener.
     * The listener will be called on Sequence / Picture parameter sets reception.
     *
     * @param listener Listener to add
     */
    public void addListener(NaluParameterSetListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Remove a NALU parameter set listener already added.
     * The listener will be called on Sequence / Picture parameter sets reception.
     *
     * @param listener Listener to remove
     */
    public void removeListener(NaluParameterSetListener listener) {
        this.listeners.remove(listener);
    }

    /** Debug only - Record all bytes passed to the parser as hex */
    private void dumpBytes(ByteBuffer bytes) {
        if (dumpFile != null) {
            try {
                // This requires an array-backed buffer. Only the bytes between position and limit
                // are written.
                byte[] array = bytes.array();
                byte[] copy = Arrays.copyOfRange(array, bytes.position(), bytes.limit());
                dumpWriter.write("DJICameraBytes: ");
                dumpWriter.write(StartCodeSplitter.toHex(copy));
                dumpWriter.write("\n");

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Debug only */
    public void close() {
        if (dumpWriter != null) {
            try {
                dumpWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parse H264 nal unit bytes.
     *
     * @param nalUnitBytes Nal unit bytes
     * @return Parsed NALU interpreted from input byte stream
     */
    public NalUnit parseNalu(ByteBuffer nalUnitBytes) {

        final NalUnit nalUnit = new NalUnit(NalUnitType.Unspecified);

        // Keep original buffer bounds
        int rawPosition = nalUnitBytes.position();
        // Listener copies use the bounds captured here, so they cover the whole unit including its
        // start code, whatever position the readers leave.
        int rawLimit = nalUnitBytes.limit();

        // Check for nal unit header
        byte[] header = Arrays.copyOfRange(nalUnitBytes.array(), nalUnitBytes.position(), nalUnitBytes.position() + spsStartCode.length);

        // Assumes the unit begins with a four-byte start code, so index 4 is the NAL header byte:
        // bits 5-6 are nal_ref_idc and the low five bits are the type. For example, 0x67 gives
        // refIdc 3 and type 7 (SPS).
        if (header.length > 4) {

            // C.4.2 ref_idc equal to 0 for NAL units with nal_unit_type equal to 6, 9, 10, 11, or 12 indicates that the content
            // of the NAL unit is not used to reconstruct reference pictures for inter picture
            // prediction.
            nalUnit.setRefIdc((header[4] & 0x60) >> 5);

            // nal_ruint_type = u(5)
            switch(header[4] & 0x1f) {

                // Slice layer without partitioning :
                case 1: nalUnit.setType(NalUnitType.CodedSliceOfANonIDRPicture);
                    break;

                case 2: nalUnit.setType(NalUnitType.CodedSliceDataPartitionA);
                    break;

                case 3: nalUnit.setType(NalUnitType.CodedSliceDataPartitionB);
                    break;

                case 4: nalUnit.setType(NalUnitType.CodedSliceDataPartitionC);
                    break;

                case 5: nalUnit.setType(NalUnitType.CodedSliceOfAnIDRPictureWithoutPartitioning);
                    break;

                case 6: nalUnit.setType(NalUnitType.SupplementalEnhancementInformation);
                    break;

                case 7: nalUnit.setType(NalUnitType.SequenceParameterSet);
                    break;

                case 8: nalUnit.setType(NalUnitType.PictureParameterSet);
                    break;

                case 9: nalUnit.setType(NalUnitType.AccessUnitDelimiter);
                    break;

                case 10: nalUnit.setType(NalUnitType.EndOfSequence);
                    break;

                case 11: nalUnit.setType(NalUnitType.EndOfStream);
                    break;

                case 12: nalUnit.setType(NalUnitType.FillerData);
                    break;

                case 13: nalUnit.setType(NalUnitType.SequenceParameterSetExtension);
                    break;

                // Others and typically reserved
                default: nalUnit.setType(NalUnitType.Unspecified);
                    break;

            }
        }

        // Check for SPS and notify listeners if any
        if (nalUnit.getType() == NalUnitType.SequenceParameterSet) {
            try {
                // A short or malformed SPS throws BufferUnderflowException, which is caught below.
                // In that case sps keeps its previous value and listeners are not notified.
                SpsReader reader = new SpsReader(nalUnitBytes, true);

                sps = reader.getSps();

                log.trace("SPS reports image dimensions: " + reader.getWidth() + " x " + reader.getHeight());

                Rect cropWindow = null;
                // The Rect carries the four raw frame_crop offsets as read from the SPS, not pixel
                // coordinates. Without frame_cropping_flag the listener gets null.
                if (reader.sps.frameCropping) {
                    cropWindow = new Rect(
                            reader.sps.cropLeft,
                            reader.sps.cropTop,
                            reader.sps.cropRight,
                            reader.sps.cropBottom);
                }

                for (NaluParameterSetListener listener : listeners) {
                    // Each listener receives its own copy of the SPS bytes.
                    listener.onParameterSet(
                            NaluParameterSetListener.ParameterSetType.SequenceParameterSet,
                            Arrays.copyOfRange(nalUnitBytes.array(), rawPosition, rawLimit));
                    listener.onFrameSize(
                            reader.getWidth(),
                            reader.getHeight(),
                            cropWindow
                    );

                    // This is set inside the listener loop, so with no listeners registered it
                    // stays false and later slices get no header.
                    spsReceived = true;
                }
            } catch (BufferUnderflowException e) {
                log.warn("Malformed Sequence Parameter Set or insufficient data: " + e);
            }
        }

        // Check for PPS and notify listeners if any
        else if (nalUnit.getType() == NalUnitType.PictureParameterSet) {
            log.trace("Found PPS");
            for (NaluParameterSetListener listener : listeners) {
                listener.onParameterSet(
                        NaluParameterSetListener.ParameterSetType.PictureParameterSet,
                        Arrays.copyOfRange(nalUnitBytes.array(), rawPosition, rawLimit)
                );
                ppsReceived = true;
            }
        }

        // Extract slice header if not SPS nor PPS
        else if ((nalUnit.getType().ordinal() >= NalUnitType.CodedSliceOfANonIDRPicture.ordinal()) &&
                (nalUnit.getType().ordinal() <= NalUnitType.CodedSliceOfAnIDRPictureWithoutPartitioning.ordinal())) {
            // Slices seen before any SPS get no header. The header is parsed with the most recent
            // SPS, whatever ppsId the slice names.
            if (spsReceived) {
                nalUnit.setSliceHeader(new SliceHeaderParser(nalUnitBytes, true, sps).getHeader());
            }
        }

        return nalUnit;
    }

    /**
     * Feeds a chunk to the splitter and returns the units it completes, parsing each one on the
     * way so that SPS and PPS listeners fire.
     */
    List<ByteBuffer> splitStartCodes(final byte[] buffer, int numread) {
        List<ByteBuffer> nalUnits = new LinkedList<ByteBuffer>();
        if (splitter.append(buffer, numread)) {
            ByteBuffer nalBuffer;
            while ((nalBuffer = splitter.nextNalUnit()) != null) {
                // A duplicate is parsed so the parser moves only its own position, leaving the
                // buffer added to the list unread.
                parseNalu(nalBuffer.duplicate());
                nalUnits.add(nalBuffer);
            }
        } else {
            log.error("The NALU start code splitter has overflowed. " +
                    "Frames will be lost and glitches may occur!");
            // On overflow, the splitter and everything it had buffered are discarded, and this
            // chunk yields an empty list.
            splitter = new StartCodeSplitter(maxBufferSize);
        }
        return nalUnits;
    }

    public SpsData getSps() {
        return sps;
    }

    /**
     * Tries to find a complete frame in the stream.
     * <p>
     * Incoming bytes are gathered in the pending buffer. When the incoming bytes begin with a
     * start code, the content gathered so far is returned as a complete frame.
     * <p>
     * Warning - this function is not thread safe given
     * {@link #pending},
     *
     * @param bytes Incoming stream bytes
     * @param numread Number of valid bytes in {@code bytes}
     * @return A copy of the completed frame, or null if no full frame is available yet
     */
    public ByteBuffer pollCompletedFrame(final byte[] bytes, int numread) {

        // The returned frame holds the bytes gathered before this chunk. The chunk itself is
        // stored afterwards and starts the next frame.
        ByteBuffer frame = null;

        if ((numread > 4) && splitter.startsWithStartCode(bytes, 0, 4)) {
            if (pending != null) {
                pending.flip();
                if (pending.get(0) == (byte)0x00 &&
                        pending.get(1) == (byte)0x00 &&
                        pending.get(2) == (byte)0x00 &&
                        pending.get(3) == (byte)0x01) {

                    // Looks like we got a full frame, copy it and advance
                    log.trace(StartCodeSplitter.describeBuffer(pending.duplicate()));
                    // This copies into a fresh buffer so that later writes into pending cannot
                    // change the returned frame.
                    frame = ByteBuffer.allocate(pending.limit());
                    System.arraycopy(pending.array(), 0, frame.array(), 0, pending.limit());
                    // Resetting position and limit leaves pending empty and fully writable for the
                    // next frame.
                    pending.position(0);
                    pending.limit(pending.capacity());
                }
            }
        }

        // Grap all nal units (looking for sps/pps as well)
        if (!ppsReceived || !spsReceived) {
            // Once both parameter sets have been seen, chunks are no longer split or parsed here.
            // Nothing in this class clears the flags again.
            log.trace("Looking for SPS and PPS");
            splitStartCodes(bytes, numread);
        }

        // Non-cleared/flushed nal units always gather in the pending buffer. So the pending
        // buffer will contain at least a full frame in its complete form when this function
        // is called within a main loop
        if (pending == null) pending = ByteBuffer.allocate(128 * 1024);

        // If no enough space to write this nal unit, then move the gathered bytes into a
        // pending buffer of twice the size, or of the needed size if that is more
        if ((pending.position() + numread) > pending.limit()) {
            // The buffer grows to twice its capacity, or to the exact size needed if that is
            // larger. For example, capacity 128 KiB, 120 KiB used and a 20 KiB chunk give max(256,
            // 140) = 256 KiB.
            ByteBuffer grown = ByteBuffer.allocate(Math.max(pending.capacity() * 2, pending.position() + numread));
            pending.flip();
            // put copies the gathered bytes and leaves the position after them, so the next put
            // appends.
            pending = grown.put(pending);
        }

        // The chunk is appended only after any frame has been extracted, so its start code begins
        // the next frame.
        pending.put(bytes, 0, numread);

        return frame;
    }

    /**
     *  Slice header parser.
     *  <p>
     *  ITU-T Rec H.264 section 7.3.3
     */
    private class SliceHeaderParser {

        final SliceHeader header = new SliceHeader();
        int sliceTypeRaw = -1;

        public SliceHeaderParser(ByteBuffer byteBuffer, boolean containsHeader, SpsData sps) {
            try {
                BitReader reader = new BitReader(byteBuffer);

                int check = 0;
                if (containsHeader) {
                    // skip the zero bytes of the start code
                    while (check == 0) {
                        check = reader.readBits(8);
                    }
                    // A non-zero byte other than 1 is only logged, and parsing continues from the
                    // byte after it.
                    if (check != 1) {
                        log.error("Expecting NALU start code before slice header");
                    }
                }

                // forbidden_zero_bit and nal_ref_idc
                reader.readBits(3);

                // nal_unit_type
                int nalUnitType = reader.readBits(5);

                // first_mb_in_slice
                header.firstMbInSlice = reader.readUnsignedExpGolomb();

                // slice_type
                header.sliceType = reader.readUnsignedExpGolomb();

                // pic_parameter_set_id
                header.ppsId = reader.readUnsignedExpGolomb();

                // colour_plane_id is present only when the SPS signals separate colour planes.
                // Field order here must follow the bitstream exactly.
                if (sps.separateColourPlane) {
                    // colour_plane_id
                    header.colourPlaneId = reader.readBits(2);
                }

                // frame_num
                header.frameNum = reader.readBits(sps.log2MaxFrameNumMinus4 + 4);

                if (!sps.frameMbsOnly) {
                    // field_pic_flag
                    header.fieldPic = reader.readBoolean();
                    // bottom_field_flag exists only for field pictures.
                    if (header.fieldPic) {
                        // bottom_field_flag
                        header.bottomField = reader.readBoolean();
                    }
                }

                // IdrPicFlag = 1 if nal_unit_type == 5 [IDR]
                if (nalUnitType == 5) {
                    // idr_pic_id
                    header.idrPicId = reader.readUnsignedExpGolomb();
                }

                // pic_order_cnt_type
                if (sps.pocType == 0) {
                    // pic_order_cnt_lsb
                    header.pocLsb = reader.readBits(sps.log2MaxPocLsbMinus4 + 4);
                }
            } catch (BufferUnderflowException e) {
                // On underflow, the header is returned partially filled, with unread fields left
                // at 0 or false.
                log.error(e.toString());
            }
        }

        SliceHeader getHeader() {
            return header;
        }
    }

    /**
     *  Sequence Parameter Set Reader
     */
    private class SpsReader {

        SpsData sps = new SpsData();
        private BitReader reader;

        public SpsReader(ByteBuffer byteBuffer, boolean containsHeader) {

            reader = new BitReader(byteBuffer);

            if (containsHeader) {
                // skip the zero bytes of the start code
                int check = 0;
                while (check == 0) {
                    check = reader.readBits(8);
                }

                if (check != 1) {
                    log.error("Expecting NALU start code before SPS header");
                }
            }

            // Skips the single NAL header byte left after the start code.
            reader.readBits(8); // forbidden zero bit + nal_ref_idc + nal_unit_type

            parseSps();

            Rect cropWindow = new Rect(sps.cropLeft, sps.cropTop, sps.cropRight, sps.cropBottom);
        }

        private void parseSps() {

            sps.profileIdc = reader.readBits(8);

            sps.constraintSet0 = reader.readBoolean();
            sps.constraintSet1 = reader.readBoolean();
            sps.constraintSet2 = reader.readBoolean();
            sps.constraintSet3 = reader.readBoolean();

            sps.reservedBits = reader.readBits(4);

            sps.levelIdc = reader.readBits(8);

            sps.spsId = reader.readUnsignedExpGolomb();

            // For other profiles the chroma, bit depth and scaling fields keep 0 or false.
            if ((sps.profileIdc == 100) ||
                    (sps.profileIdc == 110) ||
                    (sps.profileIdc == 122) ||
                    (sps.profileIdc == 144) ||
                    (sps.profileIdc == 244)) {

                sps.chromaFormatIdc = reader.readUnsignedExpGolomb();
                // separate_colour_plane_flag is present only when chroma_format_idc is 3.
                if (sps.chromaFormatIdc == 3) {
                    sps.separateColourPlane = reader.readBoolean();
                }

                sps.bitDepthLuma = reader.readUnsignedExpGolomb();
                sps.bitDepthChroma = reader.readUnsignedExpGolomb();
                sps.qpprimeBypass = reader.readBoolean();
                sps.scalingMatrixPresent = reader.readBoolean();

                if (sps.scalingMatrixPresent) {
                    // 4:4:4 streams (chroma_format_idc 3) carry 12 lists, others carry 8.
                    int limit = (sps.chromaFormatIdc != 3) ? 8 : 12;
                    // The scaling lists are read past, their values are not kept
                    for (int i = 0; i < limit; ++i) {
                        if (reader.readBoolean()) { // seq_scaling_list_present_flag[i]
                            // scaling_list(): 16 or 64 delta_scale values, up to a next scale of 0
                            int lastScale = 8;
                            int nextScale = 8;
                            // Lists 0 to 5 are 4x4 (16 entries) and the others are 8x8 (64
                            // entries). Every delta must be consumed so that the fields after the
                            // lists are read at the right bit.
                            for (int j = 0; j < ((i < 6) ? 16 : 64); ++j) {
                                if (nextScale != 0) {
                                    // delta_scale is added modulo 256, so lastScale 8 with a delta
                                    // of -10 gives (8 - 10 + 256) % 256 = 254. Once nextScale
                                    // reaches 0, no further deltas are read and the remaining
                                    // entries repeat lastScale.
                                    nextScale = (lastScale + reader.readSignedExpGolomb() + 256) % 256; // delta_scale
                                }
                                lastScale = (nextScale == 0) ? lastScale : nextScale;
                            }
                        }
                    }
                }
            }

            sps.log2MaxFrameNumMinus4 = reader.readUnsignedExpGolomb();

            sps.pocType = reader.readUnsignedExpGolomb();

            if (sps.pocType == 0) {
                sps.log2MaxPocLsbMinus4 = reader.readUnsignedExpGolomb();
            } else if (1 == sps.pocType) {

                sps.deltaPicOrderAlwaysZero = reader.readBoolean(); // delta_pic_order_always_zero_flag
                sps.offsetForNonRefPic = reader.readSignedExpGolomb(); // offset_for_non_ref_pic
                sps.offsetForTopToBottom = reader.readSignedExpGolomb(); // offset_for_top_to_bottom_field
                sps.numRefFramesInPocCycle = reader.readUnsignedExpGolomb(); // num_ref_frames_in_pic_order_cnt_cycle
                // num_ref_frames_in_pic_order_cnt_cycle shall be in the range of 0 to 255
                if (sps.numRefFramesInPocCycle < 0 || sps.numRefFramesInPocCycle > 255) {
                    // An out-of-range count is thrown as BufferUnderflowException so that
                    // parseNalu's catch treats it as a malformed SPS. It also caps the array
                    // allocation at 255 entries.
                    throw new BufferUnderflowException();
                }
                sps.offsetForRefFrame = new int[sps.numRefFramesInPocCycle];
                for (int i = 0; i < sps.numRefFramesInPocCycle; ++i) {
                    sps.offsetForRefFrame[i] = reader.readSignedExpGolomb(); // offset_for_ref_frame[i]
                }
            }

            sps.maxNumRefFrames = reader.readUnsignedExpGolomb();

            sps.gapsAllowed = reader.readBoolean();

            sps.picWidthInMbsMinus1 = reader.readUnsignedExpGolomb(); // pic_width_in_mbs_minus1
            sps.picHeightInMapUnitsMinus1 = reader.readUnsignedExpGolomb(); // pic_height_in_map_units_minus1

            sps.frameMbsOnly = reader.readBoolean(); // frame_mbs_only_flag

            if (!sps.frameMbsOnly) {
                sps.mbAdaptiveFrameField = reader.readBoolean(); // mb_adaptive_frame_field_flag
            }

            sps.direct8x8Inference = reader.readBoolean(); // direct_8x8_inference_flag

            sps.frameCropping = reader.readBoolean(); // frame_cropping_flag

            if (sps.frameCropping) {
                sps.cropLeft = reader.readUnsignedExpGolomb();
                sps.cropRight = reader.readUnsignedExpGolomb();
                sps.cropTop = reader.readUnsignedExpGolomb();
                sps.cropBottom = reader.readUnsignedExpGolomb();
            }

            sps.vuiPresent = reader.readBoolean(); // vui_parameters_present_flag
            // VUI parsing stops after the aspect ratio syntax, so nothing after it in the SPS is
            // read.
            if (sps.vuiPresent) {

                sps.vui = new VuiParameters();

                sps.vui.aspectRatioInfoPresent = reader.readBoolean(); // aspect_ratio_info_present_flag
                if (sps.vui.aspectRatioInfoPresent) {
                    sps.vui.aspectRatioIdc = reader.readBits(8); // aspect_ratio_idc
                    // Extended SAR: explicit sample aspect ratio follows
                    if (sps.vui.aspectRatioIdc == 255) {
                        sps.vui.sarWidth = reader.readBits(16);
                        sps.vui.sarHeight = reader.readBits(16);
                    }
                }
            }
        }

        /**
         * For example, picHeightInMapUnitsMinus1 67 with frame_mbs_only gives 68 * 16 = 1088, and
         * 33 without it gives 34 * 32 = 1088.
         */
        public int getHeight() {
            // Without frame_mbs_only_flag the map units are field macroblocks, so a frame has twice as many rows
            return (sps.picHeightInMapUnitsMinus1 + 1) * (sps.frameMbsOnly ? 16 : 32);
        }

        SpsData getSps() {
            return sps;
        }

        /**
         * For example, picWidthInMbsMinus1 119 gives 120 * 16 = 1920.
         */
        public int getWidth() {
            return (sps.picWidthInMbsMinus1 + 1) * 16;
        }
    }
}
