/*
 * Passes an Android Surface to the VideoController; when the controller is null, the command only
 * writes the trace log.
 */
package com.synetec.plugindji.commands;

import android.view.Surface;

import com.synetec.libplugins.plugin.command.chain.BaseCommand;
import com.synetec.plugindji.dji.controllers.VideoController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetSurfaceCommand extends BaseCommand {

    private static final Logger LOGGER = LoggerFactory.getLogger(SetSurfaceCommand.class);

    private final VideoController controller;
    private final Surface surface;

    public SetSurfaceCommand(VideoController controller, Surface surface) {
        this.controller = controller;
        this.surface = surface;
    }

    @Override
    public void execute() {
        LOGGER.trace("execute() with surface " + surface);
        // Only the controller is checked, so a null surface is still passed on.
        if (null != controller) {
            controller.setSurface(surface);
        }
    }
}
