/*
 * Logs the last image id as an SDC line after the timestamp, and rebuilds it from such a line.
 */
package com.synetec.coreutils.dataflash.events;

import com.synetec.coreutils.dataflash.MultiValueEntry;
import com.synetec.coreutils.dataflash.TimeSource;

import io.reactivex.Observable;

public class SdcMessage extends DataFlashMessage {

    public static final String TYPE = "SDC";
    public static final String EMPTY_VALUE = "empty";
    /**
     * Entry 1 is taken as the image id text unchanged, and entry 0 as the timestamp.
     */
    public static final MessageParser<SdcMessage> DFCREATOR = entries -> (SdcMessage) new SdcMessage(entries[1]).withTimestamp(entries[0]);

    private final String lastImageId;

    public SdcMessage(String lastImageId) {
        this.lastImageId = lastImageId;
    }

    public static MultiValueEntry defineFormat() {
        return new MultiValueEntry(TYPE, "qZ, TimeC, LastImageID");
    }

    @Override
    public MultiValueEntry getFormat() {
        return SdcMessage.defineFormat();
    }

    public String getLastImageId() {
        return lastImageId;
    }

    @Override
    public Observable<String> encode(TimeSource timeSource) {
        // The id must not be null, since Observable.just in RxJava 2 rejects null items.
        return Observable.just(timeSource.getTimestamp(), lastImageId)
                .map(s -> String.valueOf(s));
    }
}
