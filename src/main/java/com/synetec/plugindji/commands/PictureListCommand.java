/*
 * Reads dataflash.log in the data folder, asks the media controller for descriptors of the
 * pictures to download, and publishes them as a MissionPicturesListMessage. The helper is given a
 * scheduler built on the supplied executor, and results are observed on the io scheduler. Any
 * failure publishes an empty list with a PICTURE_SYNC error carrying a localized message. This
 * covers opening the log, the blocking storage choice, or the Rx chain.
 */
package com.synetec.plugindji.commands;

import android.content.Context;

import com.synetec.datastructs.ErrorDescriptor;
import com.synetec.libplugins.plugin.command.chain.BaseCommand;
import com.synetec.libplugins.protocol.message.response.MissionPicturesListMessage;
import com.synetec.plugindji.R;
import com.synetec.plugindji.dataflash.DJIDataFlashHelper;
import com.synetec.plugindji.dji.controllers.MediaController;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PictureListCommand extends BaseCommand {

    private static final Logger    logger = LoggerFactory.getLogger(PictureListCommand.class);

    private final String          failureMessage;
    private final File            dataFolder;
    private final MediaController mediaController;


    private final Executor executor;

    public PictureListCommand(Context context,
                              final File dataFolder,
                              final MediaController mediaController,
                              final Executor executor) {
        // The message text is resolved at construction, so the Context itself is not kept.
        this.failureMessage = context.getString(R.string.failure_trying_to_retrieve_image_list);
        this.dataFolder = dataFolder;
        this.mediaController = mediaController;
        this.executor = executor;
    }


    /**
     * Picture ids in the dataflash read "file:index": the index becomes the descriptor's
     * identifier, and descriptors are ordered by the part of it before any ':'.
     */
    private DJIDataFlashHelper createLogParser() throws FileNotFoundException {
        final DJIDataFlashHelper logParser = new DJIDataFlashHelper(new File(dataFolder, "dataflash.log"));
        logParser.setIdentityFunction(l -> l.split(":")[0]);
        // For "IMG_0001.JPG:12", the identity is "IMG_0001.JPG" and the identifier is "12".
        // Applied to a line without ':', split returns one element and index 1 throws
        // ArrayIndexOutOfBoundsException.
        logParser.setIdentifierFunction(l -> l.split(":")[1]);
        return logParser;
    }

    private void sendErrorResponse() {
        final ErrorDescriptor errorDescriptor = new ErrorDescriptor(ErrorDescriptor.ErrorCode.PICTURE_SYNC, failureMessage);
        sendPictureList(new ArrayList<>(), errorDescriptor);
    }

    @Override
    public void execute() {
        try {
            final DJIDataFlashHelper logParser = createLogParser();
            // This is set before any helper call below so those calls can use the supplied
            // executor.
            logParser.setScheduler(Schedulers.from(executor));
            // This blocks the calling thread; a RuntimeException thrown here lands in the catch
            // below.
            final boolean useInternalStorage = logParser.shouldUseInternalStorage().blockingGet();
            // Callbacks run on the io scheduler, so publishResponse happens off the calling
            // thread.
            mediaController.retrievePictureDescriptorsToDownload(logParser, useInternalStorage)
                    .observeOn(Schedulers.io())
                    .subscribe(pictureDescriptors ->
                            sendPictureList(pictureDescriptors, new ErrorDescriptor()),
                            throwable -> {
                                logger.error("Error in rx sub", throwable);
                                sendErrorResponse();
                            }
                    );

        } catch (IOException | RuntimeException e) {
            // The log file is missing or cannot be read, or the blocking storage choice failed.
            // This is handled in the same way as an error in the Rx chain.
            logger.error("Cannot read file: dataflash.log", e);
            sendErrorResponse();
        }
    }

    private void sendPictureList(List<MissionPicturesListMessage.PictureDescriptor> pictures, ErrorDescriptor errorDescriptor) {
        // The loop only logs; the list is sent unchanged.
        for (MissionPicturesListMessage.PictureDescriptor dt : pictures) {
            logger.debug("picture to send {}", dt);
        }

        // On success the error descriptor is empty; on failure the list is empty and the
        // descriptor carries the error.
        getReliableChannel()
                .publishResponse(new MissionPicturesListMessage(pictures, errorDescriptor));
    }
}
