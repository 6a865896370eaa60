/*
 * Switches off the live preview on the given video controller.
 */
package com.synetec.plugindji.commands;

import com.synetec.libplugins.plugin.command.chain.BaseCommand;
import com.synetec.plugindji.dji.controllers.VideoController;

/**
 * Turns off the live preview.
 */
public class DisableLivePreviewCommand extends BaseCommand {

    private final VideoController controller;

    public DisableLivePreviewCommand(VideoController controller) {
        this.controller = controller;
    }

    @Override
    public void execute() {
        // VideoDisableCommand refuses to stop streaming while the preview is enabled, so this must
        // run first for a later video disable to take effect.
        controller.disableLivePreview();
    }
}
