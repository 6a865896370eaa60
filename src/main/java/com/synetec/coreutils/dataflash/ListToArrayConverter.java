/*
 * Turns a Single list of strings into a Single array; the writer uses it to pass encoded fields to
 * the encoder.
 */
package com.synetec.coreutils.dataflash;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;

import java.util.List;

public class ListToArrayConverter implements SingleTransformer<List<String>, String[]> {

    @Override
    public SingleSource<String[]> apply(@io.reactivex.annotations.NonNull Single<List<String>> upstream) {
        // A zero-length argument lets toArray allocate an array of the exact size.
        return upstream.map(list -> list.toArray(new String[0]));
    }
}
