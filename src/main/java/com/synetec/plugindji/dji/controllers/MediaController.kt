/*
 * Prepares and runs picture downloads from a DJI camera's media storage through RxJava chains.
 * Both public download paths first switch the camera into media-download mode, retrying, then list
 * media from internal or external storage. One path keeps media created within a mission's time
 * window and turns them into picture descriptors, merging in data from pictures read through the
 * dataflash helper and first trimming the dataflash pictures that sit closest together. The other
 * numbers the listed media whose index is requested, downloads them one after another into a
 * directory and emits each with its local path. Errors that carry a client abort are not retried.
 */
package com.synetec.plugindji.dji.controllers

import com.synetec.datastructs.Attitude
import com.synetec.datastructs.Position
import com.synetec.datastructs.Velocity
import com.synetec.libplugins.protocol.message.response.MissionPicturesListMessage
import com.synetec.plugindji.dataflash.DJIDataFlashHelper
import com.synetec.plugindji.rxcontrol.CameraRx
import com.synetec.plugindji.rxcontrol.MediaFileDownload
import com.synetec.plugindji.rxcontrol.MediaRepository
import com.synetec.plugindji.rxdji.common.RxException
import com.synetec.plugindji.rxdji.common.MutableHolder
import com.synetec.plugindji.rxdji.common.RetryWithDelay
import com.synetec.plugindji.rxdji.common.RxTransformers
import com.synetec.coreutils.GeoMath
import dji.common.camera.SettingsDefinitions
import dji.common.error.DJIError
import dji.sdk.base.BaseProduct
import dji.sdk.media.MediaFile
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.functions.Function3
import io.reactivex.functions.Predicate
import java.io.File
import java.util.ArrayList
import org.slf4j.LoggerFactory

/**
 * Wraps the product's camera and its media manager; the camera may be null, and both wrappers are
 * built from it once in init.
 */
class MediaController(baseProduct: BaseProduct) {

    private data class ImageData(
            var media: MediaFile,
            var position: Position? = null,
            var attitude: Attitude? = null,
            var velocity: Velocity? = null
    )

    companion object {
        /**
         * Slack, in ms, added on both sides of the mission's start and end times when media
         * creation times are matched against them.
         */
        private const val MISSION_TIME_MARGIN_MS = 10_000 //ms
        /**
         * Retry count and delay handed to RetryWithDelay when setting the camera mode; downloads
         * use their own pair below.
         */
        private const val SET_MODE_RETRY_COUNT = 30
        private const val SET_MODE_RETRY_DELAY_MS = 4000
        private const val DOWNLOAD_RETRY_COUNT = 20
        private const val DOWNLOAD_RETRY_DELAY_MS = 1000

        private val LOG = LoggerFactory.getLogger(MediaController::class.java)

    }

    private val mMediaRx: MediaRepository

    private val mCameraRx: CameraRx

    init {
        val camera = baseProduct.camera
        mCameraRx = CameraRx(camera)
        mMediaRx = MediaRepository(camera?.mediaManager)
    }

    /**
     * Each call builds a new Completable; cache() makes every subscriber of that one instance
     * share a single mode change and its outcome instead of sending the command again. Failures
     * are retried with the set-mode count and delay unless isNotAbortedByUser rejects them.
     */
    private fun setCameraModeToDownload(): Completable {
        return mCameraRx
            .setCameraMode(SettingsDefinitions.CameraMode.MEDIA_DOWNLOAD)
            .compose(RxTransformers.logCompletionAndErrors(LOG, "set camera mode to download"))
            .retryWhen(
                RetryWithDelay.retryWithPredicate(
                    Predicate { e: Throwable -> isNotAbortedByUser(e) }, SET_MODE_RETRY_COUNT, SET_MODE_RETRY_DELAY_MS
                )
            )
            .cache()
    }

    /**
     * True only when both the camera wrapper and the media manager wrapper report a connection.
     */
    fun canSynchronizeImages(): Boolean {
        return mCameraRx.isConnected() && mMediaRx.isConnected()
    }

    /**
     * Removes, in place, the pictures lying closest to the one before them until pictures is no
     * longer than medias; does nothing when it already isn't. Each distance is stored under the
     * index of the later picture of a pair, so the first picture is never removed. Example: 4
     * pictures, 3 medias, distances 5, 1 and 8 at indexes 1, 2 and 3 remove index 2.
     */
    private fun discardTooCloseImages(pictures: MutableList<MissionPicturesListMessage.PictureDescriptor>,
                                      medias: List<MediaFile>) {
        if (pictures.size > medias.size) {
            val excessCount = pictures.size - medias.size
            val distance2ImagesWithIndex: MutableMap<Int, Double> = mutableMapOf()

            // The -1 index marks that no previous picture exists yet, so this placeholder
            // descriptor is never measured.
            var prev = (-1 to MissionPicturesListMessage.PictureDescriptor("", "", 0))
            pictures.forEachIndexed { index, picture ->
                if (prev.first >= 0) {
                    distance2ImagesWithIndex[index] = this.getPictureDistance(prev.second.position, picture.position)
                }
                prev = index to picture
            }

            // remove from the highest index down so the remaining indexes stay valid
            distance2ImagesWithIndex.toList()
                .sortedBy { (_, distance) -> distance }
                .take(excessCount)
                .sortedByDescending { (index, _) -> index }
                .forEach { (index, _) ->
                    pictures.removeAt(index)
                }
        }
    }

    /**
     * The result and any error of leaving media download mode are not observed here.
     */
    fun abortDownload() {
        mMediaRx.exitMediaDownloading().subscribe()
    }

    /**
     * Lists the media whose index string is in picturesIdFromDataflash, keeps those accepted by
     * shouldBeDownloaded and downloads them into targetDirectory. concatMap starts the next
     * download only after the previous one emitted its final value, and distinct on localPath lets
     * each local file be emitted once.
     */
    fun downloadListedMediaFiles(useInternalStorage: Boolean,
                                 picturesIdFromDataflash: List<String>,
                                 shouldBeDownloaded: Predicate<MediaFileDownload>,
                                 targetDirectory: File): Flowable<MediaFileDownload> {

        // The predicate runs again after the cached list is flattened, this time on the renumbered
        // items that carry the count.
        return setCameraModeToDownload()
            .andThen(getIndexedListOfItemsToDownload(useInternalStorage, picturesIdFromDataflash, shouldBeDownloaded))
            .compose(RxTransformers.logValuesAndErrors(LOG, "get list of image to download"))
            .cache()
            .flatMapObservable { Observable.fromIterable(it) }
            .filter(shouldBeDownloaded)
            .concatMap(downloadMediaFile(targetDirectory))
            .toFlowable(BackpressureStrategy.BUFFER)
            .distinct { it.localPath }

    }

    /**
     * Switches to download mode, then builds descriptors for the mission's media; results and
     * errors are only logged on the way through.
     */
    fun retrievePictureDescriptorsToDownload(
        dataFlashHelper: DJIDataFlashHelper, useInternalStorage: Boolean
    ): Single<List<MissionPicturesListMessage.PictureDescriptor>> {
        return setCameraModeToDownload()
            .andThen(getPictureDescriptorsToDownload(dataFlashHelper, useInternalStorage))
            .doOnSuccess {
                LOG.debug(
                    "retrievePictureDescriptorsToDownload with" +
                            "useInternalStorage set to {} - result is a list of {} elements",
                    useInternalStorage, it.size
                )
            }
            .doOnError { e ->
                LOG.debug(
                    "retrievePictureDescriptorsToDownload with error {}", e
                )
            }
    }

    private fun getPictureDescriptorsToDownload(
        dataFlashHelper: DJIDataFlashHelper, useInternalStorage: Boolean
    ): Single<List<MissionPicturesListMessage.PictureDescriptor>> {
        val mediaSingle = mMediaRx.listMedia(useInternalStorage)
            .doOnSuccess { LOG.debug("Fetch image list ( size: {} )", it.size) }

        // Waits for the media list, the mission timestamp and the time offset together; a failure
        // in any of them fails the whole Single. The offset travels with the filtered media
        // because transformImagesToDescriptor takes it as well.
        val imagesSingle = Single.zip(
            mediaSingle,
            dataFlashHelper.getMissionTimestamp(),
            dataFlashHelper.getTimeOffset(),
            Function3 { medias, missionTimestamp, timeOffset ->
                val filteredMedia = filterMedias(medias, timeOffset, missionTimestamp)
                filteredMedia to timeOffset
            }
        )

        return imagesSingle
            .flatMap { (images, timeOffset) -> transformImagesToDescriptor(dataFlashHelper, images, timeOffset) }
    }

    private fun filterMedias(
        medias: List<MediaFile>,
        timeOffset: Long,
        missionTimestamp: DJIDataFlashHelper.MissionTimestamp
    ): List<MediaFile> {

        // Keeps media whose creation time, shifted by timeOffset, falls strictly inside the
        // mission window widened by MISSION_TIME_MARGIN_MS on each side. Example: start 100000,
        // end 160000, offset 0: a media at 95000 passes (above 90000), one at 170000 fails (not
        // below 170000).
        val earlierMedias = medias.filter {
            it.timeCreated + timeOffset > missionTimestamp.startTime - MISSION_TIME_MARGIN_MS
        }

        val laterMedias = earlierMedias.filter {
            it.timeCreated + timeOffset < missionTimestamp.endTime + MISSION_TIME_MARGIN_MS
        }

        val result = laterMedias.toList()

        LOG
            .debug(
                "{} medias found for mission executed between {} and {}",
                result.size,
                missionTimestamp.startTime,
                missionTimestamp.endTime,
                timeOffset
            )

        return result
    }

    /**
     * Transform the media "references" from the Media API to a list of pictures descriptors,
     * taking the remaining data of each descriptor from the dataflash picture at the same index.
     */
    private fun transformImagesToDescriptor(
        dataFlashHelper: DJIDataFlashHelper,
        medias: List<MediaFile>, timeOffset: Long
    ): Single<List<MissionPicturesListMessage.PictureDescriptor>> {
        // Merges by position: media i takes the dataflash descriptor at i, with its first three
        // values replaced by the media index, file name and creation time.
        return dataFlashHelper.readPictureDescriptors()
            .map { images ->
                val targetSize = images.size
                LOG.debug(
                    "images on the drone {} - " +
                            "images in the dataflash {}",
                    medias.size,
                    targetSize
                )

                val newImages = ArrayList<MissionPicturesListMessage.PictureDescriptor>(medias.size)

                // The trim mutates images; after the first call its size matches medias, so later
                // calls change nothing.
                medias.forEachIndexed { i, media ->
                    discardTooCloseImages(images, medias)

                    // Media beyond the last dataflash picture reuse the last one's data: with 5
                    // media and 3 pictures the indexes are 0, 1, 2, 2, 2. An empty dataflash list
                    // gives -1.
                    val imageIndex = minOf(i, images.size - 1)

                    val newImage = if (imageIndex >= 0) {
                        val imageData = images[imageIndex]

                        imageData.copy(
                            media.index.toString(),
                            media.fileName,
                            media.timeCreated
                        )
                    } else {
                        // With no dataflash pictures the descriptor holds only the media's own
                        // values.
                        MissionPicturesListMessage.PictureDescriptor(
                            media.index.toString(),
                            media.fileName,
                            media.timeCreated)
                    }
                    newImages.add(newImage)
                }
                newImages
            }
    }

    /**
     * Great-circle distance from GeoMath's haversine; a missing position gives 0.0, so a picture
     * without position counts as the closest and is discarded first.
     */
    private fun getPictureDistance(position1: Position?, position2: Position?): Double {
        return if (position1 != null && position2 != null) {
            GeoMath.haversineDistance(
                position1.latitude, position1.longitude, position2.latitude, position2.longitude
            )
        } else {
            0.0
        }
    }

    /**
     * Return a observable that emit the [MediaFileDownload] received from the API
     * after having download completed and updated its data structure
     * with the path of the local downloaded file
     */
    private fun downloadMediaFile(targetDirectory: File): (mediaReference: MediaFileDownload)
    -> ObservableSource<MediaFileDownload> = { mediaReference: MediaFileDownload ->
        Flowable.defer {
            // defer makes each retry subscription call downloadFile anew, restarting the download
            // of this file.
            mMediaRx.downloadFile(targetDirectory, mediaReference)
        }
            .retryWhen(
                RetryWithDelay.retryWithPredicate(
                    Predicate { e: Throwable -> isNotAbortedByUser(e) }, DOWNLOAD_RETRY_COUNT, DOWNLOAD_RETRY_DELAY_MS
                )
            )
            .map {
                // Every emitted value gets the local path; distinct drops repeated equal values
                // and lastOrError keeps only the last one, failing if none came.
                updateLocalPathOnMediaFileDownload(it.task, targetDirectory)
            }
            .distinct()
            .lastOrError()
            .toObservable()
    }

    /**
     * Builds a new value with the same sizes and media file plus the absolute path of a file named
     * after the media inside the given directory; it does not check that the file exists.
     */
    private fun updateLocalPathOnMediaFileDownload
                (mediaReference: MediaFileDownload, file: File): MediaFileDownload {
        return mediaReference.mediaFile
            .let { File(file, it.fileName) }
            .let {
                MediaFileDownload(
                    mediaReference.totalSize, mediaReference.downloadedSize, mediaReference.mediaFile, it.absolutePath
                )
            }
    }

    /**
     * False only for an RxException carrying MEDIA_REQUEST_CLIENT_ABORT, so that error ends the
     * retries instead of repeating them.
     */
    private fun isNotAbortedByUser(e: Throwable): Boolean {
        return e !is RxException || e.djiError != DJIError.MEDIA_REQUEST_CLIENT_ABORT
    }

    /**
     * Retrieve the pictures "references" from the Media Manager whose index is in the given list,
     * number them in order as [MediaFileDownload]s, keep the ones that should be downloaded
     * and set on each of them the total count of the kept references.
     */
    private fun getIndexedListOfItemsToDownload(
        useInternalStorage: Boolean,
        list: List<String>,
        shouldBeDownloaded: Predicate<MediaFileDownload>
    ): Single<List<MediaFileDownload>> {
        // Written by doOnNext and read after toList, which waits for every item, so the final map
        // sees the value left by the last kept item.
        val totalCount = MutableHolder(0)

        // scan emits the first match unchanged with 0 in its first field and gives each later
        // match the previous value plus one, a zero-based position among the matches. totalCount
        // ends as the last kept item's position plus one, and the final map puts it into the
        // second field of every item. Example: matches at positions 0 to 4 with 1 and 3 kept give
        // (1, 4) and (3, 4). No matches leave an empty list.
        return mMediaRx.listMedia(useInternalStorage)
            .doOnSuccess { LOG.debug("Fetch image list ( size: {} )", it.size) }
            .toObservable().flatMap { it -> Observable.fromIterable(it) }
            .filter { list.contains(it.index.toString()) }
            .map { MediaFileDownload(0, 0, it) }
            .scan { acc, ref -> MediaFileDownload(acc.totalSize + 1, 0, ref.mediaFile) }
            .filter(shouldBeDownloaded)
            .doOnNext { totalCount.value = it.totalSize + 1 /* the index is zero-based, the count is one more */}
            .toList().toObservable().flatMap { it -> Observable.fromIterable(it) }
            .map { MediaFileDownload(it.totalSize, totalCount.value, it.mediaFile) }
            .toList()
    }
}
