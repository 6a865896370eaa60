/*
 * Declares an empty class with no fields, methods or state.
 */
package com.synetec.libplugins.plugin.utils;

public class EmptyMarker {
}
