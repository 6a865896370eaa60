/*
 * Stops video streaming unless the live preview is on, because the preview uses the stream. A null
 * controller makes this do nothing.
 */
package com.synetec.plugindji.commands;

import com.synetec.libplugins.plugin.command.chain.BaseCommand;
import com.synetec.plugindji.dji.controllers.VideoController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoDisableCommand extends BaseCommand {

    private Logger                    logger = LoggerFactory.getLogger(VideoDisableCommand.class);
    private final VideoController controller;

    public VideoDisableCommand(VideoController controller) {
        this.controller = controller;
    }

    @Override
    public void execute() {
        if (controller != null) {
            if (controller.isLivePreviewEnabled()) {
                // The command returns without stopping anything; DisableLivePreviewCommand has to
                // run first.
                logger.debug("Will not disable video because it is being used by the live preview.");
                return;
            } else {
                controller.disableVideoStreaming();
            }
        }
    }
}
