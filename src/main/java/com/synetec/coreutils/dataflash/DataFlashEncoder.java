/*
 * Writes a text log in which FMT lines declare message layouts and comma-separated lines carry the
 * messages. addFormat registers a layout with a numeric id and a byte length. open binds the
 * stream and writes an FMT line for each layout known so far, and layouts added later get theirs
 * at once. writeMessage emits a line only for a registered name. close closes the stream and
 * clears the open flag, so a later open writes every layout again.
 */
package com.synetec.coreutils.dataflash;

import com.synetec.coreutils.CollectionUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DataFlashEncoder implements Closeable {

    private static final Logger log = LoggerFactory.getLogger(DataFlashEncoder.class);
    private static final int HEADER_SIZE = 3;

    private OutputStream out;

    /**
     * Insertion order is what writeFormats follows, so FMT lines appear in the order formats were
     * first added, and a redeclared id keeps its place.
     */
    private final Map<String, MultiValueEntry> formats = new LinkedHashMap<>();
    /**
     * Numeric ids start at 1 and grow with each new name: the first format gets 1, the second 2.
     */
    private final Map<String, Integer> ids = new HashMap<>();
    private Map<String, Integer> lengths = new HashMap<>();

    private boolean initialized = false;

    private void writeFormats() throws IOException {
        for (String id : formats.keySet()) {
            writeFormat(id);
        }
    }

    private void writeFormat(String id) throws IOException {
        // For the ATT layout with id 1 this gives a line like FMT, 1, n, ATT, qfff, TimeC, Yaw,
        // Pitch, Roll, where n is the length from sizeOf.
        final String line = String.format(Locale.US, "FMT, %d, %d, %s, %s\n",
                ids.get(id), lengths.get(id), id, formats.get(id).getValue());

        out.write(line.getBytes());
    }

    void writeMessage(String name, String... values) throws IOException {
        if (!formats.containsKey(name)) {
            log.warn("Entry not declared in Format! Not writing to dataflash!");
            return;
        }

        final List<String> entries = new ArrayList<>();
        entries.add(name);
        entries.addAll(Arrays.asList(values));

        // The name comes first, then the values in the given order, joined by comma and space; the
        // flush after each line pushes every message out as it is written.
        out.write(CollectionUtils.join(entries, ", ").getBytes());
        out.write('\n');
        out.flush();
    }

    void open(OutputStream out) throws IOException {
        // A second open before close is ignored, and the stream it was given is not used.
        if (!initialized) {
            this.out = out;

            // Formats added after open are written as FMT lines by addFormat.
            writeFormats();

            initialized = true;
        }
    }

    @Override
    public void close() throws IOException {
        out.close();

        initialized = false;
    }

    /**
     * Redeclaring an id replaces its format and length and keeps its numeric id. A format added
     * after open has its FMT line written at once, before any message of it.
     */
    void addFormat(MultiValueEntry entry) {
        if (formats.containsKey(entry.getId())) {
            log.warn("Field already declared {}. Will overwrite.", entry.getId());
        }

        formats.put(entry.getId(), entry);
        ids.putIfAbsent(entry.getId(), ids.size() + 1);
        lengths.put(entry.getId(), sizeOf(entry.getValue()));
        if (initialized) {
            try {
                writeFormat(entry.getId());
            } catch (IOException e) {
                log.error("Error writing dataflash format.", e);
            }
        }
    }

    //Size (in bytes) of the specified format
    private int sizeOf(String value) {
        // The character class is built from every field type's string value, and the group takes
        // the first run of such characters that is followed by a comma, which for the layouts here
        // is the type letters before the first comma.
        final Pattern pattern = Pattern.compile(String.format(Locale.US, "([%s]+),", CollectionUtils.concat(DataFlashFieldType.getStringValues())));

        int size = 0;
        Matcher m = pattern.matcher(value);
        if (m.find()) {
            //There should only be one matched group
            final String result = m.group(1);

            for (char c : result.toCharArray()) {
                // Each type character must name a DataFlashFieldType constant through valueOf.
                final DataFlashFieldType fieldType = DataFlashFieldType.valueOf(String.valueOf(c));
                size += fieldType.getByteCount();
            }
        }

        // HEADER_SIZE is added even when nothing matched, so a layout with no type letters has
        // length 3.
        size += HEADER_SIZE;

        return size;
    }
}
