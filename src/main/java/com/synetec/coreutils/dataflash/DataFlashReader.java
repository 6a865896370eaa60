/*
 * Reads log messages as a stream. registerEventType maps a message id to a class whose DFCREATOR
 * field parses it, and readEventsOfType keeps one exact class.
 */
package com.synetec.coreutils.dataflash;

import com.synetec.coreutils.dataflash.events.DataFlashMessage;

import io.reactivex.Flowable;

import java.io.Closeable;

public interface DataFlashReader extends Closeable {

    void registerEventType(String messageId, Class creator);

    Flowable<DataFlashMessage> readEvents();

    <T extends DataFlashMessage> Flowable<T> readEventsOfType(@io.reactivex.annotations.NonNull Class<T> clazz);
}
