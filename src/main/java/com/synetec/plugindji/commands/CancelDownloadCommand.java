/*
 * Cancels a picture download when the connected product has a media manager. It prefers the
 * PictureDownloadCommand it was given and asks it to abort; otherwise it drives the camera's media
 * manager itself. Without a media manager it only logs a warning.
 */
package com.synetec.plugindji.commands;

import com.synetec.libplugins.plugin.command.chain.BaseCommand;
import com.synetec.plugindji.connection.ConnectionManager;
import com.synetec.plugindji.rxcontrol.MediaRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CancelDownloadCommand extends BaseCommand {

    private static final Logger LOGGER = LoggerFactory.getLogger(CancelDownloadCommand.class);

    private final ConnectionManager productHolder;
    private final PictureDownloadCommand downloadCallback;

    public CancelDownloadCommand(ConnectionManager productHolder, PictureDownloadCommand downloadCallback) {
        this.productHolder = productHolder;
        this.downloadCallback = downloadCallback;
    }

    private void cancelDownload() {
        // A null callback is allowed and selects the direct media-manager path.
        if (downloadCallback != null) {
            downloadCallback.abortDownload();
        } else {
            // Without a download command, leave the camera's media download mode directly.
            new MediaRepository(productHolder.getConnectedProduct().getCamera().getMediaManager())
                    .exitMediaDownloading()
                    .subscribe(() -> LOGGER.info("Cancel picture download."), error -> {
                        // Errors from leaving download mode are only logged, not reported to the
                        // caller.
                        LOGGER.error("Cancel picture download error.", error);
                    });
        }
    }

    @Override
    public void execute() {
        // Checked first because cancelDownload reaches the media manager through the connected
        // product's camera without testing for null.
        if (productHolder.hasMediaManager()) {
            cancelDownload();
        } else {
            LOGGER.warn("DJI media manager is null.");
        }
    }
}
