package com.synetec.coreutils.predicates;

import java.util.List;

/**
 * Static helpers that fold a list of conditions over one value, stopping at the first decisive
 * result.
 */
public class Conditions {
    private Conditions() {
    }

    /**
     * Returns true as soon as <code>condition.test(value)</code> is true for the supplied conditions
     */
    public static <T> boolean anyMatch(List<Condition<T>> conditions, T value) {
        // An empty list never matches, so the result is false.
        for (Condition<T> condition : conditions) {
            if (condition.test(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only if <code>condition.test(value)</code> for all the supplied conditions is
     * true
     */
    public static <T> boolean allMatch(List<Condition<T>> conditions, T value) {
        // An empty list holds vacuously, so the result is true; later conditions are not tested
        // after the first failure.
        for (Condition<T> condition : conditions) {
            if (!condition.test(value)) {
                return false;
            }
        }
        return true;

    }

    /**
     * Returns true only if <code>condition.test(value)</code> for all of the supplied conditions is
     * false
     */
    public static <T> boolean noneMatch(List<Condition<T>> conditions, T value) {
        // An empty list yields true; testing stops at the first condition that matches.
        for (Condition<T> condition : conditions) {
            if (condition.test(value)) {
                return false;
            }
        }
        return true;
    }
}
