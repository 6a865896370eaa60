/*
 * Holds the changeable download state of one media file: the two byte counters, the source file,
 * and where the data was saved, plus a check that the download is complete.
 */
package com.synetec.plugindji.rxcontrol;

import dji.sdk.media.MediaFile;

import java.io.File;

/**
 * Download state of a single media file.
 */

public class MediaFileDownload {
    public int totalSize;
    public MediaFile mediaFile;
    public int downloadedSize;
    public String localPath;

    public MediaFileDownload(int totalSize, int downloadedSize, MediaFile mediaFile) {
        // Starts with no local path; MediaRepository sets it when the download succeeds.
        this(totalSize, downloadedSize, mediaFile, null);
    }

    public MediaFileDownload(int totalSize, int downloadedSize, MediaFile mediaFile, String localPath) {
        this.totalSize = totalSize;
        this.mediaFile = mediaFile;
        this.downloadedSize = downloadedSize;
        this.localPath = localPath;
    }

    public File getLocalFile() {
        return new File(localPath);
    }

    /**
     * Complete only when the counters are exactly equal, for example 2048 downloaded of 2048.
     */
    public boolean isComplete() {
        return downloadedSize == totalSize;
    }
}
