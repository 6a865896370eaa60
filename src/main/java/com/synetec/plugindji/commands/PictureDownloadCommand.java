/*
 * Downloads the mission's pictures into a data folder under the mission directory and reports each
 * step over the reliable channel. onLinesLoaded checks that the camera supports image sync and
 * cuts each line down to the text after its first ':'. It then starts a download that fetches a
 * file only if its index is listed and no '.omit' marker exists for it. Each downloaded picture is
 * either reported as kept or, if the keptPictures conditions reject it, deleted and replaced by a
 * marker. Both completion and failure publish a MissionPicturesFetchedMessage and notify the
 * optional listener.
 */
package com.synetec.plugindji.commands;

import android.content.Context;

import androidx.annotation.NonNull;

import com.synetec.coreutils.predicates.Condition;
import com.synetec.coreutils.predicates.Conditions;
import com.synetec.datastructs.ErrorDescriptor;
import com.synetec.libplugins.plugin.command.chain.DataFlashCommand;
import com.synetec.libplugins.protocol.message.response.MissionPicturesFetchedMessage;
import com.synetec.libplugins.protocol.message.response.MissionPicturesListMessage;
import com.synetec.libplugins.protocol.message.response.PictureFetchedMessage;
import com.synetec.plugindji.R;
import com.synetec.plugindji.dataflash.DJIDataFlashHelper;
import com.synetec.plugindji.dji.controllers.MediaController;
import com.synetec.plugindji.rxcontrol.MediaFileDownload;

import dji.sdk.media.MediaFile;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PictureDownloadCommand extends DataFlashCommand {

    private static final Logger        logger   = LoggerFactory.getLogger(PictureDownloadCommand.class);
    /**
     * This stays null until onLinesLoaded subscribes; abortDownload treats null as nothing to
     * abort.
     */
    private              Disposable downloadDisposable = null;
    /**
     * When this is null every picture is kept; otherwise a picture is kept only if at least one
     * condition matches it.
     */
    private final        List<Condition<MediaFileDownload>> keptPictures;
    private              DownloadCompletionListener         completionListener;
    private final        MediaController                    mediaController;
    private              DJIDataFlashHelper                 dataFlashHelper;
    private final        Context                            context;

    public PictureDownloadCommand(File dataflashFile,
                                  final Context context,
                                  final MediaController mediaDownloader,
                                  List<Condition<MediaFileDownload>> keptPictures,
                                  final DownloadCompletionListener downloadCompletionListener) {

        super(dataflashFile);

        this.context = context;
        this.mediaController = mediaDownloader;
        this.keptPictures = keptPictures;

        this.completionListener = downloadCompletionListener;
        this.dataFlashHelper = new DJIDataFlashHelper(dataFlashFile);

    }

    private boolean shouldDownload(List<String> requiredIds, MediaFileDownload downloadedFile) {
        // The file's index is compared as a decimal string against the stripped ids, so index 12
        // matches the entry "12".
        boolean isKept = requiredIds.contains(String.valueOf(downloadedFile.mediaFile.getIndex()));
        // A marker left by an earlier run means the picture was already fetched and rejected, so
        // it is not downloaded again.
        if (isKept && getOmitFileFor(downloadedFile.mediaFile).exists()) {
            logger.debug("omitting file {} which has already been downloaded and excluded due to proximity", downloadedFile.mediaFile.getFileName());
            isKept = false;
        }
        return isKept;
    }

    private void notifyListenerComplete() {
        if (completionListener != null) {
            completionListener.onComplete();
        }
    }

    private void onDownloadCompleted() {
        logger.debug("Download completed");
        // Success is reported with an empty ErrorDescriptor.
        getReliableChannel().publishResponse(new MissionPicturesFetchedMessage(true, new ErrorDescriptor()));
        notifyListenerComplete();
    }


    @Override
    protected void onLinesLoaded(ArrayList<String> data) {
        // If the camera cannot sync images, the command fails at once with a localized message;
        // sendFailedFetch still notifies the listener.
        if (!mediaController.canSynchronizeImages()) {
            String errorMessage = context.getString(R.string.drone_camera_does_not_support_image_downloading);
            sendFailedFetch(new ErrorDescriptor(ErrorDescriptor.ErrorCode.PICTURE_SYNC, errorMessage));
            return;
        }

        File targetFolder = new File(missionDir, "data");

        List<String> requiredPictures = stripPrefixes(data);

        // When no helper exists, internal storage is not used. Otherwise the calling thread blocks
        // until the helper decides.
        final boolean useInternalStorage = dataFlashHelper == null ? false : dataFlashHelper.shouldUseInternalStorage().blockingGet();
        // The filter closes over requiredPictures. Each emitted download goes to
        // onPictureDownloaded, and the stream then ends in exactly one of onDownloadFailed or
        // onDownloadCompleted.
        downloadDisposable = mediaController.downloadListedMediaFiles(
                useInternalStorage, requiredPictures, (mediaFileDownload -> shouldDownload(requiredPictures, mediaFileDownload)), targetFolder)
                .subscribe(
                        downloadedFile -> onPictureDownloaded(downloadedFile),
                        throwable -> onDownloadFailed(throwable),
                        () -> onDownloadCompleted()
                );
    }

    public void abortDownload() {
        if (downloadDisposable != null) {
            logger.debug("setUserAbort -- Dispose of disposable: {}", downloadDisposable);
            // Once the subscription is disposed, no further callbacks reach this command, so
            // neither a fetched message nor the listener fires after an abort.
            downloadDisposable.dispose();
            mediaController.abortDownload();
        } else {
            logger.warn("setUserAbort -- nothing to do.");
        }
    }

    private File getOmitFile(File picture) {
        return new File(picture.getAbsolutePath() + ".omit");
    }

    private void createOmitFile(File picture) {
        // The picture is deleted first so that only the marker remains. createNewFile simply
        // returns false if the marker already exists.
        picture.delete();

        final File omitFile = getOmitFile(picture);
        try {
            omitFile.createNewFile();
        } catch (IOException e) {
            // The failure is only logged. Without a marker, the picture is downloaded again on the
            // next run.
            logger.warn("Can't save omit file at " + omitFile);
        }
    }

    @NonNull
    @Override
    protected List<String> readDataFlash(File dataflashFile) throws IOException {
        // This blocks until the storage choice is known.
        boolean useInternalStorage = dataFlashHelper.shouldUseInternalStorage().blockingGet();
        // The descriptor list is flattened into its identifiers and collected, blocking until
        // retrieval finishes.
        return mediaController.retrievePictureDescriptorsToDownload(dataFlashHelper, useInternalStorage)
                .flatMapObservable(Observable::fromIterable)
                .map(MissionPicturesListMessage.PictureDescriptor::getIdentifier).toList().blockingGet();
    }

    private void onPictureDownloaded(MediaFileDownload download) {
        logger.debug("Downloaded picture {}", download.localPath);

        // When keptPictures is null, this test is false, so every picture goes to sendPictureKept.
        if (keptPictures != null && !Conditions.anyMatch(keptPictures, download)) {
            createOmitFile(download.getLocalFile());
        } else {
            sendPictureKept(download.getLocalFile(), download);
        }
    }

    private File getOmitFileFor(MediaFile mediaFile) {
        File folder = new File(missionDir, "data");
        File image = new File(folder, mediaFile.getFileName());
        return getOmitFile(image);
    }

    /**
     * If a line has no ':', indexOf returns -1 and the whole line is kept. Examples: "a:12"
     * becomes "12", while "a:b:12" becomes "b:12".
     */
    private List<String> stripPrefixes(List<String> requiredPictures) {
        // Keeps only the part of each line after the first ':', i.e. the picture number.

        return Observable.fromIterable(requiredPictures)
                .map(s -> s.substring(s.indexOf(":") + 1))
                .toList().blockingGet();

    }

    private void sendPictureKept(File picturePath, MediaFileDownload download) {
        logger.debug("sendSucceededDownloadPicture() - picture {} will be kept", picturePath);
        // Progress is reported with the download's own byte counts alongside the local path.
        getReliableChannel()
                .publishResponse(new PictureFetchedMessage(picturePath, download.downloadedSize, download.totalSize));
    }

    private void onDownloadFailed(Throwable throwable) {
        logger.error("Download failed", throwable);

        // The client gets a fixed message; the actual throwable is only logged.
        sendFailedFetch(new ErrorDescriptor(ErrorDescriptor.ErrorCode.PICTURE_SYNC,
                "Download failed."
        ));
    }

    private void sendFailedFetch(ErrorDescriptor errorDescriptor) {
        logger.debug("sendFailedFetchPictures()");
        getReliableChannel()
                .publishResponse(new MissionPicturesFetchedMessage(false, errorDescriptor));
        // The listener is notified on failure too, so onComplete does not mean success.
        notifyListenerComplete();
    }


    /**
     * Called once the download finishes or fails, whichever ends the command.
     */
    public interface DownloadCompletionListener {
        void onComplete();
    }
}
