/*
 * Logs a vehicle attitude as an ATT line of timestamp, yaw, pitch and roll, and rebuilds the
 * message from such a line's split fields.
 */
package com.synetec.coreutils.dataflash.events;

import com.synetec.coreutils.dataflash.MultiValueEntry;
import com.synetec.coreutils.dataflash.TimeSource;
import com.synetec.datastructs.Attitude;

import io.reactivex.Observable;

public class AttitudeDataFlashMessage extends DataFlashMessage {

    public static final String TYPE = "ATT";
    /**
     * Entry 0 is the timestamp; entries 1 to 3 are parsed as doubles and passed to Attitude in the
     * order encode writes yaw, pitch and roll.
     */
    public static final MessageParser<AttitudeDataFlashMessage> DFCREATOR = entries -> (AttitudeDataFlashMessage) new AttitudeDataFlashMessage(
            new Attitude(Double.parseDouble(entries[1]), Double.parseDouble(entries[2]), Double.parseDouble(entries[3])))
            .withTimestamp(entries[0]);

    private final Attitude attitude;

    public AttitudeDataFlashMessage(Attitude attitude) {
        this.attitude = attitude;
    }

    public static MultiValueEntry defineFormat() {
        return new MultiValueEntry(TYPE, "qfff, TimeC, Yaw, Pitch, Roll");
    }

    @Override
    public MultiValueEntry getFormat() {
        return AttitudeDataFlashMessage.defineFormat();
    }

    public Attitude getAttitude() {
        return attitude;
    }

    @Override
    public Observable<String> encode(TimeSource timeSource) {
        // Each value becomes its String.valueOf text, in the order of the layout's field names.
        return Observable.just(timeSource.getTimestamp(), attitude.getYaw(), attitude.getPitch(), attitude.getRoll())
                .map(s -> String.valueOf(s));
    }
}
