// Stand-in for the DJI Mobile SDK (a device SDK): follows a file download from the camera.
package dji.sdk.media;

import dji.common.error.DJIError;

public interface DownloadListener<E> {

    void onStart();

    /** Bytes in all, bytes so far, bytes per second. */
    void onRateUpdate(long total, long current, long persize);

    void onProgress(long total, long current);

    void onSuccess(E result);

    void onFailure(DJIError error);
}
