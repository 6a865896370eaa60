package com.synetec.plugindji.commands;

import com.synetec.libplugins.plugin.command.chain.BaseCommand;
import com.synetec.plugindji.dji.controllers.VideoController;

/**
 * Despite the class name, this command only turns off the live preview.
 */
public class VideoStartCommand extends BaseCommand {

    private final VideoController controller;

    public VideoStartCommand(VideoController controller) {
        this.controller = controller;
    }

    @Override
    public void execute() {
        controller.disableLivePreview();
    }
}
