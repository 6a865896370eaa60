/*
 * Logs a battery level as a BAT line of timestamp and level, and rebuilds the message from such a
 * line.
 */
package com.synetec.coreutils.dataflash.events;

import com.synetec.coreutils.dataflash.MultiValueEntry;
import com.synetec.coreutils.dataflash.TimeSource;
import com.synetec.datastructs.Battery;

import io.reactivex.Observable;

public class BatteryDataFlashMessage extends DataFlashMessage {

    public static final String TYPE = "BAT";
    /**
     * Entry 1 must be an integer, since it is read with Integer.parseInt; entry 0 is the
     * timestamp.
     */
    public static final MessageParser<BatteryDataFlashMessage> DFCREATOR = entries -> (BatteryDataFlashMessage) new BatteryDataFlashMessage(new Battery(Integer.parseInt(entries[1])))
            .withTimestamp(entries[0]);

    private final Battery battery;

    public BatteryDataFlashMessage(Battery battery) {
        this.battery = battery;
    }

    public static MultiValueEntry defineFormat() {
        return new MultiValueEntry(TYPE, "qB, TimeC, Val");
    }

    @Override
    public MultiValueEntry getFormat() {
        return BatteryDataFlashMessage.defineFormat();
    }

    public Battery getBattery() {
        return battery;
    }

    @Override
    public Observable<String> encode(TimeSource timeSource) {
        // The level is written as its decimal text, which is what the parser reads back.
        return Observable.just(timeSource.getTimestamp(), battery.getBatteryLevel())
                .map(s -> String.valueOf(s));
    }
}
