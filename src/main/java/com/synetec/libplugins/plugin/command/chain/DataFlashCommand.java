/*
 * Reads dataflash.log inside a mission directory, collects the image id of each CAM message and
 * hands the list to a subclass through onLinesLoaded. The path is fixed in the constructor;
 * execute reads synchronously, blocking on blockingGet until the whole list is built.
 */
package com.synetec.libplugins.plugin.command.chain;

import androidx.annotation.NonNull;

import com.synetec.coreutils.dataflash.DataFlashReader;
import com.synetec.coreutils.dataflash.DataFlashReaderBuilder;
import com.synetec.coreutils.dataflash.events.CamMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DataFlashCommand extends BaseCommand {

    private static final Logger logger = LoggerFactory.getLogger(DataFlashCommand.class);

    protected File missionDir;
    protected File dataFlashFile;

    public DataFlashCommand(File missionDir) {
        this.missionDir = missionDir;
        // Only the path is resolved here; whether the file exists is not checked until execute.
        this.dataFlashFile = new File(this.missionDir, "dataflash.log");
        logger.trace("Open data flash file: " + this.dataFlashFile + " for mission dir: " + this
                .missionDir);
    }

    @Override
    public void execute() {
        try {
            List<String> valid = readDataFlash(this.dataFlashFile);
            // Copied into an ArrayList because onLinesLoaded takes that concrete type; a log
            // without CAM messages yields an empty list.
            onLinesLoaded(new ArrayList<>(valid));
        } catch (IOException e) {
            // A missing or unreadable file ends here, so the subclass receives no call at all
            // rather than an empty list.
            logger.error("Cannot read dataflash.log", e);
        }
    }

    @NonNull
    protected List<String> readDataFlash(File dataFlashFile) throws IOException {

        List<String> valid;
        try (DataFlashReader reader = new DataFlashReaderBuilder()
                .build(new FileInputStream(dataFlashFile))) {
            // image ids of all CAM messages, collected into one list
            List<String> camMessages =
                    reader.readEventsOfType(CamMessage.class)
                            .map(CamMessage::getImageId)
                            .toList()
                            .blockingGet();
            logger.trace("#valid CAM lines: " + camMessages.size());
            valid = camMessages;
        }
        return valid;
    }

    protected abstract void onLinesLoaded(ArrayList<String> lines);
}
