package com.synetec.coreutils;

public class VersionUtils {

    /**
     * Wrap a version string.
     *
     * @param v The version string to be wrapped
     * @return A Version object wrapping the string
     */
    public static Version of(String v) {
        return new Version(v);
    }

    public static class Version {
        private String value;

        public Version(String v) {
            value = v;
        }

        private boolean matchesFormat(String v) {
            // Accepts digits split by single dots, like "1.10.2"; empty, leading dot or suffixes
            // such as "-b06" fail.
            return (v != null) && v.matches("[0-9]+(\\.[0-9]+)*");
        }

        public boolean isValid() {
            return matchesFormat(value);
        }

        @Override
        public String toString() {
            return value;
        }

        /**
         * Compares the wrapped version string with the parameter string.
         *
         * @param other The version string to be compared with the wrapped one
         * @return true if wrapped version is older than other, else false
         */
        public boolean isOlderThan(String other) {
            // A malformed other returns false and is never parsed. The wrapped value is not
            // checked, so an invalid one makes parseInt throw.
            if (!matchesFormat(other)) return false;
            return (compareVersions(value, other) > 0);
        }

        public boolean isLowerThan(String other) {
            return isOlderThan(other);
        }

        public boolean isAtLeast(String other) {
            return !isOlderThan(other);
        }

        /**
         * Reversed sign: positive means version1 is older. Missing levels count as 0, so "1.2"
         * equals "1.2.0". Levels are compared as numbers, so 10 beats 9.
         */
        private int compareVersions(String version1, String version2) {
            String[] levels1 = version1.split("\\.");
            String[] levels2 = version2.split("\\.");

            int length = Math.max(levels1.length, levels2.length);
            for (int i = 0; i < length; i++) {
                // A level above Integer.MAX_VALUE passes the format check but throws
                // NumberFormatException.
                int v1 = (i < levels1.length) ? Integer.parseInt(levels1[i]) : 0;
                int v2 = (i < levels2.length) ? Integer.parseInt(levels2[i]) : 0;
                int compare = Integer.compare(v1, v2);
                if (compare != 0) {
                    return -1 * compare;
                }
            }

            return 0;
        }
    }
}
