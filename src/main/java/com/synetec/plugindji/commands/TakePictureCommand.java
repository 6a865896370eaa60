/*
 * Takes a photo with the aircraft's camera. When a VideoController is present, it also grabs a
 * frame from the video feed tagged with the sink's current position and attitude. A successful
 * shot is only logged; a failure is answered on the reliable channel with a PictureTakenMessage
 * carrying the mapped error.
 */
package com.synetec.plugindji.commands;

import com.synetec.datastructs.ErrorDescriptor;
import com.synetec.libplugins.plugin.command.chain.BaseCommand;
import com.synetec.libplugins.protocol.message.response.PictureTakenMessage;
import com.synetec.plugindji.PluginDji;
import com.synetec.plugindji.dji.controllers.CameraController;
import com.synetec.plugindji.dji.controllers.VideoController;
import com.synetec.plugindji.dji.wrapper.ErrorDescriptorMapper;

import dji.sdk.base.BaseProduct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TakePictureCommand extends BaseCommand {

    private static final Logger LOGGER = LoggerFactory.getLogger(TakePictureCommand.class);

    private final PluginDji missionSink;
    private final VideoController controller;
    private final CameraController cameraWrapper;

    public TakePictureCommand(PluginDji missionSink, VideoController controller, BaseProduct aircraft) {
        this.missionSink = missionSink;
        this.controller = controller;
        // The CameraController is built from the product's camera at construction, so the camera
        // is looked up once per command.
        this.cameraWrapper = new CameraController(aircraft.getCamera());
    }

    private void onPictureTaken() {
        LOGGER.info("Take picture completed.");
    }

    @Override
    public void execute() {
        if (controller != null) {
            // The frame grab is not part of the Rx chain: it runs first, regardless of whether the
            // camera shot later succeeds.
            controller.grabFrame(
                    missionSink.getPosition(),
                    missionSink.getAttitude(),
                    getReliableChannel()
            );
        }
        // The camera's last system state is passed on, so the switch to photo mode is skipped
        // when the camera is in it already.
        cameraWrapper.takePicture(missionSink.getCameraSystemState())
                .subscribe(() -> { onPictureTaken(); }, (Throwable error) -> onPictureError(error));
    }

    private void onPictureError(final Throwable error) {
        LOGGER.error("Take picture error.", error);
        final ErrorDescriptor descriptor = ErrorDescriptorMapper.fromThrowable(error);
        getReliableChannel().publishResponse(new PictureTakenMessage(descriptor));
    }
}
