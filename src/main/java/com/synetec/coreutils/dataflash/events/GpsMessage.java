/*
 * Logs a position as a GPS line of timestamp, latitude, longitude, absolute altitude and relative
 * altitude, and rebuilds it from such a line.
 */
package com.synetec.coreutils.dataflash.events;

import com.synetec.coreutils.dataflash.MultiValueEntry;
import com.synetec.coreutils.dataflash.TimeSource;
import com.synetec.datastructs.Position;

import io.reactivex.Observable;

public class GpsMessage extends DataFlashMessage {

    public static final String TYPE = "GPS";
    /**
     * Entry 3, the absolute altitude, is skipped; the third Position argument is entry 4, the
     * altitude before the ASL reference was added.
     */
    public static final MessageParser<GpsMessage> DFCREATOR = entries -> (GpsMessage) new GpsMessage(new Position(Double.parseDouble(
            entries[1]), Double.parseDouble(entries[2]), Double.parseDouble(entries[4]))).withTimestamp(entries[0]);

    private final Position position;

    public GpsMessage(Position position) {
        this.position = position;
    }

    public static MultiValueEntry defineFormat() {
        return new MultiValueEntry(TYPE, "qffff, TimeC, Lat, Lng, Alt, RelAlt");
    }

    @Override
    public MultiValueEntry getFormat() {
        return GpsMessage.defineFormat();
    }

    public Position getPosition() {
        return position;
    }

    /**
     * The order must match the format: TimeC, Lat, Lng, Alt, RelAlt.
     */
    @Override
    public Observable<String> encode(TimeSource timeSource) {
        // Alt is altitude plus ASL reference and RelAlt the altitude alone: altitude 20 with
        // reference 300 gives Alt 320 and RelAlt 20.
        return Observable.just(timeSource.getTimestamp(),
                position.getLatitude(),
                position.getLongitude(),
                position.getAltitude() + position.getAslReference(),
                position.getAltitude())
                .map(s -> String.valueOf(s));
    }
}
