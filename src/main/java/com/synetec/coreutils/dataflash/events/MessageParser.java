/*
 * Builds one message from the split fields of a logged line.
 */
package com.synetec.coreutils.dataflash.events;

public interface MessageParser<T extends DataFlashMessage> {

    T parse(String[] entries);
}
