/*
 * Stateless singleton IdentifierFunction that returns ids unchanged; DataFlashReader uses INSTANCE
 * by default when ordering picture descriptors.
 */
package com.synetec.libplugins.plugin.utils;

/**
 * A {@link DataFlashReader.IdentifierFunction} that keeps the id unchanged.
 */
public final class IdentityStringFunction implements DataFlashReader.IdentifierFunction {

    public static final IdentityStringFunction INSTANCE = new IdentityStringFunction();

    /**
     * A private constructor keeps INSTANCE the only instance.
     */
    private IdentityStringFunction() {
    }

    @Override
    public final String identify(String value) {
        DataFlashReader.identityString(value);
        return value;
    }
}
