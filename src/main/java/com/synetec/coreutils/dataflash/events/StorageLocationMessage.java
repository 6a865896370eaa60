/*
 * Logs a storage location as an STLO line after the timestamp, and rebuilds it from such a line.
 */
package com.synetec.coreutils.dataflash.events;

import com.synetec.coreutils.dataflash.MultiValueEntry;
import com.synetec.coreutils.dataflash.TimeSource;

import io.reactivex.Observable;

public class StorageLocationMessage extends DataFlashMessage {

    public static final String TYPE = "STLO";
    /**
     * Entry 0 is the timestamp and entry 1 the location.
     */
    public static final MessageParser<StorageLocationMessage> DFCREATOR = entries -> (StorageLocationMessage) new StorageLocationMessage(entries[1]).withTimestamp(entries[0]);
    private final String location;

    public StorageLocationMessage(String location) {
        this.location = location;
    }

    public static MultiValueEntry defineFormat() {
        return new MultiValueEntry(TYPE, "qZ, TimeC, StorageLocation");
    }

    @Override
    public MultiValueEntry getFormat() {
        return StorageLocationMessage.defineFormat();
    }

    public String getLocation() {
        return location;
    }

    @Override
    public Observable<String> encode(TimeSource timeSource) {
        // The location is written unchanged and must not be null, since Observable.just in RxJava
        // 2 rejects null items.
        return Observable.just(timeSource.getTimestamp(), location)
                .map(s -> String.valueOf(s));
    }
}
