// Stand-in for the DJI Mobile SDK (a device SDK): a photo on the simulated camera's SD card.
package dji.sdk.media;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MediaFile {

    private final MediaManager manager;
    private final String fileName;
    private final int index;
    private final long timeCreated;

    MediaFile(MediaManager manager, String fileName, int index, long timeCreated) {
        this.manager = manager;
        this.fileName = fileName;
        this.index = index;
        this.timeCreated = timeCreated;
    }

    public String getFileName() {
        return fileName;
    }

    public int getIndex() {
        return index;
    }

    /** Local time, "yyyy-MM-dd HH:mm:ss". */
    public String getDateCreated() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeCreated));
    }

    public long getTimeCreated() {
        return timeCreated;
    }

    /**
     * Downloads the file into the folder, under its own name when no name (without extension) is given; like the
     * SDK, it makes the folder when it is missing.
     */
    public void fetchFileData(File destDir, String destName, DownloadListener<String> listener) {
        destDir.mkdirs();
        manager.download(this, new File(destDir, destName == null ? fileName : destName + ".jpg"), listener);
    }

    public interface Callback {
        void onNewFile(MediaFile mediaFile);
    }
}
