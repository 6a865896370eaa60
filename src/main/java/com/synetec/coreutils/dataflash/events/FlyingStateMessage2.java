package com.synetec.coreutils.dataflash.events;

import com.synetec.coreutils.dataflash.MultiValueEntry;
import com.synetec.coreutils.dataflash.TimeSource;
import com.synetec.datastructs.states.FlyingStateType;

import io.reactivex.Observable;

/**
 * Logs the flying state by its enum name.
 */
public class FlyingStateMessage2 extends DataFlashMessage {

    public static final String TYPE = "FLST";
    /**
     * valueOf throws if entry 1 is not an exact FlyingStateType name.
     */
    public static final MessageParser<FlyingStateMessage2> DFCREATOR = a -> (FlyingStateMessage2) new FlyingStateMessage2(
            FlyingStateType.valueOf(a[1]))
            .withTimestamp(a[0]);

    private FlyingStateType state;

    public FlyingStateMessage2(FlyingStateType state) {
        this.state = state;
    }

    public static MultiValueEntry defineFormat() {
        return new MultiValueEntry(TYPE, "qZ, TimeC, FlyingState");
    }

    @Override
    public MultiValueEntry getFormat() {
        return FlyingStateMessage2.defineFormat();
    }

    public FlyingStateType getState() {
        return state;
    }

    /**
     * The state is written with String.valueOf, so parsing relies on that giving the enum name.
     */
    @Override
    public Observable<String> encode(TimeSource timeSource) {
        return Observable.just(timeSource.getTimestamp(), state)
                .map(s -> String.valueOf(s));
    }
}
