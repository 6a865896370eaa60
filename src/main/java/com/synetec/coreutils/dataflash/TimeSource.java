/*
 * Supplies the timestamp string that messages use when encoded.
 */
package com.synetec.coreutils.dataflash;

public interface TimeSource {

    String getTimestamp();

}
