package com.synetec.plugindji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.synetec.libplugins.protocol.command.BroadcastCommand;
import com.synetec.libplugins.protocol.message.dronestate.ConnectedDroneMessage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;
import com.synetec.libplugins.protocol.command.DisableLivePreviewCommand;
import com.synetec.libplugins.protocol.command.DisableVideoCommand;
import com.synetec.libplugins.protocol.command.EnableLivePreviewCommand;
import com.synetec.libplugins.protocol.command.EnableVideoCommand;
import com.synetec.libplugins.protocol.command.TakePictureCommand;
import com.synetec.libplugins.protocol.message.response.LivePreviewCapturedMessage;
import com.synetec.libplugins.protocol.message.response.VideoParametersMessage;
import java.io.File;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.Arrays;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import host.HostLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The video jobs of PluginDJIService, from a host's client; the drone's camera is the DJI stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoProtoTest extends ConnectedPluginTest {

    /** Grey level of the pictures the hardware decoder hands the still reader. */
    private static final int GREY = 200;

    /**
     * The device's H.264 decoder: records the access units queued to it and the surfaces it was configured with,
     * and renders a frame onto a codec's surface for each unit.
     */
    private static final class HardwareDecoder implements ShadowMediaCodec.CodecConfig.Codec {
        final List<Surface> surfaces = new CopyOnWriteArrayList<>();
        final List<byte[]> units = new CopyOnWriteArrayList<>();
        /** A codec is configured and fed on its decoder's own thread. */
        private final ThreadLocal<Surface> surface = new ThreadLocal<>();

        HardwareDecoder() {
            ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, this));
        }

        @Override
        public void onConfigured(MediaFormat format, Surface target, MediaCrypto crypto, int flags) {
            surfaces.add(target);
            surface.set(target);
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            byte[] unit = new byte[in.remaining()];
            in.get(unit);
            units.add(unit);
            surface.get().unlockCanvasAndPost(surface.get().lockCanvas(null));
        }
    }

    /** The pictures the hardware decoder renders into an ImageReader: flat grey, in YUV 4:2:0 planes. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class ShadowDecodedImage extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        private Object image;

        @Implementation
        protected Object nativeCreatePlanes(int count, int format, long usage) throws ClassNotFoundException {
            Class<?> type = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane", false,
                    image.getClass().getClassLoader());
            Object planes = Array.newInstance(type, 3);
            for (int i = 0; i < 3; i++) {
                int width = i == 0 ? getWidth() : getWidth() / 2;
                byte[] samples = new byte[width * (i == 0 ? getHeight() : getHeight() / 2)];
                Arrays.fill(samples, (byte) (i == 0 ? GREY : 128));
                Array.set(planes, i, ReflectionHelpers.callConstructor(type,
                        ClassParameter.from(image.getClass(), image), ClassParameter.from(int.class, width),
                        ClassParameter.from(int.class, 1), ClassParameter.from(ByteBuffer.class, ByteBuffer.wrap(samples))));
            }
            return planes;
        }
    }

    /** Waits until the decoder got at least the given number of units. */
    private static void awaitUnits(HardwareDecoder decoder, int count) throws InterruptedException {
        assertTrue("units: " + decoder.units.size(), HostLauncher.await(() -> decoder.units.size() >= count, TIMEOUT_MS));
    }

    /** Once the commands before ran, the feed reaches no decoder any more. */
    private void assertStreamStopped(HardwareDecoder decoder) throws Exception {
        send(new BroadcastCommand());
        await(ConnectedDroneMessage.class);
        Thread.sleep(100);
        int units = decoder.units.size();
        Thread.sleep(3 * dji.sdk.base.SimClock.TICK_MS);
        assertEquals(units, decoder.units.size());
    }

    @Test
    public void videoReachesTheRegisteredSurfaceUntilDisabled() throws Exception {
        HardwareDecoder decoder = new HardwareDecoder();
        send(new EnableVideoCommand());
        VideoParametersMessage size = await(VideoParametersMessage.class);
        assertEquals(16, size.getWidth());
        assertEquals(16, size.getHeight());

        Surface surface = new Surface(new SurfaceTexture(0));
        client.registerVideoSurface(surface);
        awaitUnits(decoder, 2);
        assertEquals(List.of(surface), decoder.surfaces);
        // each unit is a whole picture: SPS, PPS and the IDR slice, without the delimiter
        byte[] unit = decoder.units.get(1);
        assertEquals(0x67, unit[4]);
        assertTrue(indexOf(unit, new byte[] {0, 0, 0, 1, 0x65}) > 0);

        send(new DisableVideoCommand());
        assertStreamStopped(decoder);
    }

    private static int indexOf(byte[] data, byte[] part) {
        for (int i = 0; i + part.length <= data.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    @Config(shadows = ShadowDecodedImage.class)
    public void livePreviewWritesAStillWithWhereTheDroneWas() throws Exception {
        HardwareDecoder decoder = new HardwareDecoder();
        File workDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "preview");
        send(new EnableLivePreviewCommand(workDir));
        await(VideoParametersMessage.class);
        // the still's decoder runs
        awaitUnits(decoder, 1);

        send(new TakePictureCommand());
        LivePreviewCapturedMessage still = await(LivePreviewCapturedMessage.class);
        assertEquals(workDir, still.getFile().getParentFile());
        Bitmap picture = BitmapFactory.decodeFile(still.getFile().getPath());
        assertEquals(16, picture.getWidth());
        assertEquals(android.graphics.Color.rgb(GREY, GREY, GREY), picture.getPixel(8, 8));
        // the drone stands still: where it is now is where it was
        assertEquals(plugin().droneManager.getPosition(), still.getPosition());
        assertEquals(plugin().droneManager.getAttitude(), still.getAttitude());

        send(new DisableLivePreviewCommand());
        assertStreamStopped(decoder);
    }
}
