// Stand-in for the DJI Mobile SDK (a device SDK): lists the simulated camera's photos and downloads them as small
// real JPEG files, a chunk at a time.
package dji.sdk.media;

import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.SimClock;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class MediaManager {

    private static final int CHUNK_BYTES = 512;
    private static final long CHUNK_MS = 20;

    private final List<MediaFile> sdCard = new CopyOnWriteArrayList<>();
    private volatile List<MediaFile> sdCardSnapshot = Collections.emptyList();
    /** Each exit from media downloading aborts the downloads started before it. */
    private volatile int exits;

    public MediaManager() {
    }

    public void refreshFileListOfStorageLocation(SettingsDefinitions.StorageLocation location,
                                                 CommonCallbacks.CompletionCallback callback) {
        if (location == SettingsDefinitions.StorageLocation.SDCARD) {
            sdCardSnapshot = Collections.unmodifiableList(new ArrayList<>(sdCard));
        }
        SimClock.reply(callback, location == SettingsDefinitions.StorageLocation.SDCARD ? null : DJIError.COMMON_UNSUPPORTED);
    }

    /** The files found by the last refresh. */
    public List<MediaFile> getSDCardFileListSnapshot() {
        return sdCardSnapshot;
    }

    /** The simulated camera has no internal storage. */
    public List<MediaFile> getInternalStorageFileListSnapshot() {
        return Collections.emptyList();
    }

    public void exitMediaDownloading() {
        exits++;
    }

    /** Stand-in internals: the camera stored a new photo. */
    public MediaFile record(int index) {
        MediaFile file = new MediaFile(this, String.format(Locale.US, "DJI_%04d.jpg", index), index, System.currentTimeMillis());
        sdCard.add(file);
        return file;
    }

    void download(MediaFile file, File target, DownloadListener<String> listener) {
        int exit = exits;
        SimClock.post(() -> {
            listener.onStart();
            sendChunk(jpeg(file.getIndex()), 0, target, exit, listener);
        });
    }

    private void sendChunk(byte[] data, int offset, File target, int exit, DownloadListener<String> listener) {
        if (exit != exits) {
            listener.onFailure(DJIError.MEDIA_REQUEST_CLIENT_ABORT);
            return;
        }
        int end = Math.min(data.length, offset + CHUNK_BYTES);
        try (FileOutputStream out = new FileOutputStream(target, offset > 0)) {
            out.write(data, offset, end - offset);
        } catch (IOException e) {
            listener.onFailure(DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        // The rate reported is always 512 * 1000 / 20 = 25600 bytes per second, a nominal figure,
        // whereas the SDK reports the rate the transfer actually reaches.
        listener.onRateUpdate(data.length, end, CHUNK_BYTES * 1000 / CHUNK_MS);
        listener.onProgress(data.length, end);
        if (end == data.length) {
            listener.onSuccess(target.getAbsolutePath());
        } else {
            SimClock.later(CHUNK_MS, () -> sendChunk(data, end, target, exit, listener));
        }
    }

    /** A small photo whose colours follow the photo's index. */
    private static byte[] jpeg(int index) {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, (index * 37 % 256) << 16 | (x * 4) << 8 | y * 5);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
