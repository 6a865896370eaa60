package com.synetec.coreutils.dataflash.events;

import com.synetec.coreutils.dataflash.MultiValueEntry;
import com.synetec.coreutils.dataflash.TimeSource;

import io.reactivex.Observable;

/**
 * Logs where data is being stored.
 */
public class StorageLocationMessage extends DataFlashMessage {

    public static final String TYPE = "STLO";
    /**
     * Only entry 1 is read, so the parsed message has a null timestamp.
     */
    public static final MessageParser<StorageLocationMessage> DFCREATOR = a -> new StorageLocationMessage(a[1]);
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

    /**
     * Writes the location as text, with null written as "null".
     */
    @Override
    public Observable<String> encode(TimeSource timeSource) {
        return Observable.just(timeSource.getTimestamp(), location)
                .map(s -> String.valueOf(s));
    }
}
