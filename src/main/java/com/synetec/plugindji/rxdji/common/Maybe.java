/*
 * An immutable optional container that either holds a non-null value or is the one shared EMPTY
 * instance. of rejects null through Objects.requireNonNull, ofNullable maps null to empty(), and
 * get throws NoSuchElementException when nothing is held.
 */
package com.synetec.plugindji.rxdji.common;

import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * A wrapper class like java.util.Optional
 */
public class Maybe<V> {
    private static final Maybe<?> EMPTY = new Maybe<>();
    private final V value;

    private Maybe() {
        this.value = null;
    }

    public static<V> Maybe<V> empty() {
        // One EMPTY serves every type parameter; the unchecked cast holds because it carries no
        // value of any type.
        @SuppressWarnings("unchecked")
        Maybe<V> t = (Maybe<V>) EMPTY;
        return t;
    }

    public V get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }


    public boolean isPresent() {
        return value != null;
    }

    public static <V> Maybe<V> ofNullable(V value) {
        return value == null ? empty() : of(value);
    }

    private Maybe(V value) {
        this.value = Objects.requireNonNull(value);
    }

    public static <V> Maybe<V> of(V value) {
        return new Maybe<>(value);
    }

}
