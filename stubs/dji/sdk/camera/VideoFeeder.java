// Stand-in for the DJI Mobile SDK (a device SDK): the simulated camera's live H.264 feed. While an aircraft is
// connected, each feed hands its listeners one access unit per tick (an access unit delimiter, as the aircraft's feed
// has, then SPS, PPS and a 16x16 IDR picture in Annex-B form) whose grey level changes from frame to frame.
package dji.sdk.camera;

import dji.sdk.base.BaseProduct;
import dji.sdk.base.SimClock;
import dji.sdk.sdkmanager.DJISDKManager;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;

public class VideoFeeder {

    private static final VideoFeeder INSTANCE = new VideoFeeder();

    private final Feed primary = new Feed();
    private final Feed transcoded = new Feed();

    protected VideoFeeder() {
    }

    public static VideoFeeder getInstance() {
        return INSTANCE;
    }

    public VideoFeed getPrimaryVideoFeed() {
        return primary;
    }

    public VideoFeed provideTranscodedVideoFeed() {
        return transcoded;
    }

    /** The simulated camera's stream needs neither. */
    public boolean isFetchKeyFrameNeeded() {
        return false;
    }

    public boolean isLensDistortionCalibrationNeeded() {
        return false;
    }

    public interface VideoFeed {
        boolean addVideoDataListener(VideoDataListener listener);

        void removeVideoDataListener(VideoDataListener listener);
    }

    public interface VideoDataListener {
        void onReceive(byte[] videoBuffer, int size);
    }

    private static final class Feed implements VideoFeed {

        /** Each listener with the session of the app that added it. */
        private final Map<VideoDataListener, Integer> listeners = new ConcurrentHashMap<>();
        private ScheduledFuture<?> timer;
        private int frame;

        @Override
        public synchronized boolean addVideoDataListener(VideoDataListener listener) {
            listeners.put(listener, SimClock.session());
            if (timer == null || timer.isDone()) {
                timer = SimClock.every(SimClock.TICK_MS, this::deliver);
            }
            return true;
        }

        @Override
        public void removeVideoDataListener(VideoDataListener listener) {
            listeners.remove(listener);
        }

        private void deliver() {
            BaseProduct product = DJISDKManager.getInstance().getProduct();
            if (product == null) {
                return;
            }
            byte[] unit = accessUnit(frame++);
            listeners.forEach((listener, session) -> {
                if (session == SimClock.session()) {
                    listener.onReceive(unit, unit.length);
                } else {
                    listeners.remove(listener);
                }
            });
        }
    }

    /** AUD, SPS, PPS and an IDR slice of one I_PCM macroblock (baseline profile, CAVLC, 16x16 pixels). */
    static byte[] accessUnit(int frame) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        nal(out, 0x09, new byte[] {(byte) 0xF0}); // access unit delimiter: primary_pic_type 7, stop bit
        Bits sps = new Bits();
        sps.u(8, 66); // profile_idc: baseline
        sps.u(8, 0xC0); // constraint_set0 and constraint_set1
        sps.u(8, 10); // level_idc
        sps.ue(0); // seq_parameter_set_id
        sps.ue(0); // log2_max_frame_num_minus4
        sps.ue(2); // pic_order_cnt_type
        sps.ue(0); // max_num_ref_frames
        sps.u(1, 0); // gaps_in_frame_num_value_allowed_flag
        sps.ue(0); // pic_width_in_mbs_minus1
        sps.ue(0); // pic_height_in_map_units_minus1
        sps.u(1, 1); // frame_mbs_only_flag
        sps.u(1, 1); // direct_8x8_inference_flag
        sps.u(1, 0); // frame_cropping_flag
        sps.u(1, 0); // vui_parameters_present_flag
        nal(out, 0x67, sps.trailing());
        Bits pps = new Bits();
        pps.ue(0); // pic_parameter_set_id
        pps.ue(0); // seq_parameter_set_id
        pps.u(1, 0); // entropy_coding_mode_flag: CAVLC
        pps.u(1, 0); // bottom_field_pic_order_in_frame_present_flag
        pps.ue(0); // num_slice_groups_minus1
        pps.ue(0); // num_ref_idx_l0_default_active_minus1
        pps.ue(0); // num_ref_idx_l1_default_active_minus1
        pps.u(1, 0); // weighted_pred_flag
        pps.u(2, 0); // weighted_bipred_idc
        pps.se(0); // pic_init_qp_minus26
        pps.se(0); // pic_init_qs_minus26
        pps.se(0); // chroma_qp_index_offset
        pps.u(1, 1); // deblocking_filter_control_present_flag
        pps.u(1, 0); // constrained_intra_pred_flag
        pps.u(1, 0); // redundant_pic_cnt_present_flag
        nal(out, 0x68, pps.trailing());
        Bits slice = new Bits();
        slice.ue(0); // first_mb_in_slice
        slice.ue(7); // slice_type: I
        slice.ue(0); // pic_parameter_set_id
        slice.u(4, 0); // frame_num
        slice.ue(frame & 1); // idr_pic_id: differs between neighbouring IDR pictures
        slice.u(1, 0); // no_output_of_prior_pics_flag
        slice.u(1, 0); // long_term_reference_flag
        slice.se(0); // slice_qp_delta
        slice.ue(1); // disable_deblocking_filter_idc
        slice.ue(25); // mb_type: I_PCM
        slice.align(); // pcm_alignment_zero_bit
        int luma = 16 + frame * 4 % 220;
        for (int i = 0; i < 256; i++) {
            slice.u(8, luma);
        }
        for (int i = 0; i < 128; i++) {
            slice.u(8, 128);
        }
        nal(out, 0x65, slice.trailing());
        return out.toByteArray();
    }

    /** Start code, header, then the payload with emulation prevention bytes. */
    private static void nal(ByteArrayOutputStream out, int header, byte[] payload) {
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(1);
        out.write(header);
        int zeros = 0;
        for (byte b : payload) {
            if (zeros == 2 && (b & 0xFF) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
    }

    /** Writes the bits of an H.264 RBSP. */
    private static final class Bits {

        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current;
        private int count;

        void u(int bits, int value) {
            for (int i = bits - 1; i >= 0; i--) {
                current = current << 1 | (value >>> i) & 1;
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
        }

        void ue(int value) {
            int length = 32 - Integer.numberOfLeadingZeros(value + 1);
            u(length - 1, 0);
            u(length, value + 1);
        }

        void se(int value) {
            ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        void align() {
            while (count != 0) {
                u(1, 0);
            }
        }

        byte[] trailing() {
            u(1, 1);
            align();
            return out.toByteArray();
        }
    }
}
