/*
 * Singleton identifier function that passes each raw value to DataFlashReader.identityValue and
 * returns the value unchanged.
 */
package com.synetec.libplugins.plugin.utils;

public final class ValidatingStringFilter implements DataFlashReader.IdentifierFunction {
    public static final ValidatingStringFilter INSTANCE = new ValidatingStringFilter();

    private ValidatingStringFilter() {
        // Singleton
    }

    @Override
    public final String identify(String rawValue) {
        // The result of identityValue is discarded; the returned string is always the input
        // itself.
        DataFlashReader.identityValue(rawValue);
        return rawValue;
    }
}
