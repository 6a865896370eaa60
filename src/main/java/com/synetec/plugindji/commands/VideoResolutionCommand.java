/*
 * Registers a listener that publishes each reported resolution to the client, then enables video
 * streaming.
 */
package com.synetec.plugindji.commands;

import com.synetec.libplugins.plugin.command.chain.BaseCommand;
import com.synetec.libplugins.protocol.message.response.VideoParametersMessage;
import com.synetec.plugindji.dji.controllers.VideoController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for sending video resolution to the client
 */

public class VideoResolutionCommand extends BaseCommand {

    private static final Logger logger = LoggerFactory.getLogger(VideoResolutionCommand.class);
    private final VideoController controller;


    public VideoResolutionCommand(VideoController controller) {
        this.controller = controller;
    }

    private VideoController.VideoResolutionChangedListener createResolutionListener() {
        // Each report publishes one message; for example, a 1280 x 720 report sends
        // VideoParametersMessage(1280, 720).
        return (width, height) -> {
            logger.trace("Sending video resolution ( {} x {} ) to client.", width, height);
            getReliableChannel().publishResponse(new VideoParametersMessage(width, height));
        };
    }

    @Override
    public void execute() {
        // With a null controller, nothing is registered and no resolution is ever sent.
        if (controller != null) {
            // Registering before streaming starts means a resolution reported as soon as streaming
            // begins already has a listener.
            controller.registerReadyForSurfaceListener(createResolutionListener());
            controller.enableVideoStreaming();
        }
    }
}
