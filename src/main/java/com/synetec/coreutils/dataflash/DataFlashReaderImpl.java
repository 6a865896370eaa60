/*
 * Turns the entry stream into messages. Format lines become ParsedFormatRecord. Other lines are
 * parsed by the MessageParser registered for their id, or fall back to a generic comma-separated
 * event. The parser map changes while a log is read: a FMT header with the standard format text
 * removes every built-in id and installs the first camera parser, and a PARM FORMAT_VERSION of 2
 * installs the second camera parser. Since registerEventType can also change the map, every access
 * to creators is synchronized on it.
 */
package com.synetec.coreutils.dataflash;

import com.synetec.coreutils.dataflash.events.AttitudeDataFlashMessage;
import com.synetec.coreutils.dataflash.events.BatteryDataFlashMessage;
import com.synetec.coreutils.dataflash.events.CamMessage;
import com.synetec.coreutils.dataflash.events.CommaSeparatedDataFlashEvent;
import com.synetec.coreutils.dataflash.events.DataFlashMessage;
import com.synetec.coreutils.dataflash.events.FlyingStateDataFlashMessage;
import com.synetec.coreutils.dataflash.events.GimbalMessage;
import com.synetec.coreutils.dataflash.events.GpsMessage;
import com.synetec.coreutils.dataflash.events.MessageParser;
import com.synetec.coreutils.dataflash.events.MipMessage;
import com.synetec.coreutils.dataflash.events.ParmMessage;
import com.synetec.coreutils.dataflash.events.SatMessage;
import com.synetec.coreutils.dataflash.events.SdcMessage;
import com.synetec.coreutils.dataflash.events.StorageLocationMessage;
import com.synetec.coreutils.dataflash.events.StorageMessage;
import com.synetec.coreutils.dataflash.events.TextMessage;
import com.synetec.coreutils.dataflash.events.VelocityDataFlashMessage;
import com.synetec.coreutils.dataflash.events.WaypointMessage;
import com.synetec.coreutils.dataflash.camera.CamRecordParserV1;
import com.synetec.coreutils.dataflash.camera.CamRecordParserV2;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.reactivestreams.Publisher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DataFlashReaderImpl implements DataFlashReader {

    private static final Logger LOG = LoggerFactory.getLogger(DataFlashReaderImpl.class);

    /**
     * Active parsers by message id; every read and write holds this map's monitor.
     */
    private final Map<String, MessageParser> creators;
    /**
     * Default parsers, copied into creators at construction and later used as the list of ids
     * applyAndroidOverrides removes.
     */
    private final Map<String, MessageParser> builtinCreators;
    private DataFlashEntryReader entryReader;


    DataFlashReaderImpl(DataFlashEntryReader entryReader) {
        this.entryReader = entryReader;

        builtinCreators = new HashMap<>();
        builtinCreators.put(ParmMessage.TYPE, ParmMessage.DFCREATOR);
        builtinCreators.put(GpsMessage.TYPE, GpsMessage.DFCREATOR);
        builtinCreators.put(AttitudeDataFlashMessage.TYPE, AttitudeDataFlashMessage.DFCREATOR);
        builtinCreators.put(BatteryDataFlashMessage.TYPE, BatteryDataFlashMessage.DFCREATOR);
        builtinCreators.put(FlyingStateDataFlashMessage.TYPE, FlyingStateDataFlashMessage.DFCREATOR);
        builtinCreators.put(GimbalMessage.TYPE, GimbalMessage.DFCREATOR);
        builtinCreators.put(TextMessage.TYPE, TextMessage.DFCREATOR);
        builtinCreators.put(MipMessage.TYPE, MipMessage.DFCREATOR);
        builtinCreators.put(SatMessage.TYPE, SatMessage.DFCREATOR);
        builtinCreators.put(SdcMessage.TYPE, SdcMessage.DFCREATOR);
        builtinCreators.put(VelocityDataFlashMessage.TYPE, VelocityDataFlashMessage.DFCREATOR);
        builtinCreators.put(WaypointMessage.TYPE, WaypointMessage.DFCREATOR);
        builtinCreators.put(CamMessage.TYPE, CamMessage.DFCREATOR);
        builtinCreators.put(StorageMessage.TYPE, StorageMessage.DFCREATOR);
        builtinCreators.put(StorageLocationMessage.TYPE, StorageLocationMessage.DFCREATOR);

        creators = new HashMap<>();
        copyBuiltinCreators();
    }

    // Used when the log declares FORMAT_VERSION 2
    private void overrideCameraCreator() {
        synchronized (creators) {
            builtinCreators.remove(CamMessage.TYPE);
            creators.put(CamRecordParserV2.ID, CamRecordParserV2.DFCREATOR);
        }
    }

    private void copyBuiltinCreators() {
        synchronized (creators) {
            creators.putAll(builtinCreators);
        }
    }

    @Override
    public void registerEventType(String messageId, Class creator) {
        try {
            // Reflection reads a public static DFCREATOR field, since get(null) has no instance. A
            // missing field is logged and leaves the map unchanged; a field of another type throws
            // ClassCastException to the caller.
            Field dfcreator = creator.getField("DFCREATOR");
            MessageParser parser = (MessageParser) dfcreator.get(null);
            synchronized (creators) {
                creators.put(messageId, parser);
            }
        } catch (IllegalAccessException | NoSuchFieldException e) {
            LOG.error("Cannot register custom event which does not implement DFCREATOR", e);
        }
    }

    @Override
    public Flowable<DataFlashMessage> readEvents() {
        // concatMap keeps input order and runs toRecord as each entry arrives, so parser changes
        // triggered by one line apply to the lines after it.
        return entryReader.readEntries()
                .concatMap(entry -> toRecord(entry));
    }

    @Override
    public void close() throws IOException {
        entryReader.close();
    }

    @Override
    public <T extends DataFlashMessage> Flowable<T> readEventsOfType(@io.reactivex.annotations.NonNull Class<T> clazz) {
        // Exact class comparison excludes subclasses of clazz; the filter is what makes the
        // unchecked cast in PassThroughFunction hold.
        return readEvents()
                .filter(record -> record.getClass() == clazz)
                .map(PassThroughFunction.INSTANCE);
    }

    /**
     * The else branch casts to SimpleEntry because the entry reader produces only these two entry
     * types. A DataFlashException thrown here fails the whole stream.
     */
    private Publisher<? extends DataFlashMessage> toRecord(DataFlashEntry entry) throws DataFlashException {
        if (entry instanceof MultiValueEntry) {
            ParsedFormatRecord formatRecord = new ParsedFormatRecord((MultiValueEntry) entry);
            // The header record itself is emitted unchanged; the overrides affect only later
            // lines.
            if (isFormatHeader(formatRecord)) {
                applyAndroidOverrides();
            }
            return Flowable.just(formatRecord);
        } else {
            SimpleEntry simpleEntry = (SimpleEntry) entry;
            DataFlashMessage dfEvent = createRecord(simpleEntry.getId(), splitFields(simpleEntry));
            // The version check runs after the PARM line was parsed, so the new camera parser
            // serves only later lines.
            if (isFormatVersionParm(dfEvent)) {
                overrideCameraCreator();
            }
            return Flowable.just(dfEvent);
        }
    }

    private boolean isFormatHeader(ParsedFormatRecord formatRecord) {
        // Both the id and the full value must match character for character, including the spaces
        // after the commas.
        return formatRecord.getFormat().getId().equals("FMT")
                && formatRecord.getFormat().getValue().equals("BBnNZ, Type, Format");
    }

    private boolean isFormatVersionParm(DataFlashMessage dfEvent) {
        if (ParmMessage.TYPE.equals(dfEvent.getFormat().getId())) {
            // The cast assumes the parser registered for ParmMessage.TYPE yields a ParmMessage.
            ParmMessage parm = (ParmMessage) dfEvent;
            return "FORMAT_VERSION".equals(parm.getKey()) && "2".equals(parm.getValue());
        }
        return false;
    }

    // Drops the built-in parsers and keeps only the first camera record parser
    private void applyAndroidOverrides() {
        synchronized (creators) {
            // Removal goes by id, so a custom parser registered under a built-in id is removed
            // too.
            for (String key : builtinCreators.keySet()) {
                creators.remove(key);
            }
            creators.put(CamRecordParserV1.ID, CamRecordParserV1.DFCREATOR);
        }
    }

    private String[] splitFields(SimpleEntry entry) {
        // Splits on a comma plus any whitespace, dropping trailing empty fields: "1, 2,3," gives
        // ["1", "2", "3"].
        Pattern pattern = Pattern.compile("\\,\\s*");
        return pattern.split(entry.getValue());
    }

    private DataFlashMessage createRecord(String id, String[] fields) throws DataFlashException {
        try {
            synchronized (creators) {
                // An id with no parser becomes a generic comma-separated event rather than an
                // error.
                if (creators.containsKey(id)) {
                    return creators.get(id).parse(fields);
                } else {
                    return CommaSeparatedDataFlashEvent.Companion.create(id, fields);
                }
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            throw new DataFlashException(e);
        }
    }


    /**
     * Carries a format line through the message stream. encode returns null, so this record cannot
     * be written back.
     */
    static class ParsedFormatRecord extends DataFlashMessage {

        private final MultiValueEntry entry;

        ParsedFormatRecord(MultiValueEntry entry) {
            this.entry = entry;
        }

        @Override
        public MultiValueEntry getFormat() {
            return entry;
        }

        @Override
        public Observable<String> encode(TimeSource timeSource) {
            return null;
        }
    }
}
