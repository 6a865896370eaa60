/*
 * Singleton RxJava mapping function that casts each item to Message. ofType filters by class
 * before this cast is applied.
 */
package app.plugin;

import com.synetec.libplugins.protocol.Message;

import io.reactivex.functions.Function;

public final class MessageFunction implements Function {

    public static final MessageFunction INSTANCE = new MessageFunction();

    private MessageFunction() {}

    @Override
    public final Object apply(Object obj) throws Exception {
        return (Message) obj;
    }
}
