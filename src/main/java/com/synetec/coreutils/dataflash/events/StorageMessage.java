/*
 * Logs drive storage state as an STRG line of timestamp, availability, free space in MB, error
 * code and error text, and rebuilds a DroneStorage from such a line.
 */
package com.synetec.coreutils.dataflash.events;

import com.synetec.coreutils.dataflash.MultiValueEntry;
import com.synetec.coreutils.dataflash.TimeSource;
import com.synetec.datastructs.DroneStorage;
import com.synetec.datastructs.ErrorDescriptor;

import io.reactivex.Observable;

public class StorageMessage extends DataFlashMessage {

    public static final String TYPE = "STRG";
    /**
     * Entry 0 is the timestamp. valueOf throws on an unknown code, and a NO_ERROR code
     * ignores entry 4.
     */
    public static final MessageParser<StorageMessage> DFCREATOR = entries -> {
        // The error code in entry 3 is read by name, so it must be the text encode wrote for the
        // code.
        ErrorDescriptor errorDescriptor = ErrorDescriptor.ErrorCode.valueOf(entries[3]) != ErrorDescriptor.ErrorCode.NO_ERROR
                ? new ErrorDescriptor(
                ErrorDescriptor.ErrorCode.valueOf(entries[3]),
                entries[4])
                : new ErrorDescriptor();

        // Entry 1 is the availability name and entry 2 the free megabytes, which must be an
        // integer.
        DroneStorage droneStorage = new DroneStorage(
                DroneStorage.Availability.valueOf(entries[1]),
                Integer.parseInt(entries[2]),
                errorDescriptor);

        return (StorageMessage) new StorageMessage(droneStorage).withTimestamp(entries[0]);
    };

    private final DroneStorage storage;

    public StorageMessage(DroneStorage storage) {
        this.storage = storage;
    }

    public static MultiValueEntry defineFormat() {
        return new MultiValueEntry(TYPE, "qZNZZ, TimeC, Availability, FreeStorageMB, ErrorCode, ErrorString");
    }

    @Override
    public MultiValueEntry getFormat() {
        return StorageMessage.defineFormat();
    }

    public DroneStorage getStorage() {
        return storage;
    }

    @Override
    public Observable<String> encode(TimeSource timeSource) {
        // The error text is the descriptor's product message, which must not be null since
        // Observable.just rejects null items.
        final String errorMessage = storage.getErrorDescriptor().getProductMessage();
        return Observable.just(timeSource.getTimestamp(),
                storage.getAvailability(),
                storage.getAvailableStorageMB(),
                storage.getErrorDescriptor().getErrorCode(),
                errorMessage)
                .map(s -> String.valueOf(s));
    }
}
