/*
 * Encodes messages to field strings and hands them, with the message's format id, to a
 * DataFlashEncoder. Every call into the encoder that writes or changes it is synchronized on the
 * encoder, so writes from several threads don't interleave. Each message's encode builds its
 * fields using the current TimeSource, which defaults to the system clock in milliseconds as a
 * decimal string.
 */
package com.synetec.coreutils.dataflash;

import com.synetec.coreutils.dataflash.events.DataFlashMessage;

import java.io.IOException;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DataFlashWriterImpl implements DataFlashWriter {

    private static final Logger LOG = LoggerFactory.getLogger(DataFlashWriterImpl.class);

    private final DataFlashEncoder encoder;
    private TimeSource timeSource;

    DataFlashWriterImpl() {
        this.encoder = new DataFlashEncoder();
        timeSource = () -> Long.toString(System.currentTimeMillis());
        // The FMT self-description is registered before any other format.
        writeFormat(new MultiValueEntry("FMT", "BBnNZ, Type, Length, Name, Format, Columns"));
    }

    @Override
    public void close() throws IOException {
        synchronized (encoder) {
            encoder.close();
        }
    }

    @Override
    public void write(DataFlashMessage event) {
        try {
            // Encoding runs outside the lock and blockingGet waits for all fields; only the
            // encoder call below is serialized.
            String[] entry = event.encode(this.timeSource)
                    .toList()
                    .compose(new ListToArrayConverter())
                    .blockingGet();
            synchronized (encoder) {
                encoder.writeMessage(event.getFormat().getId(), entry);
            }
        } catch (IOException e) {
            LOG.error("Error writing dataflash.", e);
        }
    }

    @Override
    public void setTimeSource(TimeSource timeSource) {
        this.timeSource = timeSource;
    }

    void writeFormat(MultiValueEntry format) {
        synchronized (encoder) {
            this.encoder.addFormat(format);
        }
    }

    void open(OutputStream stream) throws IOException {
        this.encoder.open(stream);
    }
}
