/*
 * Checks the plug-in's video paths end to end: the raw feed to a surface the client registers, and
 * the live preview that turns a decoded frame into a still file with the drone's pose. Each test
 * makes a HardwareDecoder and watches its units and surfaces fill as the feed runs. awaitUnits
 * waits for a unit count, assertStreamStopped shows the feed has halted because the count no
 * longer grows, and indexOf finds a byte pattern inside a unit.
 */
package com.synetec.plugindji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.synetec.libplugins.protocol.command.BroadcastCommand;
import com.synetec.libplugins.protocol.message.dronestate.ConnectedDroneMessage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import com.synetec.libplugins.protocol.command.DisableLivePreviewCommand;
import com.synetec.libplugins.protocol.command.DisableVideoCommand;
import com.synetec.libplugins.protocol.command.EnableLivePreviewCommand;
import com.synetec.libplugins.protocol.command.EnableVideoCommand;
import com.synetec.libplugins.protocol.command.TakePictureCommand;
import com.synetec.libplugins.protocol.message.response.LivePreviewCapturedMessage;
import com.synetec.libplugins.protocol.message.response.VideoParametersMessage;
import java.io.File;
import java.util.Arrays;
import org.robolectric.annotation.Config;
import device.HardwareDecoder;
import host.HostLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The video jobs of PluginDJIService, from a host's client; the drone's camera is the DJI stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoProtoTest extends ConnectedPluginTest {

    /** Waits until the decoder got at least the given number of units. */
    private static void awaitUnits(HardwareDecoder decoder, int count) throws InterruptedException {
        // The failure message shows how many units arrived if the wait times out.
        assertTrue("units: " + decoder.units.size(), HostLauncher.await(() -> decoder.units.size() >= count, TIMEOUT_MS));
    }

    /** Once the commands before ran, the feed reaches no decoder any more. */
    private void assertStreamStopped(HardwareDecoder decoder) throws Exception {
        // The broadcast's reply comes after the commands sent before it have run, so the disable
        // command has been handled by then.
        send(new BroadcastCommand());
        await(ConnectedDroneMessage.class);
        // The 100 ms pause lets units already under way arrive before the count is taken.
        Thread.sleep(100);
        int units = decoder.units.size();
        // A running feed would add units over three clock ticks; an unchanged count means it has
        // stopped.
        Thread.sleep(3 * dji.sdk.base.SimClock.TICK_MS);
        assertEquals(units, decoder.units.size());
    }

    @Test
    public void videoReachesTheRegisteredSurfaceUntilDisabled() throws Exception {
        HardwareDecoder decoder = new HardwareDecoder();
        send(new EnableVideoCommand());
        VideoParametersMessage size = await(VideoParametersMessage.class);
        // The feed is 16 by 16 pixels.
        assertEquals(16, size.getWidth());
        assertEquals(16, size.getHeight());

        Surface surface = new Surface(new SurfaceTexture(0));
        client.registerVideoSurface(surface);
        // Two units are awaited because the second one, index 1, is inspected below.
        awaitUnits(decoder, 2);
        // Exactly the registered surface, and no other, gets the feed.
        assertEquals(List.of(surface), decoder.surfaces);
        // each unit is a whole picture: SPS, PPS and the IDR slice, without the delimiter
        byte[] unit = decoder.units.get(1);
        // Byte 4 follows the 00 00 00 01 start code; 0x67 has NAL type 7 in its low five bits, an
        // H.264 SPS.
        assertEquals(0x67, unit[4]);
        // 0x65 has NAL type 5, an IDR slice, found past offset 0 behind its own start code.
        assertTrue(indexOf(unit, new byte[] {0, 0, 0, 1, 0x65}) > 0);

        send(new DisableVideoCommand());
        assertStreamStopped(decoder);
    }

    /**
     * Returns the first offset where part occurs in data, or -1; a part longer than data gives -1
     * at once, and finding {1, 2} in {0, 1, 2} gives 1.
     */
    private static int indexOf(byte[] data, byte[] part) {
        for (int i = 0; i + part.length <= data.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * DecodedImage is installed as a Robolectric shadow for this test only.
     */
    @Test
    @Config(shadows = HardwareDecoder.DecodedImage.class)
    public void livePreviewWritesAStillWithWhereTheDroneWas() throws Exception {
        HardwareDecoder decoder = new HardwareDecoder();
        // The still is written into a preview folder under the app's cache directory.
        File workDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "preview");
        send(new EnableLivePreviewCommand(workDir));
        await(VideoParametersMessage.class);
        // the still's decoder runs
        awaitUnits(decoder, 1);

        send(new TakePictureCommand());
        LivePreviewCapturedMessage still = await(LivePreviewCapturedMessage.class);
        // The still sits directly in the folder the command named.
        assertEquals(workDir, still.getFile().getParentFile());
        Bitmap picture = BitmapFactory.decodeFile(still.getFile().getPath());
        assertEquals(16, picture.getWidth());
        int grey = HardwareDecoder.GREY;
        // The centre pixel of the 16 by 16 still carries the decoder's grey level in all three
        // channels.
        assertEquals(android.graphics.Color.rgb(grey, grey, grey), picture.getPixel(8, 8));
        // the drone stands still: where it is now is where it was
        assertEquals(plugin().droneManager.getPosition(), still.getPosition());
        assertEquals(plugin().droneManager.getAttitude(), still.getAttitude());

        send(new DisableLivePreviewCommand());
        assertStreamStopped(decoder);
    }
}
