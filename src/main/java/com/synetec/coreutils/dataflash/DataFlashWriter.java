/*
 * Writes messages to a log; setTimeSource changes the timestamp supplier used for later messages.
 */
package com.synetec.coreutils.dataflash;

import com.synetec.coreutils.dataflash.events.DataFlashMessage;

import java.io.Closeable;

public interface DataFlashWriter extends Closeable {

    void write(DataFlashMessage event);

    void setTimeSource(TimeSource timeSource);

}
