/*
 * Logs the mission type and rejection radius as an MIP line after the timestamp, and rebuilds the
 * message from such a line.
 */
package com.synetec.coreutils.dataflash.events;

import com.synetec.coreutils.dataflash.MultiValueEntry;
import com.synetec.coreutils.dataflash.TimeSource;

import io.reactivex.Observable;

public class MipMessage extends DataFlashMessage {

    public static final String TYPE = "MIP";
    /**
     * Entry 1 is taken as the mission type text and entry 2 parsed as a double radius.
     */
    public static final MessageParser<MipMessage> DFCREATOR = entries -> (MipMessage) new MipMessage(entries[1], Double.parseDouble(entries[2])).withTimestamp(entries[0]);

    private final String missionType;
    private final double rejectionRadius;

    public MipMessage(String missionType, double rejectionRadius) {
        this.missionType = missionType;
        this.rejectionRadius = rejectionRadius;
    }

    public static MultiValueEntry defineFormat() {
        return new MultiValueEntry(TYPE, "qNf, TimeC, MissionType, RejectionRadius");
    }

    @Override
    public MultiValueEntry getFormat() {
        return MipMessage.defineFormat();
    }

    public String getMissionType() {
        return missionType;
    }

    public double getRejectionRadius() {
        return rejectionRadius;
    }

    @Override
    public Observable<String> encode(TimeSource timeSource) {
        // The mission type must not be null, as Observable.just in RxJava 2 rejects null items.
        return Observable.just(timeSource.getTimestamp(), missionType, rejectionRadius)
                .map(s -> String.valueOf(s));
    }
}
