/*
 * Base of each log message type: subclasses give their layout and field values, and a parsed
 * message keeps the timestamp it was read with.
 */
package com.synetec.coreutils.dataflash.events;

import com.synetec.coreutils.dataflash.MultiValueEntry;
import com.synetec.coreutils.dataflash.TimeSource;

import io.reactivex.Observable;

public abstract class DataFlashMessage {

    private String timestamp;

    /**
     * Returns this so a parser can chain it after the constructor and cast back to its own type.
     */
    public DataFlashMessage withTimestamp(String timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public abstract MultiValueEntry getFormat();

    public abstract Observable<String> encode(TimeSource timeSource);
}
