package com.synetec.libplugins.plugin.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraceFormatter {

    /**
     * Format the current stack trace as text.
     *
     * @return a {@link String} containing the formatted stack trace.
     */
    public static String format() {
        StringWriter output = new StringWriter();
        PrintWriter writer = new PrintWriter(output, true);

        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace != null) {
            // Starts at 3 to leave out the frames for getStackTrace and this method, so output
            // begins near the caller.
            for (int i = 3; i < stackTrace.length; ++i) {
                writer.append("  ");
                writer.append("\tat ").append(stackTrace[i].toString()).append("\n");
            }
        }
        return output.getBuffer().toString();
    }
}
