/*
 * A plain, unsynchronized box around one replaceable value; null counts as empty, so hasValue and
 * isEmpty always give opposite answers.
 */
package com.synetec.plugindji.rxdji.common;

public class MutableHolder<T> {
    private T value;

    public MutableHolder() {
        this.value = null;
    }

    public MutableHolder(T initialValue) {
        this.value = initialValue;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public boolean hasValue() {
        return value != null;
    }

    public boolean isEmpty() {
        return value == null;
    }
}
