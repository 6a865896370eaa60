// Stand-in for the device's hardware H.264 decoder (the "video/avc" codec that Android's MediaCodec finds on a phone),
// which Robolectric lacks: it takes the access units queued to it and draws a picture onto the surface it was
// configured with for each one (a host's video surface, or an ImageReader's), and DecodedImage gives the pictures
// that reach an ImageReader their YUV planes. Registered on construction; DecodedImage is a Robolectric shadow
// (@Config(shadows = HardwareDecoder.DecodedImage.class)).
package device;

import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public final class HardwareDecoder implements ShadowMediaCodec.CodecConfig.Codec {

    /** Grey level of the pictures the decoder hands an ImageReader. */
    public static final int GREY = 200;

    public final List<Surface> surfaces = new CopyOnWriteArrayList<>();
    public final List<byte[]> units = new CopyOnWriteArrayList<>();
    /** A codec is configured and fed on its decoder's own thread. */
    private final ThreadLocal<Surface> surface = new ThreadLocal<>();

    public HardwareDecoder() {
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
        // The unit's bytes are never decoded: each unit posts one unchanged frame, where a real
        // decoder renders the picture the unit encodes.
        surface.get().unlockCanvasAndPost(surface.get().lockCanvas(null));
    }

    /** The pictures the decoder renders into an ImageReader: flat grey, in YUV 4:2:0 planes. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class DecodedImage extends ShadowImageReader.ShadowSurfaceImage {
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
}
