/*
 * Data line entry: the id plus the unsplit text after it, which the reader or validator splits
 * later.
 */
package com.synetec.coreutils.dataflash;

public class SimpleEntry implements DataFlashEntry {

    private String id;
    private String value;

    public SimpleEntry(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String getId() {
        return id;
    }
}
