/*
 * Round-trips a text log through the writer and reader made by their builders. writeLog writes
 * seven records with a fixed time source, and the writer puts a block of format records and
 * parameter records ahead of them. The reader yields all messages as one list or the messages of
 * one type, with a new reader over the same bytes for each query. Further tests cover a format
 * added after opening, an input that fails partway, and InvalidEntryFinder, which pairs an entry
 * reader with FormatValidator to flag malformed or undeclared lines.
 */
package com.synetec.coreutils.dataflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.synetec.coreutils.dataflash.events.CamMessage;
import com.synetec.coreutils.dataflash.events.CommaSeparatedDataFlashEvent;
import com.synetec.coreutils.dataflash.events.DataFlashMessage;
import com.synetec.coreutils.dataflash.events.FlyingStateDataFlashMessage;
import com.synetec.coreutils.dataflash.events.GimbalMessage;
import com.synetec.coreutils.dataflash.events.GpsMessage;
import com.synetec.coreutils.dataflash.events.MipMessage;
import com.synetec.coreutils.dataflash.events.ParmMessage;
import com.synetec.coreutils.dataflash.events.StorageLocationMessage;
import com.synetec.coreutils.dataflash.events.StorageMessage;
import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.DroneStorage;
import com.synetec.datastructs.ErrorDescriptor;
import com.synetec.datastructs.Position;
import com.synetec.datastructs.states.FlyingStateType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

public class DataFlashLogTest {

    private static byte[] writeLog() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Every record takes its timestamp from this supplier, which is why the GPS, storage and
        // storage-location records all read back the same string.
        DataFlashWriter writer = new DataFlashWriterBuilder().withTimeSource(() -> "1700000000000").open(out);
        // The fourth value is not expected back: the GPS check on the read side compares against a
        // Position built from the first three only.
        Position position = new Position(47.5, 8.25, 120.0, 400.0);
        Attitude attitude = new Attitude(10.0, -90.0, 0.5, true, false, true);
        writer.write(new GpsMessage(position));
        writer.write(new GimbalMessage(attitude));
        writer.write(new CamMessage("IMG_0001", 1700000000123L, position, attitude, true));
        writer.write(new MipMessage("GRID", 12.5));
        writer.write(new FlyingStateDataFlashMessage(FlyingStateType.IN_WAYPOINT_MISSION));
        writer.write(new StorageMessage(new DroneStorage(DroneStorage.Availability.ERROR, 5000,
                new ErrorDescriptor(ErrorDescriptor.ErrorCode.STORAGE, "card slow"))));
        writer.write(new StorageLocationMessage("SDCARD"));
        writer.close();
        return out.toByteArray();
    }

    private static DataFlashReader reader(byte[] log) {
        return new DataFlashReaderBuilder().build(new ByteArrayInputStream(log));
    }

    @Test
    public void recordsSurviveTheRoundTrip() throws Exception {
        byte[] log = writeLog();

        List<DataFlashMessage> all = reader(log).readEvents().toList().blockingGet();
        assertEquals(16 + 2 + 7, all.size()); // FMT block, two PARMs, the records
        // Index 16 is the first message after the 16 format records, the FORMAT_VERSION parameter.
        ParmMessage version = (ParmMessage) all.get(16);
        assertEquals("FORMAT_VERSION", version.getKey());
        assertEquals("3", version.getValue());

        // blockingSingle also fails if the type appears more or fewer times than once, so each
        // check pins the count to one.
        GpsMessage gps = reader(log).readEventsOfType(GpsMessage.class).blockingSingle();
        assertEquals("1700000000000", gps.getTimestamp());
        assertEquals(new Position(47.5, 8.25, 120.0), gps.getPosition());

        GimbalMessage gimbal = reader(log).readEventsOfType(GimbalMessage.class).blockingSingle();
        assertEquals(new Attitude(10.0, -90.0, 0.5, true, false, true), gimbal.getAttitude());

        CamMessage cam = reader(log).readEventsOfType(CamMessage.class).blockingSingle();
        assertEquals("IMG_0001", cam.getImageId());
        assertEquals(1700000000123L, cam.getPhotoTime());
        assertEquals(120.0, cam.getPosition().getAltitude(), 0);
        assertTrue(cam.isCallback());

        assertEquals(12.5, reader(log).readEventsOfType(MipMessage.class).blockingSingle().getRejectionRadius(), 0);
        assertEquals(FlyingStateType.IN_WAYPOINT_MISSION,
                reader(log).readEventsOfType(FlyingStateDataFlashMessage.class).blockingSingle().getState());
        StorageMessage storage = reader(log).readEventsOfType(StorageMessage.class).blockingSingle();
        assertEquals("1700000000000", storage.getTimestamp());
        assertEquals("1700000000000",
                reader(log).readEventsOfType(StorageLocationMessage.class).blockingSingle().getTimestamp());
    }

    @Test
    public void everyFormatNamesOneColumnPerField() throws Exception {
        for (DataFlashMessage m : reader(writeLog()).readEvents().toList().blockingGet()) {
            // Format records carry a type string with one character per field followed by the
            // field names, so the type string's length must equal the name count; a failure
            // reports the format id.
            if (m instanceof DataFlashReaderImpl.ParsedFormatRecord) {
                String[] values = m.getFormat().getValues();
                assertEquals(m.getFormat().getId(), values[0].length(), values.length - 1);
            }
        }
    }

    @Test
    public void aFormatAddedAfterOpenIsDeclaredBeforeItsRecords() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataFlashWriterBuilder builder = new DataFlashWriterBuilder();
        DataFlashWriter writer = builder.open(out);
        // Added to the builder after open has returned; the expected text shows the writer still
        // emits the FMT line for SONR, with id 17, immediately before the first SONR record.
        builder.addFormat(new MultiValueEntry("SONR", "qf, TimeC, Range"));
        writer.write(new CommaSeparatedDataFlashEvent("SONR", new String[]{"1700000000001", "4.5"}));
        writer.close();
        assertTrue(out.toString("UTF-8").contains("FMT, 17, 15, SONR, qf, TimeC, Range\nSONR, 1700000000001, 4.5\n"));
    }

    @Test
    public void aReadErrorPartwayFailsTheStream() throws Exception {
        ByteArrayInputStream head = new ByteArrayInputStream(writeLog(), 0, 300);
        // Serves the first 300 bytes of a valid log and then throws; available always answers 1,
        // so the data can end only through the exception.
        InputStream cut = new InputStream() {
            @Override
            public int read() throws IOException {
                if (head.available() == 0) {
                    throw new IOException("link lost");
                }
                return head.read();
            }

            @Override
            public int available() {
                return 1;
            }
        };
        // The IOException must surface as the stream's error rather than as a normal completion
        // after the records parsed so far.
        new DataFlashReaderBuilder().build(cut).readEvents().test().assertError(IOException.class);
    }

    @Test
    public void validationFlagsOnlyTheMalformedLine() throws Exception {
        // A MIP line with a non-numeric value where the written MIP record carries 12.5, appended
        // after a complete valid log.
        String log = new String(writeLog(), StandardCharsets.UTF_8) + "MIP, 1700000000001, GRID, wide\n";
        InvalidEntryFinder finder = new InvalidEntryFinder(
                new DataFlashEntryReaderImpl(new ByteArrayInputStream(log.getBytes(StandardCharsets.UTF_8))),
                new FormatValidator());

        List<InvalidEntryFinder.InvalidEntry> invalid = finder.findInvalidEntries().toList().blockingGet();
        // Only the appended line is flagged, so every line the writer produced, format and
        // parameter lines included, passes validation.
        assertEquals(1, invalid.size());
        assertEquals("MIP", invalid.get(0).getId());
        // One value against a format with two columns fails.
        assertFalse(new FormatValidator().validateLine("qB, TimeC, Val", "1700000000000"));
    }

    @Test
    public void validationFlagsALineWithNoFormat() {
        InvalidEntryFinder finder = new InvalidEntryFinder(new DataFlashEntryReaderImpl(
                new ByteArrayInputStream("SONR, 1700000000001, 4.5\n".getBytes(StandardCharsets.UTF_8))),
                new FormatValidator());
        // SONR never got a format record in this input, so its line is flagged; blockingSingle
        // requires exactly one such entry.
        assertEquals("SONR", finder.findInvalidEntries().blockingSingle().getId());
    }
}
