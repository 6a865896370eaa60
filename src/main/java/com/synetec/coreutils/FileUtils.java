package com.synetec.coreutils;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FileUtils {

    private static final Logger LOG = LoggerFactory.getLogger(FileUtils.class);

    private FileUtils() {
        // only static methods
    }

    /**
     * Appends a line to file or adds it as first line if the file is empty.
     *
     * @param line The line to be appended
     * @param file The target file. Gets created if not existent.
     */
    public static void appendLine(String line, File file)
    {
        FileWriter fw = null;
        BufferedWriter out = null;
        try {
            fw = new FileWriter(file, true);
            out = new BufferedWriter(fw);

            // The separator is written before the new line, so the file never ends with a newline
            // added here.
            if (file.length() != 0) {
                out.newLine();
            }
            out.write(line);

            out.flush();
            out.close();
        } catch (IOException e) {
            // Failures are only logged; the caller is not told the line was not written.
            LOG.error(e.toString());
        } finally {
            try {
                if (fw != null) {
                    // FileWriter is closed before the BufferedWriter; this is only harmless
                    // because out was already flushed and closed in the try block.
                    fw.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                LOG.error(e.toString());
            }
        }
    }

    /**
     * Deletes the last linecount number of lines from the file.
     *
     * @param linecount The number of lines to truncate
     * @param file      The target file
     */
    public static void truncateLastLines(int linecount, File file)
    {
        RandomAccessFile raf = null;
        try {
            // Lines are found by scanning bytes for '\n', so only single-byte newline encodings
            // are handled.
            raf = new RandomAccessFile(file, "rw");
            long pos = raf.length() - 1;

            for (int i = 0; i < linecount; i++) {
                while (true) {
                    // Starting at length - 2 skips the final byte, so a trailing newline does not
                    // count as a line end.
                    pos--;
                    raf.seek(pos);
                    // A newline at offset 0 is not accepted as a boundary; the scan goes on and
                    // seek(-1) raises an IOException that is only logged.
                    if (raf.readByte() == '\n' && pos != 0) {
                        break;
                    }
                }
                pos--;
            }
            // Keeps bytes up to and including pos, which is the byte before the removed newline,
            // so the kept text has no trailing newline.
            raf.setLength(pos + 1);
        } catch (IOException e) {
            LOG.error(e.toString());
        } finally {
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e) {
                LOG.error(e.toString());
            }
        }
    }

    /**
     * Reads the last N lines from a text file.
     *
     * @param linecount The number of lines to read
     * @param file      The text file
     * @return The lines as a \n delimited string. If the start of the file is
     * reached, all of its lines are returned. On error null is returned.
     */
    public static String readLastLines(int linecount, File file)
    {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            long fileLength = raf.length() - 1;
            StringBuilder sb = new StringBuilder();
            int count = 0;
            int nextByte = -1;

            // Scans backwards one byte at a time, building the text reversed and flipping it at
            // the end.
            for (long filePointer = fileLength; filePointer != -1; filePointer--) {
                raf.seek(filePointer);
                int readByte = raf.readByte();

                if (readByte == '\n') {
                    // A newline in the last byte is a terminator, not a line boundary. A '\r'
                    // counts likewise, and not before a '\n', so a "\r\n" break counts once.
                    if (filePointer < fileLength) {
                        count = count + 1;
                    }
                } else if (readByte == '\r') {
                    if (filePointer < fileLength && nextByte != '\n') {
                        count = count + 1;
                    }
                }
                if (count >= linecount) {
                    break;
                }
                // Each byte is cast to char, so only single-byte encodings come out right.
                sb.append((char) readByte);
                nextByte = readByte;
            }
            return sb.reverse().toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e) {
                LOG.error(e.toString());
            }
        }
        return null;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            LOG.error("Can't close closeable.", e);
        }
    }
}
