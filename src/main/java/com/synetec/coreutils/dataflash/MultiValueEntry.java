/*
 * Format line entry that keeps both the raw text after the id and that text split on commas.
 */
package com.synetec.coreutils.dataflash;

public class MultiValueEntry implements DataFlashEntry {

    private String id;
    private String value;
    private String[] values;

    public MultiValueEntry(String id, String value) {
        this.id = id;
        this.value = value;
        // Split once at construction: "BBnNZ, Type, Format" gives ["BBnNZ", "Type", "Format"].
        this.values = splitValues(value);
    }

    private String[] splitValues(String value) {
        return value.split("\\,\\s*");
    }

    /**
     * Returns the internal array, so changes made by one caller are seen by all.
     */
    public String[] getValues() {
        return values;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
