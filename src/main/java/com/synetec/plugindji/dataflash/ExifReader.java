/*
 * Reads the GPS latitude and longitude from an image file's EXIF tags into a Position, with
 * altitude fixed at zero.
 */
package com.synetec.plugindji.dataflash;

import android.media.ExifInterface;

import com.synetec.datastructs.Position;

import java.io.File;
import java.io.IOException;

public class ExifReader {
    private ExifReader() {
    }

    public static Position readPosition(File file) throws IOException {
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        float[] latLong = new float[2];
        // getLatLong fills the array as latitude then longitude and returns false when the tags
        // are absent, which turns into an IOException.
        if (!exif.getLatLong(latLong)) {
            throw new IOException("Cannot read exif data form the file: " + file.getAbsolutePath());
        }
        return new Position(latLong[0], latLong[1], 0.0);
    }
}
