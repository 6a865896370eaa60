/*
 * Reads text lines from an input stream and turns each into an entry. A line matching the
 * five-group format pattern becomes a MultiValueEntry, one matching only the two-group generic
 * pattern becomes a SimpleEntry, and other lines are skipped. readEntries wraps this in a Flowable
 * that emits until readNextEntry finds no more ready input and throws DataFlashEofException, which
 * ends the stream normally. The finished flag allows a single subscription; any later one fails at
 * once.
 */
package com.synetec.coreutils.dataflash;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DataFlashEntryReaderImpl implements DataFlashEntryReader {

    private static final Logger LOG = LoggerFactory.getLogger(DataFlashEntryReaderImpl.class);

    /**
     * Five groups: an id of up to four uppercase letters or digits, two numbers of up to three
     * digits, a second id, then the rest. For "FMT, 128, 89, GPS, BBnNZ, Type" only groups 4
     * ("GPS") and 5 ("BBnNZ, Type") are kept. A data line of the same shape also matches, because
     * this pattern is tried first.
     */
    private static final String FORMAT_LINE_PATTERN = "^([A-Z0-9]{1,4})\\,\\s*([0-9]{1,3})\\,\\s*([0-9]{1,3})\\,\\s*([A-Z0-9]{1,4})\\,\\s*(.*)$";

    /**
     * An id and everything after the first comma, so "GPS, 1, 2" gives id "GPS" and value "1, 2".
     */
    private static final String GENERIC_LINE_PATTERN = "^([A-Z0-9]{1,4})\\,\\s*(.*)$";

    private InputStream input;

    /**
     * Set when the first subscription ends, whether it succeeded or failed.
     */
    private boolean finished;

    DataFlashEntryReaderImpl(InputStream input) {
        this.input = input;
    }

    /**
     * Returns null for a line that doesn't match, which makes readNextEntry skip that line.
     */
    private DataFlashEntry parseGenericLine(String line) {
        Pattern pattern = Pattern.compile(GENERIC_LINE_PATTERN);
        Matcher matcher = pattern.matcher(line);
        if (matcher.find()) {
            if (matcher.groupCount() == 2) {
                return new SimpleEntry(matcher.group(1), matcher.group(2));
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public Flowable<DataFlashEntry> readEntries() {
        return Flowable.create(emitter -> {
            // The stream can only be consumed once
            if (finished) {
                throw new DataFlashEofException("Input stream closed");
            }
            // With no input the stream completes empty and finished stays false.
            if (input == null) {
                emitter.onComplete();
                return;
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(input))){
                // Ends when readNextEntry runs out of lines and throws DataFlashEofException
                while (!emitter.isCancelled() || !reader.ready()) {
                    DataFlashEntry entry = readNextEntry(reader);
                    // BUFFER backpressure queues entries without bound when the subscriber is
                    // slower than the file.
                    emitter.onNext(entry);
                }
            } catch (DataFlashEofException | RejectedExecutionException e) {
                // Only these two exceptions are swallowed and logged at debug level. An
                // IOException goes to onError, while the finally block still marks the reader
                // finished.
                LOG.debug("Error reading dataflash {}", e.toString());
            } catch (IOException e) {
                emitter.onError(e);
            } finally {
                // Avoids completing a stream that the subscriber has already cancelled, or that
                // has already failed.
                if (!emitter.isCancelled()) {
                    emitter.onComplete();
                }
                finished = true;
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public void close() throws IOException {
        // The try-with-resources block in readEntries already closes the stream when reading ends;
        // this call closes a stream that was never subscribed.
        if (input != null) {
            input.close();
        }
    }

    /**
     * End of input is judged by ready(). When no characters can be read without blocking, this
     * throws DataFlashEofException even if more data could arrive later.
     */
    private DataFlashEntry readNextEntry(BufferedReader stream) throws IOException, DataFlashEofException {
        while (stream.ready()) {
            String line = stream.readLine();
            DataFlashEntry entry = parseFormatLine(line);
            if (entry == null) {
                entry = parseGenericLine(line);
            }
            if (entry != null) {
                return entry;
            }
        }
        throw new DataFlashEofException();
    }

    /**
     * The two numeric groups and the leading id are dropped. The pattern is compiled again on
     * every call.
     */
    private DataFlashEntry parseFormatLine(String line) {
        Pattern pattern = Pattern.compile(FORMAT_LINE_PATTERN);
        Matcher matcher = pattern.matcher(line);
        if (matcher.find()) {
            if (matcher.groupCount() == 5) {
                return new MultiValueEntry(matcher.group(4), matcher.group(5));
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * A checked signal for end of input; readEntries catches it and completes the stream instead
     * of failing it.
     */
    static class DataFlashEofException extends Exception {
        DataFlashEofException() {
            super("EOF/EOS in DataFlash read");
        }
        DataFlashEofException(String reason) {
            super(reason);
        }
    }
}
