/*
 * Logs the flying state as an FLST line of timestamp and state, and rebuilds the message from such
 * a line.
 */
package com.synetec.coreutils.dataflash.events;

import com.synetec.coreutils.dataflash.MultiValueEntry;
import com.synetec.coreutils.dataflash.TimeSource;
import com.synetec.datastructs.states.FlyingStateType;

import io.reactivex.Observable;

public class FlyingStateDataFlashMessage extends DataFlashMessage {

    public static final String TYPE = "FLST";
    /**
     * Entry 1 goes to FlyingStateType.valueOf, so it must match the text encode wrote for the
     * state.
     */
    public static final MessageParser<FlyingStateDataFlashMessage> DFCREATOR = entries -> (FlyingStateDataFlashMessage) new FlyingStateDataFlashMessage(
            FlyingStateType.valueOf(entries[1]))
            .withTimestamp(entries[0]);

    private FlyingStateType state;

    public FlyingStateDataFlashMessage(FlyingStateType state) {
        this.state = state;
    }

    public static MultiValueEntry defineFormat() {
        return new MultiValueEntry(TYPE, "qZ, TimeC, FlyingState");
    }

    @Override
    public MultiValueEntry getFormat() {
        return FlyingStateDataFlashMessage.defineFormat();
    }

    public FlyingStateType getState() {
        return state;
    }

    @Override
    public Observable<String> encode(TimeSource timeSource) {
        // The state must not be null, since Observable.just in RxJava 2 rejects null items.
        return Observable.just(timeSource.getTimestamp(), state)
                .map(s -> String.valueOf(s));
    }
}
