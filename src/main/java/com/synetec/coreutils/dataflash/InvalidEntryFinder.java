/*
 * Streams data lines that fail validation. Format lines pass through doOnNext, which records them
 * by id, and are then filtered out. Each data line is looked up by its id among the formats seen
 * so far and checked by FormatValidator. Since the formats map fills as the stream runs, a data
 * line matches only a format that appears earlier in the input.
 */
package com.synetec.coreutils.dataflash;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;

import org.reactivestreams.Publisher;

public class InvalidEntryFinder {
    private DataFlashEntryReader reader;
    /**
     * Last format entry seen for each id; a repeated id replaces the earlier one.
     */
    private Map<String, MultiValueEntry> formats;
    private FormatValidator validator;

    InvalidEntryFinder(DataFlashEntryReader reader, FormatValidator validator) {
        this.reader = reader;
        this.validator = validator;
        this.formats = new HashMap<>();
    }

    /**
     * The id and the unsplit field text of a rejected line.
     */
    public static class InvalidEntry {
        private final String id;
        private final String value;

        InvalidEntry(String id, String value) {
            this.id = id;
            this.value = value;
        }

        String getValue() {
            return value;
        }

        String getId() {
            return id;
        }
    }

    Flowable<InvalidEntry> findInvalidEntries() {
        return reader.readEntries()
                .doOnNext(entry -> {
                    if (entry instanceof MultiValueEntry) {
                        MultiValueEntry multi = (MultiValueEntry) entry;
                        formats.put(multi.getId(), multi);
                    }
                })
                .filter(entry -> entry instanceof SimpleEntry)
                .map(entry -> (SimpleEntry) entry)
                .flatMap(validateEntry());
    }

    private Function<SimpleEntry, Publisher<InvalidEntry>> validateEntry() {
        return simpleEntry -> {
            String id = simpleEntry.getId();
            String line = simpleEntry.getValue();
            // A data id with no preceding format is invalid. Note that formats are keyed by the
            // second id of the format line.
            MultiValueEntry format = formats.get(id);
            // format.getValue() is the text after the format line's second id, such as "BBnNZ,
            // Type", so its first part supplies the type codes. Exceptions from validation fail
            // the stream.
            if (format == null || !validator.validateLine(format.getValue(), line)) {
                return Flowable.just(new InvalidEntry(id, line));
            } else {
                return Flowable.empty();
            }
        };
    }
}
