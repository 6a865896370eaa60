/*
 * Collects id-to-class registrations and applies them to a new reader over a given stream. Each
 * build call creates a separate reader that gets the same registrations.
 */
package com.synetec.coreutils.dataflash;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class DataFlashReaderBuilder {

    private DataFlashReader reader;

    private Map<String, Class> eventTypes = new HashMap<>();

    public DataFlashReaderBuilder() {

    }

    public DataFlashReaderBuilder withEventType(String messageId, Class creator) {
        this.eventTypes.put(messageId, creator);
        return this;
    }

    public DataFlashReader build(InputStream stream) {
        DataFlashReaderImpl reader = new DataFlashReaderImpl(new DataFlashEntryReaderImpl(stream));
        // A registration for a built-in id replaces that parser, but a later format header removes
        // all built-in ids again.
        for (String key : eventTypes.keySet()) {
            reader.registerEventType(key, eventTypes.get(key));
        }
        return reader;
    }
}
