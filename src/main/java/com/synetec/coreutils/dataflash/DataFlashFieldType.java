/*
 * Maps each one-letter field type code to its Java value type, its size in bytes and a regex that
 * a field's text must match. FormatValidator looks up a code with valueOf and tests each field
 * value with matches.
 */
package com.synetec.coreutils.dataflash;

import io.reactivex.Observable;

import java.util.List;
import java.util.regex.Pattern;

public enum DataFlashFieldType {
    /**
     * The lower-case integer codes allow a leading minus sign, while their upper-case pairs accept
     * digits only.
     */
    b(Integer.class, 1, "^\\-?[0-9]{1,3}$"),
    B(Integer.class, 1, "^[0-9]{1,3}$"),
    h(Integer.class, 2, "^\\-?[0-9]{1,5}$"),
    H(Integer.class, 2, "^[0-9]{1,5}$"),
    i(Integer.class, 4, "^\\-?[0-9]{1,10}$"),
    I(Integer.class, 4, "^[0-9]{1,10}$"),
    /**
     * The f and d codes share one pattern: optional sign, optional integer digits, optional point,
     * required digits, optional exponent. "-1.5e3" and ".5" pass; "5." fails.
     */
    f(Float.class, 4, "^[-+]?[0-9]*\\.?[0-9]+([eE][-+]?[0-9]+)?$"),
    d(Double.class, 8, "^[-+]?[0-9]*\\.?[0-9]+([eE][-+]?[0-9]+)?$"),
    /**
     * The string codes reject empty text and cap the length at 4, 16 or 64 characters.
     */
    n(String.class, 4, "^.{1,4}$"),
    N(String.class, 16, "^.{1,16}$"),
    Z(String.class, 64, "^.{1,64}$"),
    c(Integer.class, 2, "^\\-?[0-9]{1,5}$"),
    C(Integer.class, 2, "^[0-9]{1,5}"),
    e(Integer.class, 4, "^\\-?[0-9]{1,10}$"),
    E(Integer.class, 4, "^[0-9]{1,5}"),
    L(Integer.class, 4, "^\\-?[0-9]{1,10}$"),
    M(Integer.class, 1, "^[0-9]{1,3}$"),
    q(Long.class, 8, "^\\-?[0-9]{1,21}$"),
    Q(Long.class, 8, "^[0-9]{1,21}$")
    ;

    private Class mType;
    private int mByteCount;
    private String mPatternString;

    DataFlashFieldType(Class type, int byteCount, String patternString) {
        mType = type;
        mByteCount = byteCount;
        mPatternString = patternString;
    }

    /**
     * Returns every constant's name in declaration order, collected with a blocking Observable.
     */
    public static List<String> getStringValues() {
        return Observable.fromArray(DataFlashFieldType.values())
                .map(Enum::toString)
                .toList()
                .blockingGet();
    }

    /**
     * The pattern is compiled on every call. With a pattern anchored at both ends, find tests the
     * whole value.
     */
    public boolean matches(String value) {
        return Pattern.compile(getPatternString()).matcher(value).find();
    }

    public int getByteCount() {
        return mByteCount;
    }

    public String getPatternString() {
        return mPatternString;
    }

    public Class getType() {
        return mType;
    }
}
