package com.synetec.plugindji.dji.controllers

import android.graphics.SurfaceTexture
import android.view.Surface
import app.env.AppContextHolder
import com.synetec.datastructs.Attitude
import com.synetec.datastructs.Position
import com.synetec.libplugins.plugin.camera.StillCapture
import com.synetec.libplugins.plugin.command.ResponseSink
import com.synetec.libplugins.plugin.video.codec.CodecCallback
import com.synetec.libplugins.plugin.video.codec.H264Decoder
import com.synetec.libplugins.plugin.video.codec.SurfaceProvider
import com.synetec.libplugins.plugin.video.codec.VideoCodec
import com.synetec.plugindji.rxcontrol.CameraRx
import dji.common.camera.SettingsDefinitions
import dji.sdk.base.BaseProduct
import dji.sdk.camera.VideoFeeder
import dji.sdk.codec.DJICodecManager
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.io.File
import org.slf4j.LoggerFactory

/**
 * This class is responsible for managing picture transmission from the DJI onboard camera.
 *
 * The transcoded video feed is used instead of the primary one when the feeder needs
 * key frames or lens distortion calibration.
 */
class VideoController(private val baseProduct: BaseProduct?) {
    companion object {
        private val logger = LoggerFactory.getLogger(VideoController::class.java)
    }

    /**
     * Listener notified when the resolution of the decoded video changes.
     */
    interface VideoResolutionChangedListener {
        /**
         * Called each time the incoming video feed changes resolution.
         *
         * @param width the new frame width
         * @param height the new frame height
         */
        fun onResolutionChanged(width: Int, height: Int)
    }

    private val surfaceProvider: SurfaceProvider = object : SurfaceProvider {
        override fun getSurface(): Surface? {
            return this@VideoController.surface
        }
    }

    private val decoderCallback = object : CodecCallback {
        override fun onSizeChanged(width: Int, height: Int) {
            logger.debug("onVideoDecoderFormatChanged($width,$height)")
            videoWidth = width
            videoHeight = height
            resolutionListener?.onResolutionChanged(width, height)
            // A pending live preview request can only be served once the resolution is known.
            if (livePreviewRequested) {
                createFrameGrabberIfReady()
            }
        }

        override fun onFrameAvailable() {
            logger.trace("onVideoDecodingBegins()")
        }

        override fun onEndOfStream() {}
    }

    private val djiVideoCallback: VideoFeeder.VideoDataListener = object : VideoFeeder.VideoDataListener {
        override fun onReceive(bytes: ByteArray, len: Int) {
            // Each decoder gets its own buffer from makeBuffer; the same bytes and length are
            // wrapped twice.
            videoDecoder
                    ?.accept(makeBuffer(bytes, len))
            frameGrabDecoder
                    ?.accept(makeBuffer(bytes, len))
        }
    }

    /**
     * Creates the grabber only once both dimensions are positive, so a request made before the
     * first size change stays pending in livePreviewRequested until onSizeChanged calls this
     * again.
     */
    private fun createFrameGrabberIfReady() {
        if (videoHeight > 0 && videoWidth > 0) {
            logger.trace("Creating FrameGrabDecoder")
            frameGrabDecoder = StillCapture(workDir,
                    videoWidth,
                    videoHeight)
            // Clearing the request here keeps a later size change from building a second grabber
            // over this one.
            livePreviewRequested = false
        }
    }
    private var videoWidth : Int = 0
    private var videoHeight : Int = 0
    private var workDir : File? = null
    private var enabledVideo : Boolean = false
    private var livePreviewRequested : Boolean = false
    private var videoDecoder : VideoCodec? = null
    private var surface : Surface? = null
    private var resolutionListener: VideoResolutionChangedListener? = null
    private var frameGrabDecoder : StillCapture? = null
    private var codecManager : DJICodecManager? = null

    private fun ensureCameraInShootingMode(): Completable {
        // A missing product or camera does not fail the chain; setup still runs because the feed
        // may still deliver data.
        if (baseProduct == null) {
            // Try to return the observable anyway. Maybe the video channel will still come thru.
            logger.warn("No product found; will try to retrieve video feed anyway")
            return Completable.complete()
        }

        return if (baseProduct.camera == null) {
            // Try to return the observable anyway. Maybe the video channel will still come thru.
            logger.warn("No camera found; will try to retrieve video feed anyway")
            Completable.complete()
        } else CameraRx(baseProduct.camera)
                .setCameraMode(SettingsDefinitions.CameraMode.SHOOT_PHOTO)
    }

    private fun getVideoFeed(): VideoFeeder.VideoFeed {
        val feed : VideoFeeder.VideoFeed = if (isTranscodedVideoFeedNeeded())
            VideoFeeder.getInstance().provideTranscodedVideoFeed()
        else VideoFeeder.getInstance().primaryVideoFeed
        return feed
    }

    private fun initializeDecoder(): Completable {
        return Completable.fromAction(object : Action {
            override fun run() {
                logger.trace("create H264BufferedDecoder()")
                // The codec manager and its surface texture are made once and kept across repeated
                // setup runs.
                if (codecManager == null) codecManager = DJICodecManager(
                        AppContextHolder.getAppContext(),
                        SurfaceTexture(0),
                        100, 100)
                // The decoder is kept across repeated setup runs; only disableVideoStreaming
                // clears it.
                if (videoDecoder == null) {
                    videoDecoder = H264Decoder(surfaceProvider)
                    videoDecoder?.setCallback(decoderCallback)
                    logger.trace("have surface ? "+(surface != null))
                    // A surface given before the decoder existed unpauses the new decoder, as
                    // setSurface does for an existing one.
                    if (surface != null) {
                        videoDecoder?.setPaused(false)
                    }
                }
                logger.trace("register DJI video callback")
                // Registration goes to whichever feed isTranscodedVideoFeedNeeded selects at this
                // moment.
                if (!getVideoFeed().addVideoDataListener(djiVideoCallback))
                    logger.warn("Failed to register data listener on primary feed; try secondary")
            }
        })
    }

    /**
     * False when VideoFeeder.getInstance() returns null, which makes getVideoFeed fall back to the
     * primary feed.
     */
    private fun isTranscodedVideoFeedNeeded(): Boolean {
        return (VideoFeeder.getInstance() != null
                && (VideoFeeder.getInstance().isFetchKeyFrameNeeded
                || VideoFeeder.getInstance().isLensDistortionCalibrationNeeded))
    }

    private fun makeBuffer(bytes: ByteArray, len: Int): VideoCodec.EncodedBuffer {
        // The wrapper type follows the same transcoding check as getVideoFeed, so buffers match
        // the feed the listener was registered on, as long as the feeder flags do not change in
        // between.
        return if (isTranscodedVideoFeedNeeded())
            EncodedFrame(bytes, len)
        else VideoCodec.EncodedBuffer(bytes, len)
    }

    /**
     * Begins the video feed: puts the camera in shooting mode, then sets up the decoder
     * and registers the DJI video callback.
     */
    fun enableVideoStreaming() {
        logger.trace("enableVideoStreaming()")
        if (enabledVideo) {
            logger.warn("video streaming already enabled")
            return
        }
        // Set before the asynchronous chain finishes, so a second call made while setup is still
        // running returns early.
        enabledVideo = true
        // The camera mode is set first; once it completes, the decoder setup runs on the Android
        // main thread.
        ensureCameraInShootingMode()
                .onErrorComplete()
                .observeOn(AndroidSchedulers.mainThread())
                .andThen(initializeDecoder())
                .subscribe(Action {}, object : Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        logger.error("Failure enabling video. ", e)
                        enabledVideo = false
                    }
                })
    }

    val isLivePreviewEnabled : Boolean
        get() = frameGrabDecoder != null

    /**
     * Stops the video feed and resets the associated decoder state.
     */
    fun disableVideoStreaming() {
        logger.trace("disableVideoStreaming()")
        enabledVideo = false
        // Without a VideoFeeder this returns before the decoder is destroyed, so videoDecoder and
        // surface keep their values; only enabledVideo is cleared.
        if (VideoFeeder.getInstance() == null) {
            logger.warn("disableVideoStreaming -- no VideoFeeder")
            return
        }
        // The listener is removed from the feed chosen now, which is the one it was added to only
        // if the transcoding check gives the same answer as at registration.
        getVideoFeed().removeVideoDataListener(djiVideoCallback)
        videoDecoder?.destroy()
        videoDecoder = null
        surface = null
    }

    fun setSurface(surface: Surface) {
        logger.trace("setSurface()")
        this.surface = surface
        // A surface to render on unpauses an existing decoder.
        videoDecoder?.setPaused(false)
    }

    /**
     * Requests a still frame from the frame grab decoder, if live preview is enabled.
     * @param reliableChannel the channel used by the caller to reply to the app
     */
    fun grabFrame(position: Position, attitude: Attitude, reliableChannel: ResponseSink) {
        // Without a grabber the request is dropped and the channel gets nothing from here.
        if (isLivePreviewEnabled) {
            frameGrabDecoder?.grabFrame(position, attitude, reliableChannel)
        }
    }

    /**
     * Registers a listener which will be notified when the video resolution changes.
     */
    fun registerReadyForSurfaceListener(listener: VideoResolutionChangedListener) {
        this.resolutionListener = listener
    }

    /**
     * Enables the generation of live preview frames. The frame grab decoder is created
     * as soon as the video resolution is known.
     *
     * @param workDir the working directory handed to the frame grab decoder
     * @return false if live preview could not be enabled (eg. video streaming disabled, already enabled, etc)
     */
    fun enableLivePreview(workDir: File): Boolean {
        logger.trace("enableLivePreview()")
        if (!enabledVideo) {
            logger.error("Live preview only available if video streaming enabled.")
            return false
        }
        // A grabber that already exists, or a request still waiting for a resolution, makes this
        // return false, so at most one grabber exists.
        if (frameGrabDecoder != null) {
            logger.error("Frame grab decoder already created.")
            return false
        }
        if (livePreviewRequested) {
            logger.error("Live preview already requested.")
            return false
        }
        livePreviewRequested = true
        // Stored so createFrameGrabberIfReady can use it later from onSizeChanged if the
        // resolution is not known yet.
        this.workDir = workDir
        createFrameGrabberIfReady()
        return true
    }


    /**
     * Only the grabber is released; a request still waiting for a resolution stays set and will
     * create a grabber on the next size change.
     */
    fun disableLivePreview() {
        logger.trace("disableLivePreview()")
        frameGrabDecoder?.release()
        frameGrabDecoder = null
    }

}
