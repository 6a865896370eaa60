/*
 * Reader that streams parsed log entries and releases its input on close.
 */
package com.synetec.coreutils.dataflash;

import io.reactivex.Flowable;

import java.io.Closeable;

public interface DataFlashEntryReader extends Closeable {

    Flowable<DataFlashEntry> readEntries();
}
