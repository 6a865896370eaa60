/*
 * Starts the live preview on the controller, passing it the given file.
 */
package com.synetec.plugindji.commands;

import com.synetec.libplugins.plugin.command.chain.BaseCommand;
import com.synetec.plugindji.dji.controllers.VideoController;

import java.io.File;

public class VideoRecordingCommand extends BaseCommand {
    private final File                file;
    private final VideoController controller;

    public VideoRecordingCommand(VideoController controller, File file) {
        this.file = file;
        this.controller = controller;
    }

    @Override
    public void execute() {
        // While the preview is enabled, VideoDisableCommand will not stop streaming.
        controller.enableLivePreview(file);
    }
}
