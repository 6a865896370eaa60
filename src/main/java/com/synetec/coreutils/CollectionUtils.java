package com.synetec.coreutils;

import java.util.List;

public class CollectionUtils {

    /**
     * An empty list gives an empty string; separators go only between values.
     */
    public static String join(List<String> values, String separator) {
        return String.join(separator, values);
    }

    /**
     * Joins with no separator: the result goes inside a regex character class.
     */
    public static String concat(List<String> values) {
        return join(values, "");
    }
}
