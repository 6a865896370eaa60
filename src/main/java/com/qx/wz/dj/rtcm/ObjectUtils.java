/*
 * Static null-aware helpers for equality, hashing, text conversion, comparison and argument
 * checks, used by the handlers and the option builder; the private constructor throws, so no
 * instance can be made.
 */
package com.qx.wz.dj.rtcm;

import java.util.Arrays;
import java.util.Comparator;

/**
 * object utils
 */
public final class ObjectUtils {

    private ObjectUtils() {
        throw new AssertionError("No java.util.Objects instances for you!");
    }

    public static boolean areEqual(Object a, Object b) {
        // True for two nulls or the same reference; otherwise a's equals decides, so a null a with
        // a non-null b gives false.
        return (a == b) || (a != null && a.equals(b));
    }

    public static int hashOf(Object object) {
        return (object != null) ? object.hashCode() : 0;
    }

    public static String toStringOrDefault(Object object, String defaultStr) {
        return (object != null) ? object.toString() : defaultStr;
    }

    /**
     * Returns its argument so the check can be chained, as RtcmOption.Builder.setContext does with
     * the message variant.
     */
    public static <T> T requireNonNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }

    public static String stringOf(Object object) {
        // A null object yields the four-letter text "null", not a null reference; status paths
        // rely on this when obj is absent.
        return String.valueOf(object);
    }

    public static int hashAll(Object... objects) {
        // Hashes the array contents; a null array gives 0.
        return Arrays.hashCode(objects);
    }

    public static <T> T requireNonNullWithMessage(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }


    public static <T> int compare(T a, T b, Comparator<? super T> comparator) {
        // The same reference, two nulls included, gives 0 without calling the comparator; in every
        // other case the comparator decides and must cope with a null argument.
        return (a == b) ? 0 : comparator.compare(a, b);
    }

    public static <T> void checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static <T> void checkNotNullWithMessage(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * check object is null
     */
    public static boolean isNull(Object obj) {
        return obj == null ;
    }

    /**
     * check object not null
     */
    public static boolean nonNull(Object obj) {
        return obj != null ;
    }
}
