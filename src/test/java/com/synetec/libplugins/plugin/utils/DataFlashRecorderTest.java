/*
 * Records a short mission through DataFlashRecorder into a temporary directory and reads the
 * resulting file back with DataFlashReader. The recorder turns incoming commands and messages into
 * records written by tasks on its executor. Each test makes sure those tasks have run, or are
 * flushed by stopRecording, before the file is read.
 */
package com.synetec.libplugins.plugin.utils;

import static org.junit.Assert.assertEquals;

import com.synetec.coreutils.dataflash.events.CamMessage;
import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.MissionMode;
import com.synetec.datastructs.Position;
import com.synetec.datastructs.Velocity;
import com.synetec.libplugins.protocol.command.TakePictureCommand;
import com.synetec.libplugins.protocol.message.dronestate.AttitudeMessage;
import com.synetec.libplugins.protocol.message.dronestate.VelocityMessage;
import com.synetec.libplugins.protocol.message.response.MissionPicturesListMessage.PictureDescriptor;
import com.synetec.libplugins.protocol.message.response.PictureTakenMessage;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DataFlashRecorderTest {

    @Test
    public void recordedMissionReadsBackAsPictureDescriptors() throws Exception {
        File missionDir = Files.createTempDirectory("mission").toFile();
        DataFlashRecorder recorder = new DataFlashRecorder(MissionMode.FREE_FLIGHT, null, missionDir);
        recorder.startMissionRecording();
        // a take-picture command before any position or attitude is recorded at zero
        recorder.onMessage(new TakePictureCommand());
        Position position = new Position(47.5, 8.25, 120.0);
        Attitude attitude = new Attitude(10.0, -5.0, 0.5);
        recorder.onMessage(new VelocityMessage(new Velocity(1f, 0f, 0f)));
        recorder.onMessage(new AttitudeMessage(attitude));
        recorder.onMessage(new PictureTakenMessage("IMG_0001", position, attitude, 1700000000123L));
        // Queues a task behind the messages' work and waits up to 5 s for it to run, so the
        // records ahead of it on the executor are handled before recording stops.
        CountDownLatch written = new CountDownLatch(1);
        recorder.getExecutor().execute(written::countDown);
        written.await(5, TimeUnit.SECONDS);
        recorder.stopRecording();

        DataFlashReader reader = new DataFlashReader(new File(missionDir, DataFlashReader.DATA_FLASH_FILE_NAME));
        CamMessage command = reader.readRecords().ofType(CamMessage.class).blockingFirst();
        // The first CAM record is the command's, written before any position arrived, so its
        // position is all zeros.
        assertEquals(new Position(0.0, 0.0, 0.0), command.getPosition());
        List<PictureDescriptor> pictures = reader.readPictureDescriptors().blockingGet();
        // Only the picture-taken message yields a descriptor, not the command, and the descriptor
        // keeps the message's image id and position.
        assertEquals(1, pictures.size());
        assertEquals("IMG_0001", pictures.get(0).getImageId());
        assertEquals(position, pictures.get(0).getPosition());
    }

    @Test
    public void recordsStillQueuedWhenRecordingStopsAreWritten() throws Exception {
        File missionDir = Files.createTempDirectory("mission").toFile();
        DataFlashRecorder recorder = new DataFlashRecorder(MissionMode.FREE_FLIGHT, null, missionDir);
        recorder.startMissionRecording();
        // Occupies the executor for 200 ms, so the picture record is still queued when
        // stopRecording runs right after.
        recorder.getExecutor().execute(() -> {
            try {
                Thread.sleep(200); // a slow write ahead of the picture
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        recorder.onMessage(new PictureTakenMessage("IMG_0001", new Position(47.5, 8.25, 120.0), new Attitude(0.0, -90.0, 0.0), 1L));
        recorder.stopRecording();

        DataFlashReader reader = new DataFlashReader(new File(missionDir, DataFlashReader.DATA_FLASH_FILE_NAME));
        // The queued record must still reach the file: exactly one CAM record is read back.
        assertEquals(1L, (long) reader.readRecords().ofType(CamMessage.class).count().blockingGet());
    }
}
