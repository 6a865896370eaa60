/*
 * Platform name and format version that a writer records as PARM messages when opened.
 */
package com.synetec.coreutils.dataflash;

public class DataFlashConstants {

    static final String PLATFORM = "Android";
    static final int FORMAT_VERSION = 3;
}
