/*
 * Logs a free-text message as an MSG line after the timestamp, and rebuilds it from such a line.
 */
package com.synetec.coreutils.dataflash.events;

import com.synetec.coreutils.dataflash.MultiValueEntry;
import com.synetec.coreutils.dataflash.TimeSource;

import io.reactivex.Observable;

public class TextMessage extends DataFlashMessage {

    public static final String TYPE = "MSG";
    /**
     * Entry 1 becomes the message text unchanged.
     */
    public static final MessageParser<TextMessage> DFCREATOR = entries -> (TextMessage) new TextMessage(entries[1]).withTimestamp(entries[0]);
    private final String message;

    public TextMessage(String message) {
        this.message = message;
    }

    public static MultiValueEntry defineFormat() {
        return new MultiValueEntry(TYPE, "qZ, TimeC, Message");
    }

    @Override
    public MultiValueEntry getFormat() {
        return TextMessage.defineFormat();
    }

    public String getMessage() {
        return message;
    }

    @Override
    public Observable<String> encode(TimeSource timeSource) {
        // The message must not be null, since Observable.just in RxJava 2 rejects null items.
        return Observable.just(timeSource.getTimestamp(), message)
                .map(s -> String.valueOf(s));
    }
}
