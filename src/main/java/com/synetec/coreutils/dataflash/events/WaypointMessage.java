/*
 * Logs a waypoint index and whether it is active as a WPT line after the timestamp, and rebuilds
 * it from such a line.
 */
package com.synetec.coreutils.dataflash.events;

import com.synetec.coreutils.dataflash.MultiValueEntry;
import com.synetec.coreutils.dataflash.TimeSource;

import io.reactivex.Observable;

public class WaypointMessage extends DataFlashMessage {

    public static final String TYPE = "WPT";
    /**
     * Entry 0 is the timestamp. A missing Active field reads as false.
     */
    public static final MessageParser<WaypointMessage> DFCREATOR = entries -> {
        // The length check comes first, so a line of only timestamp and index does not read past
        // the array.
        boolean active = entries.length > 2 && Boolean.parseBoolean(entries[2]);
        return (WaypointMessage) new WaypointMessage(Integer.parseInt(entries[1]), active).withTimestamp(entries[0]);
    };

    private final int index;
    private final boolean active;

    public WaypointMessage(int index, boolean active) {
        this.index = index;
        this.active = active;
    }

    public static MultiValueEntry defineFormat() {
        return new MultiValueEntry(TYPE, "qhN, TimeC, Index, Active");
    }

    @Override
    public MultiValueEntry getFormat() {
        return WaypointMessage.defineFormat();
    }

    public boolean isActive() {
        return active;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public Observable<String> encode(TimeSource timeSource) {
        // Index is written as decimal text and active as true or false, which Integer.parseInt and
        // Boolean.parseBoolean read back.
        return Observable.just(timeSource.getTimestamp(), index, active)
                .map(s -> String.valueOf(s));
    }
}
