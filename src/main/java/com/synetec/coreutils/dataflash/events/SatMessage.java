/*
 * Logs the satellite count as a SAT line after the timestamp, and rebuilds it from such a line.
 */
package com.synetec.coreutils.dataflash.events;

import com.synetec.coreutils.dataflash.MultiValueEntry;
import com.synetec.coreutils.dataflash.TimeSource;
import com.synetec.datastructs.Satellites;

import io.reactivex.Observable;

public class SatMessage extends DataFlashMessage {

    public static final String TYPE = "SAT";
    /**
     * Entry 1 must be an integer, read with Integer.parseInt, and becomes the count of a new
     * Satellites.
     */
    public static final MessageParser<SatMessage> DFCREATOR = entries -> (SatMessage) new SatMessage(
            new Satellites(Integer.parseInt(entries[1])))
            .withTimestamp(entries[0]);

    private final Satellites satellites;

    public SatMessage(Satellites satellites) {
        this.satellites = satellites;
    }

    public static MultiValueEntry defineFormat() {
        return new MultiValueEntry(TYPE, "qB, TimeC, NSats");
    }

    @Override
    public MultiValueEntry getFormat() {
        return SatMessage.defineFormat();
    }

    public Satellites getSatellites() {
        return satellites;
    }

    @Override
    public Observable<String> encode(TimeSource timeSource) {
        // The count is written as decimal text, which is what the parser reads back.
        return Observable.just(timeSource.getTimestamp(), satellites.getCount())
                .map(s -> String.valueOf(s));
    }
}
