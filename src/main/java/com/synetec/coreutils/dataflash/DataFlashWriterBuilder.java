/*
 * Configures a single DataFlashWriterImpl. The writer's constructor registers the FMT format,
 * useWriter then adds the built-in message formats, and open attaches the output stream and writes
 * two PARM messages holding the format version and platform from DataFlashConstants. Calls on the
 * builder must therefore come in order: formats and time source first, then open. open returns
 * that same writer instance.
 */
package com.synetec.coreutils.dataflash;

import com.synetec.coreutils.dataflash.events.AttitudeDataFlashMessage;
import com.synetec.coreutils.dataflash.events.BatteryDataFlashMessage;
import com.synetec.coreutils.dataflash.events.CamMessage;
import com.synetec.coreutils.dataflash.events.FlyingStateDataFlashMessage;
import com.synetec.coreutils.dataflash.events.GimbalMessage;
import com.synetec.coreutils.dataflash.events.GpsMessage;
import com.synetec.coreutils.dataflash.events.MipMessage;
import com.synetec.coreutils.dataflash.events.ParmMessage;
import com.synetec.coreutils.dataflash.events.SatMessage;
import com.synetec.coreutils.dataflash.events.SdcMessage;
import com.synetec.coreutils.dataflash.events.StorageLocationMessage;
import com.synetec.coreutils.dataflash.events.StorageMessage;
import com.synetec.coreutils.dataflash.events.TextMessage;
import com.synetec.coreutils.dataflash.events.VelocityDataFlashMessage;
import com.synetec.coreutils.dataflash.events.WaypointMessage;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Each builder owns one writer. Formats added after open() are passed straight to the encoder,
 * which writes their FMT lines at once.
 */
public class DataFlashWriterBuilder {

    /**
     * The writer that every builder method configures and that open returns.
     */
    private DataFlashWriterImpl writer;

    public DataFlashWriterBuilder() {
        this.useWriter(new DataFlashWriterImpl());
    }

    /**
     * Lets a subclass supply another writer. All built-in formats are added again to the one
     * passed in.
     */
    protected void useWriter(DataFlashWriterImpl writer) {
        this.writer = writer;
        this.addFormat(ParmMessage.defineFormat());
        this.addFormat(BatteryDataFlashMessage.defineFormat());
        this.addFormat(AttitudeDataFlashMessage.defineFormat());
        this.addFormat(GimbalMessage.defineFormat());
        this.addFormat(GpsMessage.defineFormat());
        this.addFormat(SatMessage.defineFormat());
        this.addFormat(VelocityDataFlashMessage.defineFormat());
        this.addFormat(CamMessage.defineFormat());
        this.addFormat(WaypointMessage.defineFormat());
        this.addFormat(MipMessage.defineFormat());
        this.addFormat(SdcMessage.defineFormat());
        this.addFormat(TextMessage.defineFormat());
        this.addFormat(FlyingStateDataFlashMessage.defineFormat());
        this.addFormat(StorageMessage.defineFormat());
        this.addFormat(StorageLocationMessage.defineFormat());
    }

    /**
     * Delegates to the writer, which passes the format to the encoder under its lock.
     */
    public DataFlashWriterBuilder addFormat(MultiValueEntry format) {
        writer.writeFormat(format);
        return this;
    }

    public DataFlashWriter open(OutputStream stream) throws IOException {
        // The two PARM messages are encoded with the time source set at this moment, so
        // withTimeSource must be called before open to affect them.
        this.writer.open(stream);
        writer.write(new ParmMessage("FORMAT_VERSION", String.valueOf(DataFlashConstants.FORMAT_VERSION)));
        writer.write(new ParmMessage("PLATFORM", DataFlashConstants.PLATFORM));
        return writer;
    }

    /**
     * Takes effect for messages encoded after this call.
     */
    public DataFlashWriterBuilder withTimeSource(TimeSource timeSource) {
        this.writer.setTimeSource(timeSource);
        return this;
    }
}
