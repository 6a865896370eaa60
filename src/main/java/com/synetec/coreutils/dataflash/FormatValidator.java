/*
 * Checks a data line's fields against a format string whose first comma-separated part holds one
 * type code per field, such as "BBnNZ". validateLine splits the line the same way and passes the
 * fields to validateFields.
 */
package com.synetec.coreutils.dataflash;

import com.synetec.coreutils.CollectionUtils;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FormatValidator {

    private static final Logger LOG = LoggerFactory.getLogger(FormatValidator.class);

    public boolean validateLine(String format, String line) {
        return validateFields(format, Arrays.asList(line.split("\\,\\s*")));
    }

    public boolean validateFields(String format, List<String> values) {
        String[] formatParts = format.split("\\,\\s*");
        boolean invalid = false;
        // Too few values fail at once. Too many only log a warning, and the first N are checked:
        // format "Bh, A, B" with values ["1", "2", "3"] checks "1" as B and "2" as h and returns
        // true.
        if (values.size() != formatParts[0].length()) {
            LOG.warn("Error validating {}; number of fields does not match format: {}",
                    CollectionUtils.join(values, ", "), format);
            if (values.size() < formatParts[0].length()) {
                return false;
            }
        }

        // Each character of the first format part is the type of one field
        for (int i = 0; i < formatParts[0].length(); i++) {
            // valueOf throws IllegalArgumentException for a character that isn't a type code; it
            // is not caught here.
            if (!DataFlashFieldType.valueOf(formatParts[0].substring(i, i + 1))
                    .matches(values.get(i))) {
                LOG.warn("Error validating {} for entry {} with format {}",
                        values.get(i), values, format);
                invalid = true;
            }
        }
        // Every field is checked even after a failure, so each bad value gets its own warning.
        return !invalid;
    }
}
