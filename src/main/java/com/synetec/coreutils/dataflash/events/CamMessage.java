/*
 * Logs a photo event as a CAM line: image id, photo time, position, attitude and a callback flag
 * after the timestamp. The line carries both an absolute and a relative altitude, and the parser
 * rebuilds the position from latitude, longitude and the relative one.
 */
package com.synetec.coreutils.dataflash.events;

import com.synetec.coreutils.dataflash.MultiValueEntry;
import com.synetec.coreutils.dataflash.TimeSource;
import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.Position;

import io.reactivex.Observable;

import java.util.Arrays;

public class CamMessage extends DataFlashMessage {

    public static final String TYPE = "CAM";
    /**
     * Entry 5, the absolute altitude, is skipped: the Position gets entries 3, 4 and 6, so its
     * altitude is the relative value encode wrote. Entry 10 is read with Boolean.parseBoolean,
     * which gives true only for the text true in any letter case.
     */
    public static final MessageParser<CamMessage> DFCREATOR = entries -> (CamMessage) new CamMessage(
            entries[1],
            Long.parseLong(entries[2]),
            new Position(Double.parseDouble(entries[3]),
                    Double.parseDouble(entries[4]),
                    Double.parseDouble(entries[6])),
            new Attitude(Double.parseDouble(entries[7]),
                    Double.parseDouble(entries[8]),
                    Double.parseDouble(entries[9])),
            Boolean.parseBoolean(entries[10]))
            .withTimestamp(entries[0]);

    private final String imageId;
    private final long photoTime;
    private final Position position;
    private final Attitude attitude;
    private final boolean callback;

    public CamMessage(String imageId, long photoTime, Position position, Attitude attitude, boolean callback) {
        // A null image id is stored as an empty string, since RxJava 2 does not allow null items
        // in the Observable that encode builds.
        if (imageId == null) {
            this.imageId = "";
        } else {
            this.imageId = imageId;
        }

        this.photoTime = photoTime;
        this.position = position;
        this.attitude = attitude;
        this.callback = callback;
    }

    public static MultiValueEntry defineFormat() {
        return new MultiValueEntry(TYPE, "qZqfffffffN, TimeC, ImageId, PhotoTime, Lat, Lng, Alt, RelAlt, Yaw, Pitch, Roll, isCallback");
    }

    @Override
    public MultiValueEntry getFormat() {
        return CamMessage.defineFormat();
    }

    public Attitude getAttitude() {
        return attitude;
    }

    public boolean isCallback() {
        return callback;
    }

    public String getImageId() {
        return imageId;
    }

    public long getPhotoTime() {
        return photoTime;
    }

    public Position getPosition() {
        return position;
    }

    @Override
    public Observable<String> encode(TimeSource timeSource) {
        // With eleven values, fromIterable is used because Observable.just takes at most ten
        // items. For altitude 15 and ASL reference 100, Alt is written as 115 and RelAlt as 15.
        return Observable.fromIterable(Arrays.asList(
                timeSource.getTimestamp(),
                imageId,
                photoTime,
                position.getLatitude(),
                position.getLongitude(),
                position.getAltitude() + position.getAslReference(),
                position.getAltitude(),
                attitude.getYaw(),
                attitude.getPitch(),
                attitude.getRoll(),
                callback))
                .map(s -> String.valueOf(s));
    }
}
