/*
 * Common type for parsed log lines, each exposing one id string.
 */
package com.synetec.coreutils.dataflash;

interface DataFlashEntry {

    String getId();

}
