/*
 * Logs a key and value pair as a PARM line after the timestamp, and rebuilds it from such a line
 * with both kept as text.
 */
package com.synetec.coreutils.dataflash.events;

import com.synetec.coreutils.dataflash.MultiValueEntry;
import com.synetec.coreutils.dataflash.TimeSource;

import io.reactivex.Observable;

public class ParmMessage extends DataFlashMessage {

    public static final String TYPE = "PARM";
    /**
     * Entries 1 and 2 are used as they are, with no parsing, so the value keeps whatever text was
     * logged.
     */
    public static final MessageParser<ParmMessage> DFCREATOR = entries -> (ParmMessage) new ParmMessage(entries[1], entries[2]).withTimestamp(entries[0]);

    private String key;
    private String value;

    public ParmMessage(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public static MultiValueEntry defineFormat() {
        return new MultiValueEntry(TYPE, "qNZ, TimeC, Key, Value");
    }

    @Override
    public MultiValueEntry getFormat() {
        return ParmMessage.defineFormat();
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public Observable<String> encode(TimeSource timeSource) {
        // Neither key nor value may be null, since Observable.just rejects null items.
        return Observable.just(timeSource.getTimestamp(), key, value)
                .map(s -> String.valueOf(s));
    }
}
