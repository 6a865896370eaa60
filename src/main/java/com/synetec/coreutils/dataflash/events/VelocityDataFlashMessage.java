/*
 * Logs a velocity as an SPD line of timestamp and three components, and rebuilds it from such a
 * line.
 */
package com.synetec.coreutils.dataflash.events;

import com.synetec.coreutils.dataflash.MultiValueEntry;
import com.synetec.coreutils.dataflash.TimeSource;
import com.synetec.datastructs.Velocity;

import io.reactivex.Observable;

public class VelocityDataFlashMessage extends DataFlashMessage {

    public static final String TYPE = "SPD";
    /**
     * Entries 1 to 3 are parsed as floats and passed to Velocity in the order encode writes Vx, Vy
     * and Vz.
     */
    public static final MessageParser<VelocityDataFlashMessage> DFCREATOR = entries -> (VelocityDataFlashMessage) new VelocityDataFlashMessage(
            new Velocity(Float.parseFloat(entries[1]), Float.parseFloat(entries[2]), Float.parseFloat(entries[3])))
            .withTimestamp(entries[0]);

    private final Velocity velocity;

    public VelocityDataFlashMessage(Velocity velocity) {
        this.velocity = velocity;
    }

    public static MultiValueEntry defineFormat() {
        return new MultiValueEntry(TYPE, "qfff, TimeC, Vx, Vy, Vz");
    }

    @Override
    public MultiValueEntry getFormat() {
        return VelocityDataFlashMessage.defineFormat();
    }

    public Velocity getVelocity() {
        return velocity;
    }

    @Override
    public Observable<String> encode(TimeSource timeSource) {
        // Each component is written with String.valueOf, the form the parser reads back with
        // Float.parseFloat.
        return Observable.just(timeSource.getTimestamp(), velocity.getVx(), velocity.getVy(), velocity.getVz())
                .map(s -> String.valueOf(s));
    }
}
