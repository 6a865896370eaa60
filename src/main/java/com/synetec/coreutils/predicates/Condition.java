/*
 * Single boolean test on a value; Conditions combines lists of these.
 */
package com.synetec.coreutils.predicates;

/** Predicate */
public interface Condition<T> {
    boolean test(T value);
}
