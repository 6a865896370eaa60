/*
 * Rejects a downloaded picture whose EXIF position lies within a rejection radius of the picture
 * tested just before it. The radius is read once from dataflash.log in the mission directory. Each
 * test compares against the position kept from the previous call, so results depend on the order
 * in which files are tested.
 */
package com.synetec.plugindji.download

import com.synetec.coreutils.GeoMath
import com.synetec.coreutils.predicates.Condition
import com.synetec.datastructs.Position
import com.synetec.libplugins.plugin.utils.DataFlashReader
import com.synetec.plugindji.dataflash.ExifReader
import com.synetec.plugindji.rxcontrol.MediaFileDownload
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import org.slf4j.LoggerFactory

/**
 * A qualifier that checks a downloaded file.
 */
internal class PictureDistanceQualifier(missionDir: File) : Condition<MediaFileDownload> {

    private var proximityThreshold: Double
    /**
     * Stays null until a file has been tested, so the first test passes.
     */
    private var lastPosition: Position? = null

    init {
        // If the log is missing the radius is 0.0, so any positive distance passes.
        proximityThreshold = try {
            DataFlashReader(File(missionDir, "dataflash.log")).readRejectionRadius()
        } catch (e: FileNotFoundException) {
            log.error("Could not retrieve rejection radius", e)
            0.0
        }
    }

    override fun test(mediaReference: MediaFileDownload): Boolean {
        var isCorrect = true
        try {
            val file = mediaReference.localFile
            val position = ExifReader.readPosition(file)
            val distance = getPictureDistance(lastPosition, position)
            // Example: with a radius of 5.0, a picture 3.2 from the previous one fails and a
            // picture 6.0 away passes. A null position gives a distance of 0.0, which fails once a
            // previous position exists.
            isCorrect = lastPosition == null || distance > proximityThreshold
            log.debug("Picture: {} is in correct distance: {}", file.name, isCorrect)
            // This is updated even when the picture fails, so the next file is measured from this
            // picture. A null position here lets the next file pass.
            lastPosition = position
        } catch (e: IOException) {
            log.error("Error reading exif data on file.", e)
        }

        return isCorrect
    }

    companion object {
        private val log = LoggerFactory.getLogger(PictureDistanceQualifier::class.java)
    }

    /**
     * Approximate 2d distance between image positions using haversineDistance.
     *
     * @param prevPos given previous position as geopoint
     * @param lastPos  given current position as geopoint
     * @return  approximate 2d distance between the given positions or zero
     */
    private fun getPictureDistance(prevPos: Position?, lastPos: Position?): Double {
        return if (prevPos != null && lastPos != null) {
            GeoMath.haversineDistance(
                prevPos.latitude, prevPos.longitude,
                lastPos.latitude, lastPos.longitude
            )
        } else {
            0.0
        }
    }
}
