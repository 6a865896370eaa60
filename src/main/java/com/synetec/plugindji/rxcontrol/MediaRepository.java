/*
 * Exposes a camera media manager through RxJava for listing stored media and downloading single
 * files with progress. Listing runs in a fixed order: it refreshes the chosen storage's file list
 * from the camera, retrying on error, and then reads the cached snapshot. Each download is a
 * Flowable fed by a DownloadListener, which turns SDK callbacks into DownloadEvent percentages and
 * records the saved path on the shared MediaFileDownload. A null manager counts as disconnected
 * for isConnected and exitMediaDownloading.
 */
package com.synetec.plugindji.rxcontrol;

import com.synetec.plugindji.rxdji.callbacks.DjiCompletionCallback;
import com.synetec.plugindji.rxdji.callbacks.SingleCallbacks;
import com.synetec.plugindji.rxdji.common.RetryWithDelay;
import com.synetec.plugindji.rxdji.common.RxException;

import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJICameraError;
import dji.common.error.DJIError;
import dji.sdk.media.DownloadListener;
import dji.sdk.media.MediaFile;
import dji.sdk.media.MediaManager;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.Single;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link MediaManager} on top of rxjava.
 */
public class MediaRepository {

    private static final Logger log = LoggerFactory.getLogger(MediaRepository.class);

    private final MediaManager mediaManager;

    /**
     * @param mediaManager Nullable manager/
     */
    public MediaRepository(MediaManager mediaManager) {
        this.mediaManager = mediaManager;
    }

    /**
     * Exit the "downloading media" mode.
     */
    public Completable exitMediaDownloading() {
        log.warn("Calling exitMediaDownloading()");

        // Fails at once without calling the SDK when no manager was supplied.
        if (mediaManager == null) {
            return Completable.error(new RxException(DJICameraError.NOT_CONNECTED));
        }

        // fromAction waits until subscription to make the call and completes when it returns; an
        // exception it throws becomes the error.
        return Completable.fromAction(() -> mediaManager.exitMediaDownloading());
    }

    /**
     * @return true if the media manager is connected.
     */
    public boolean isConnected() {
        return mediaManager != null;
    }

    /**
     * Gets media list. Must be called after {@link #refreshFileList(boolean)}
     */
    private Single<List<MediaFile>> getFileList(boolean internal) {
        // The snapshot is read at subscription time, so it reflects the latest refresh; internal
        // picks internal storage, otherwise the SD card.
        return Single.create(emitter -> SingleCallbacks.emitResult(emitter, internal ? mediaManager.getInternalStorageFileListSnapshot() : mediaManager.getSDCardFileListSnapshot()));
    }

    /**
     * Refresh media list. Must be called before {@link #getFileList(boolean)}. The process involves contacting the
     * camera and thus may fail if the camera cannot be timely contacted.
     */
    private Completable refreshFileList(boolean internal) {
        return Completable.create(emitter -> {
            // The SDK call starts only on subscription, and the completion callback finishes or
            // fails this Completable.
            mediaManager.refreshFileListOfStorageLocation(internal ?
                    SettingsDefinitions.StorageLocation.INTERNAL_STORAGE : SettingsDefinitions.StorageLocation.SDCARD,
                    new DjiCompletionCallback(emitter));
        });
    }

    /**
     * Refresh and list all media files.
     */
    public Single<List<MediaFile>> listMedia(boolean internal) {
        // Order matters: andThen subscribes to getFileList only after the refresh completes, so no
        // snapshot is read after a failed refresh. Each refresh error is logged before
        // RetryWithDelay handles it.
        return refreshFileList(internal)
                .doOnComplete(() -> log.debug("Refresh media list."))
                .doOnError(e -> log.warn("Refresh media list error: {}", e.getMessage()))
                .retryWhen(RetryWithDelay.retryWithDelay(5, 1000))
                .andThen(getFileList(internal));
    }

    /**
     * Download the file specified by the input parameter.
     * File data will be saved in the given directory.
     *
     * @param task contains the data of the file to be downloaded.
     */
    public Flowable<DownloadEvent> downloadFile(File directory, MediaFileDownload task) {
        // If a file with the media file's name is already in the directory, it is reported
        // finished with a single 100% event and no SDK call. Otherwise the data is fetched into
        // that directory.
        if (new File(directory, task.mediaFile.getFileName()).exists()) {
            // Already downloaded: report the file as complete.
            return Flowable.defer(() -> Flowable.just(new DownloadEvent(task, 100)));
        } else {
            return Flowable.create(
                    emitter -> {
                        // Does not start the transfer if the subscriber has already cancelled;
                        // BUFFER queues every progress event for a slow consumer.
                        if (!emitter.isCancelled()) {
                            task.mediaFile.fetchFileData(directory, null, createDownloadListener(task, emitter));
                        }
                    }, BackpressureStrategy.BUFFER);
        }
    }

    /**
     * Each listener serves exactly one task and one emitter and turns the SDK callbacks into
     * stream events.
     */
    private DownloadListener<String> createDownloadListener(MediaFileDownload task, FlowableEmitter<DownloadEvent> emitter) {
        return new DownloadListener<String>() {
            // The last percentage seen, used to drop repeated progress events. It starts at 0
            // because onStart already emits a 0% event.
            int lastProgress = 0;

            @Override
            public void onSuccess(String filePath) {
                log.debug("fetchMediaData#onSuccess({}) for file {}", filePath,
                        task.mediaFile.getFileName());
                // Stores the saved path on the shared task before completing, so subscribers can
                // read it once onComplete arrives.
                task.localPath = filePath;
                emitter.onComplete();
            }

            @Override
            public void onFailure(DJIError djiError) {
                log.error("fetchMediaData#onFailure() for file {} => {}",
                        task.mediaFile.getFileName(), djiError.getDescription());
                // An error that arrives after cancellation is only logged and is not sent
                // downstream.
                if (emitter.isCancelled()) {
                    log.debug("Not reporting error as download was cancelled");
                } else {
                    emitter.onError(new RxException(djiError));
                }
            }

            @Override
            public void onProgress(long total, long current) {
                int percent = percent(current, total);

                // Example: with total 2000 and current 150, the result is 7% (7.5 truncated), and
                // a later callback still at 7% emits nothing.
                if (percent != lastProgress) {
                    emitter.onNext(new DownloadEvent(task, percent));
                    lastProgress = percent;
                }
            }

            @Override
            public void onRateUpdate(long total, long current, long persize) {
                log.debug("fetchMediaData#onRateUpdate for file {} => {}% done at rate {} kb/s",
                        task.mediaFile.getFileName(), percent(current, total), persize / 1024);
                // Rate updates also move lastProgress without emitting, so a following onProgress
                // at the same percentage is suppressed.
                lastProgress = percent(current, total);
            }

            @Override
            public void onStart() {
                log.debug("fetchMediaData#onStart download of file {}",
                        task.mediaFile.getFileName());
                // Emits a 0% event for the task as soon as the transfer starts.
                emitter.onNext(new DownloadEvent(task));
            }

            private int percent(long current, long total) {
                // Multiplies before dividing in long arithmetic so small fractions are kept, then
                // truncates: 999 of 1000 gives 99.
                return (int) (current * 100 / total);
            }
        };
    }

    /**
     * One progress update for a task, where progress is a whole percentage.
     */
    public static class DownloadEvent {
        public MediaFileDownload task;
        public int progress;

        DownloadEvent(MediaFileDownload task) {
            this(task, 0);
        }

        DownloadEvent(MediaFileDownload task, int progress) {
            this.task = task;
            this.progress = progress;
        }
    }
}
