/*
 * Logs a gimbal attitude as a GIM line of timestamp, yaw, pitch, roll and one validity flag per
 * axis, and rebuilds it from such a line.
 */
package com.synetec.coreutils.dataflash.events;

import com.synetec.coreutils.dataflash.MultiValueEntry;
import com.synetec.coreutils.dataflash.TimeSource;
import com.synetec.datastructs.Attitude;

import io.reactivex.Observable;

public class GimbalMessage extends DataFlashMessage {

    public static final String TYPE = "GIM";

    /**
     * Entries 1 to 3 are the angles and 4 to 6 the validity flags in the same axis order; a flag
     * is true only when its text is true, ignoring case.
     */
    public static final MessageParser<GimbalMessage> DFCREATOR = entries -> (GimbalMessage) new GimbalMessage(new Attitude(
            Double.parseDouble(entries[1]),
            Double.parseDouble(entries[2]),
            Double.parseDouble(entries[3]),
            Boolean.parseBoolean(entries[4]),
            Boolean.parseBoolean(entries[5]),
            Boolean.parseBoolean(entries[6])))
            .withTimestamp(entries[0]);

    private final Attitude attitude;

    public GimbalMessage(Attitude attitude) {
        this.attitude = attitude;
    }

    public static MultiValueEntry defineFormat() {
        return new MultiValueEntry(TYPE, "qfffNNN, TimeC, Yaw, Pitch, Roll, YawIsValid, PitchIsValid, RollIsValid");
    }

    @Override
    public Observable<String> encode(TimeSource timeSource) {
        // Seven items fit Observable.just; the order must follow the layout's field names for the
        // parser's indices to line up.
        return Observable.just(timeSource.getTimestamp(),
                attitude.getYaw(),
                attitude.getPitch(),
                attitude.getRoll(),
                attitude.isYawValid(),
                attitude.isPitchValid(),
                attitude.isRollValid())
                .map(s -> String.valueOf(s));
    }

    public Attitude getAttitude() {
        return attitude;
    }

    @Override
    public MultiValueEntry getFormat() {
        return defineFormat();
    }
}
