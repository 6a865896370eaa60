package com.synetec.libplugins.plugin.video.codec;

import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Environment;
import android.view.Surface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.synetec.libplugins.plugin.camera.DecodedFrame;

/**
 * Decodes an H.264 video stream with {@link MediaCodec}, rendering onto the surface given by a {@link SurfaceProvider}.
 * <p/>
 * Data is fed through {@link #accept(com.synetec.libplugins.plugin.camera.DecodedFrame)}; decoding starts once SPS and
 * PPS are known and decoding has been enabled.
 */
public class H264Decoder implements NaluParameterSetListener, VideoCodec {

    private static final Logger LOG = LoggerFactory.getLogger(H264Decoder.class);

    // Timeout for dequeuing codec buffers, in microseconds.
    private static final int TIMEOUT_US = 10000;

    private static boolean DUMP_RAW = false;
    private static boolean LOG_NAL_UNITS = false;

    /**
     * Workspace for various forms of data useful in following methods.
     */
    // @formatter off
    private byte[]                                     spsBytes;
    private byte[]                                     ppsBytes;
    private MediaFormat                                mediaFormat;
    private MediaCodec                                 mediaCodec;
    private Thread                                     decodeThread   = null;
    private Thread                                     parseThread    = null;
    private final NaluParser                           naluParser     = new NaluParser();
    private SurfaceProvider                            surfaceProvider = null;
    private volatile int                               width          = 0;
    private volatile int                               height         = 0;
    @SuppressWarnings( "unused" ) private Rect         cropRect       = null;
    private int                                        presentationTimeUs = 0;
    private volatile boolean                           decodeStopped  = true;
    private volatile boolean                           parseStopped   = true;
    private boolean                                    awaitingAccessUnitStart = true;
    private ByteBuffer                                 accessUnitBuffer = null;
    private List<NaluParser.NalUnit>                   nalUnits        = new ArrayList<>();
    /**
     * Incoming frame queue, filled by {@link #accept(com.synetec.libplugins.plugin.camera.DecodedFrame)} and consumed by
     * the parsing thread.
     */
    private final BlockingQueue<DecodedFrame>          packetQueue    = new LinkedBlockingQueue<>();
    /**
     * Internal Decode queue: used to decouple the {@link #packetQueue} from the {@link MediaCodec} dealings. Handled as
     * a producer/consumer queue of access units.
     */
    private final ConcurrentLinkedQueue<ByteBuffer>    decodeQueue    = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<ByteBuffer>    freeBuffers    = new ConcurrentLinkedQueue<>();
    private final AccessUnitDetector                   accessUnitDetector = new AccessUnitDetector();
    private volatile boolean                           expectAud      = true;
    private RawDumper                  				   rawDumper		  = new RawDumper();
    private boolean                                    decodingEnabled = false;
    private List<CodecCallback>                        listeners      = new ArrayList<>();
    private int                                        pendingCount   = 0;
    // @formatter on

    public H264Decoder(SurfaceProvider mSurfaceProvider) {
        this.surfaceProvider = mSurfaceProvider;
        naluParser.addListener(this);
    }

    /**
     * Destroys the internals of this decoder, and kills the parsing and decoding threads, if they're still alive.
     */
    @Override
    public void destroy() {
        naluParser.removeListener(this);
        naluParser.close();
        listeners.clear();
        stopDecoding();
    }


    private ByteBuffer pollFreeBuffer() {
        return freeBuffers.poll();
    }



    private void startDecodeThread() {

        LOG.debug("Starting the decoder.");

        decodeStopped = false;

        decodeThread = new Thread(new Runnable() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {

                try {
                    for (CodecCallback l : listeners) {
                        l.onFrameAvailable();
                    }

                    LOG.debug("Configuring the video decoder for mimetype: 'video/avc' and resolution " + width + "x" +
                            height);

                    // Width and height come from onFrameSize. The codec is configured with the
                    // size known when this thread starts.
                    mediaFormat = MediaFormat.createVideoFormat("video/avc", width, height);

                    mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(spsBytes));
                    mediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(ppsBytes));
                    mediaCodec = MediaCodec.createDecoderByType("video/avc");

                    Surface surface = surfaceProvider.getSurface();
                    // This loop polls every 33 ms until a surface exists or decoding is stopped.
                    // If decoding is stopped first, configure runs with a null surface.
                    while (null == surface && !decodeStopped) {
                        LOG.debug("mSurfaceProvider.getSurface() returns null; wait and try again.");
                        Thread.sleep(33);
                        surface = surfaceProvider.getSurface();
                    }
                    LOG.debug("mSurfaceProvider.getSurface() returns " + surface);

                    mediaCodec.configure(mediaFormat, surface, null, 0);
                    mediaCodec.start();

                    final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    ByteBuffer inputBuffer;
                    int inputBufferIndex;
                    int firstPacketCounter = 0;
                    int failCount = 0;
                     
                    while (!decodeStopped) {
                        // wait for input buffer
                        inputBufferIndex = mediaCodec.dequeueInputBuffer(TIMEOUT_US);
                        if (inputBufferIndex >= 0) {
                            // An input buffer is already held while this loop waits for data. If
                            // the loop exits because decoding stopped, that buffer is never queued
                            // back to the codec.
                            while ((decodeQueue.size() <= 0) && !decodeStopped) {
                                try {
                                    Thread.sleep(33);
                                } catch (InterruptedException e) {
                                    LOG.warn("Decoding thread interrupted, exiting.");
                                    parseStopped = true;
                                    decodeStopped = true;
                                    break;
                                }
                            }
                            if (decodeStopped) {
                                break;
                            }

                            ByteBuffer packetBuffer = decodeQueue.remove();

                            if (Build.VERSION.SDK_INT >= 21) {
                                inputBuffer = mediaCodec.getInputBuffer(inputBufferIndex);
                            } else {
                                inputBuffer = mediaCodec.getInputBuffers()[inputBufferIndex];
                            }

                            // a packet buffer (frame) from the decodeQueue has a position and a limit, which represents
                            // where the data starts and ends in the buffer array.
                            int spaceNeeded = packetBuffer.limit() - packetBuffer.position();

                            // Insert SPS and PPS, appending it to the first access unit
                            if (firstPacketCounter == 0) {
                                // Only the first access unit sent to the codec gets SPS and PPS
                                // prepended. They are already passed as csd-0 and csd-1, so the
                                // stream starts with the parameter sets twice.
                                inputBuffer.put(spsBytes);
                                inputBuffer.put(ppsBytes);
                                LOG.debug("Inserting SPS and PPS into first access unit.");
                            }

                            // whatever the decoder input buffer can hold, copy that many bytes into it
                            if (spaceNeeded > inputBuffer.capacity() - inputBuffer.position()) {
                                LOG.warn("AccessUnit exceeds decoder input buffer which has size " +
                                        inputBuffer.capacity());
                                spaceNeeded = inputBuffer.capacity() - inputBuffer.position();
                            }

                            if (H264Decoder.DUMP_RAW) {
                            	rawDumper.writeCodecInputDump(
                            			Arrays.copyOfRange(packetBuffer.array(), packetBuffer.position(), spaceNeeded));
                            }
                            
                            // the packetBuffer doesn't necessarily start at position 0.
                            inputBuffer.put(packetBuffer.array(), packetBuffer.position(), spaceNeeded);

                            // The codec reads from offset 0 up to the limit. Flip sets the limit
                            // to the bytes written, which includes any parameter sets.
                            inputBuffer.flip();

                            mediaCodec.queueInputBuffer(inputBufferIndex, 0, inputBuffer.limit(),
                                    presentationTimeUs, 0);
                            firstPacketCounter++;
                            // The presentation time never advances, so every input buffer is
                            // queued with the same timestamp.
                            presentationTimeUs += 0;
                            
                            // retrieve output buffer
                            int outputBufferId = mediaCodec.dequeueOutputBuffer(info, TIMEOUT_US);
                            switch (outputBufferId) {
                                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                                    LOG.debug("Output buffers changed on MediaCodec decoder.");
                                    break;

                                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                    LOG.debug("Decoder new format: " + mediaCodec.getOutputFormat());
                                    break;

                                case MediaCodec.INFO_TRY_AGAIN_LATER:
                                    break;

                                default:
                                    // release and return ByteBuffer back to the
                                    // pool.
                                    mediaCodec.releaseOutputBuffer(outputBufferId, true);
                                    for (CodecCallback l : listeners) {
                                        l.onFrameAvailable();
                                    }
                            }

                        } else {
                            // no input buffer became available within the timeout;
                            // flush the decoder after too many failures in a row
                            if (failCount > 50000000 / Math.max(1, TIMEOUT_US)) {
                                LOG.warn("Dropping frame(s)!");
                                mediaCodec.flush();
                                // After a flush, NAL units are discarded until the next access
                                // unit start, so that decoding resumes on a boundary.
                                awaitingAccessUnitStart = true;
                                decodeQueue.clear();
                                if (accessUnitBuffer != null) {
                                    accessUnitBuffer.clear();
                                }
                                failCount = 0;
                            } else {
                                LOG.debug("No input buffer on MediaCodec " + "using dequeuInputBuffer; try again.");
                                failCount++;
                            }
                        }
                    }
                } catch (IOException | IllegalStateException | IllegalArgumentException | InterruptedException e) {
                    LOG.error(e.toString());
                }

                // Release runs on both normal exit and caught exceptions. Other runtime exceptions
                // skip it and end the thread.
                if (mediaCodec != null) {
                    mediaCodec.release();
                }
                // A codec error ends decoding too, so the parse thread starts it again with the next
                // frame.
                decodeStopped = true;
                LOG.debug("H264 decoding thread has halted.");
            }
        });

        decodeThread.start();

    }

    private void startParseThread() {

        parseStopped = false;
        parseThread = new Thread(new Runnable() {
            @Override
            public void run() {
                LOG.debug("H264 Parsing thread begins.");

                while (!parseStopped) {
                    try {
                        // Poll with small timeout to allow this thread to stop
                        // if need be.
                        DecodedFrame frame = packetQueue.poll(15, TimeUnit.MILLISECONDS);
                        if ((frame != null)) {
                        	// Only frames not flagged end-of-stream with a nonzero getFrameIndex carry
                        	// data. getFrameIndex is used as the byte count of getData.
                        	if(!frame.isEndOfStream() && (frame.getFrameIndex() != 0)) {

								byte[] buffer = frame.getData();
								int bufferSize = frame.getFrameIndex();

                            	// isValid decides whether access units are split on AUD NAL units
                            	// or by AccessUnitDetector.
                            	expectAud = frame.isValid();
                            
                            	LOG.trace("H264 have data, size: {}, expecting AUD?: {}", bufferSize, expectAud);

                            	if ((buffer != null) && (bufferSize > 0)) {
                            
                            		if (H264Decoder.DUMP_RAW) {
                            			rawDumper.writeInputDump(Arrays.copyOfRange(buffer, 0, bufferSize));
                            		}
                            
                            		// Split runs on every frame, even before the parameter sets
                            		// are known. The NaluParser listener sees SPS and PPS from
                            		// here, which is how spsBytes and ppsBytes get filled.
                            		List<ByteBuffer> nalus = naluParser.splitStartCodes(buffer, bufferSize);
                            
                        			if ((null != spsBytes) && (null != ppsBytes)) {
                                
                            			// The decode thread starts only after both parameter sets
                            			// have arrived and setPaused(false) has set
                            			// decodingEnabled. Frames that arrive before that are
                            			// parsed and queued for it.
                            			if (!isDecoding() && decodingEnabled && !parseStopped) {
                            				startDecodeThread();
                            			}
                            
                            			if (frame.isKeyFrame()) {
                            				// feed the whole access unit at once
                            				decodeQueue.add(ByteBuffer.wrap(buffer, 0, bufferSize));
                            			} else {
                            				for (ByteBuffer nalhdr : nalus) {
                            					appendAccessUnit(nalhdr);
                            				}
                            			}
                        			}
                            	}
                        	}
                        }
                    } catch (InterruptedException e) {
                        LOG.warn("Decoding thread interrupted, exiting.");
                        parseStopped = true;
                        decodeStopped = true;
                        break;
                    }
                }

                LOG.debug("H264 Parsing thread finished.");
            }
        });

        parseThread.start();
    }

    ;

    public int getQueuedBytes() {
        int queuedBytes = 0;
        Iterator<DecodedFrame> frameIterator = packetQueue.iterator();
        while (frameIterator.hasNext()) {
            DecodedFrame frame = frameIterator.next();
            // This sums getFrameIndex, which the parse thread treats as the data length of each
            // frame.
            queuedBytes += frame.getFrameIndex();
        }
        return queuedBytes;
    }

    public void stopDecoding() {

        LOG.debug("Halting h264 decoding.");

        // Both threads only check these flags. Neither thread is interrupted or joined, so they
        // stop after their current poll or sleep.
        parseStopped = true;
        decodeStopped = true;
    }

    public boolean isDecoding() {
        return !decodeStopped;
    }

    @Override
    public void setCallback(CodecCallback call) {
        listeners.add(call);
    }

    @Override
    public int getCapacity() {
        // This returns the frame height as set by onFrameSize, or 0 after start.
        return height;
    }

    public int getQueuedCount() {
        return decodeQueue.size();
    }


    @Override
    public void start() {
        // Zeroing the size makes the next onFrameSize report a size change to listeners.
        width = 0;
        height = 0;
    }

    @Override
    public void onParameterSet(ParameterSetType type, byte[] parameterSet) {
        // log when the first values come in
        if ((null == ppsBytes) || (null == spsBytes)) {
            LOG.debug("onParameterSetProcessed with type " + type + " and " + StartCodeSplitter.toHex(parameterSet));
        }
        switch (type) {
            case PictureParameterSet:
                ppsBytes = parameterSet;
                break;
            case SequenceParameterSet:
                spsBytes = parameterSet;
                break;
            default:
                break;
        }
    }

    @Override
    public void onFrameSize(int width, int height, Rect cropRect) {
        boolean frameChange = (width != this.width) || (height != this.height);
        this.width = width;
        this.height = height;
        this.cropRect = cropRect;
        if (frameChange) {
            for (CodecCallback l : listeners) {
                l.onSizeChanged(width, height);
            }
        }
    }

    @Override
    public void setListener(CodecCallback callback) {
        listeners.add(callback);
    }

    @Override
    public void accept(DecodedFrame frame) {

        // The parse thread starts lazily on the first frame. This check is not synchronized, so
        // concurrent first calls can start two threads.
        if (parseThread == null) {
            startParseThread();
        }

        // Releasing first gives the frame its own copy of the data (EncodedBuffer.release), so the
        // parse thread does not read the caller's array, which the caller may reuse.
        frame.release();
        packetQueue.add(frame);

    }

    @Override
    public void setPaused(final boolean isPaused) {
        // A false argument enables decoding.
        this.decodingEnabled = !isPaused;
    }

    @Override
    public int getStatus() {
        return width;
    }

    private void appendAccessUnit(ByteBuffer buffer) {
        // Accumulate NAL units into the current access unit buffer.

        if (accessUnitBuffer == null) {
            // The buffer starts at 0x20000 bytes (128 KiB) and doubles whenever a NAL unit would
            // not fit.
            accessUnitBuffer = ByteBuffer.allocate(0x20000);
        }

        if (H264Decoder.DUMP_RAW) {
        	rawDumper.writeNaluDump(Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit()));
        }
              
        // A duplicate is parsed so that buffer's position stays at the NAL start for the later
        // put.
        NaluParser.NalUnit nalUnit = naluParser.parseNalu(buffer.duplicate());

        // Until an access unit start is seen, the flag is only updated, but the NAL unit is still
        // appended below.
        if (awaitingAccessUnitStart) {
            if (nalUnit.getType() == NaluParser.NalUnitType.AccessUnitDelimiter) {
                awaitingAccessUnitStart = false;
                // An AUD that opens the stream is consumed here, so it neither completes an empty
                // unit nor gets stored.
                return;
            } else if (!expectAud && ((nalUnit.getType() == NaluParser.NalUnitType
                    .CodedSliceOfAnIDRPictureWithoutPartitioning))) {
                awaitingAccessUnitStart = false;
            } else if (!expectAud && (nalUnit.getType() == NaluParser.NalUnitType.SequenceParameterSet)) {
                awaitingAccessUnitStart = false;
            }
        }

        // NOTE: This "runnable" is executed below
        Runnable completeAccessUnit = new Runnable() {
            @Override
            public void run() {
                // add the now complete buffer to the decodeQueue
                accessUnitBuffer.flip();

                // have to copy the buffer into another one, or the decodeQueue becomes garbage.
                ByteBuffer nb = null;
                try {
                    nb = ByteBuffer.allocate(accessUnitBuffer.limit());
                    nb.put(accessUnitBuffer);
                    nb.flip();

                    if (LOG_NAL_UNITS) {
                        // trace NAL units
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < nalUnits.size(); ++i) {
                            sb.append(nalUnits.get(i).getType().toString());
                            if (nalUnits.get(i).getType() ==
                                    NaluParser.NalUnitType.CodedSliceOfANonIDRPicture) {
                                sb.append("[" + nalUnits.get(i).getSliceHeader().sliceType + "]");
                            }
                            sb.append(",");
                        }
                        LOG.debug("NAL units: " + sb.toString());
                    }

                    accessUnitBuffer.clear();

                    nalUnits.clear();

                    // Empty access units, such as two AUDs in a row, are never queued.
                    if (nb.position() < nb.limit()) {
                        decodeQueue.add(nb);
                    }
                } catch (BufferOverflowException e) {
                    LOG.error("Allocated a buffer of size {}, failed to hold data of size: {}", 
                            nb.capacity(), accessUnitBuffer.limit());
                    throw e;
                }
            }
        };

            // We should already have the completed AU for processing
            if (!expectAud && accessUnitDetector.isNewAccessUnit(nalUnit)) {
                completeAccessUnit.run();
            }
            // don't copy any AUDs into the access unit buffer
            if (nalUnit.getType() != NaluParser.NalUnitType.AccessUnitDelimiter) {
                // The check uses >=, so the buffer grows even on an exact fit. It doubles, or grows
                // to the needed size when a NAL unit is larger than the doubled free space.
                int needed = accessUnitBuffer.position() + (buffer.limit() - buffer.position());
                if (needed >= accessUnitBuffer.limit()) {
                    int size = Math.max(2 * accessUnitBuffer.capacity(), needed);
                    LOG.debug("Grow the Access Unit buffer to size " + size);
                    // - copy all to a new array
                    ByteBuffer newAU = ByteBuffer.allocate(size);
                    accessUnitBuffer.flip();
                    newAU.put(accessUnitBuffer);
                    accessUnitBuffer = newAU;

                }
                // copy the data into the buffer
                try {
                    accessUnitBuffer.put(buffer);
                    if (LOG_NAL_UNITS) {
                        nalUnits.add(nalUnit);
                    }
                } catch (IllegalArgumentException e) {
                    LOG.error("Trying to put buffer (" + buffer.position() + "|" + buffer.limit() +
                            ") into buffer (" + accessUnitBuffer.position() + "|" + accessUnitBuffer.limit()
                            + ")");
                    throw e;
                } catch (BufferOverflowException e) {
                    LOG.error("Buffer overflow on accumulate NALU: " + e);
                }
            }

        // With AUDs, each delimiter closes the unit gathered before it. The AUD itself is never
        // stored.
        if (expectAud && nalUnit.getType() == NaluParser.NalUnitType.AccessUnitDelimiter) {
            completeAccessUnit.run();
        }

    }

    private class RawDumper {

		private File getDumpDirectory() {
			// Dumps go to a folder named after this class on external storage. Each file is opened
			// in append mode, so data builds up across runs.
			File dumpPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + H264Decoder.class.getSimpleName());
			// Make sure the path directory exists.
			dumpPath.mkdirs();
			return dumpPath;
		}

		void writeNaluDump(byte[] data) {

			if(!DUMP_RAW) {
				return;
			}

			try {
				File f = new File(getDumpDirectory(), "h264nalu.raw");

				try (OutputStream dumpFOS = new BufferedOutputStream(new FileOutputStream(f, true))) {
					dumpFOS.write(data);
				}
			} catch (FileNotFoundException e) {
				LOG.error("File not found.");
			} catch (IOException e) {
				LOG.error(e.toString());
			}
		}

		void writeInputDump(byte[] data) {

			if(!DUMP_RAW) {
				return;
			}

			try {
				File f = new File(getDumpDirectory(), "h264in.raw");

				try (OutputStream dumpFOS = new BufferedOutputStream(new FileOutputStream(f, true))) {
					dumpFOS.write(data);
				}
			} catch (FileNotFoundException e) {
				LOG.error("File not found.");
			} catch (IOException e) {
				LOG.error(e.toString());
			}
		}

		void writeCodecInputDump(byte[] data) {

			if(!DUMP_RAW) {
				return;
			}

			try {
				File f = new File(getDumpDirectory(), "h264codecin.raw");

				try (OutputStream dumpFOS = new BufferedOutputStream(new FileOutputStream(f, true))) {
					dumpFOS.write(data);
				}
			} catch (FileNotFoundException e) {
				LOG.error("File not found.");
			} catch (IOException e) {
				LOG.error(e.toString());
			}
		}
	}

	/**
	 * Access unit detection. This logic is required in case the encoder doesn't emit access unit delimiters before
	 * each new access unit.
     */
	private class AccessUnitDetector {

        boolean hasPicture;
        boolean sliceStarted;

        /** Pic Parameter Set ID */
        int currentPpsId;
        int nalCount;

        AccessUnitDetector() {
            reset();
        }

        private void reset() {
            hasPicture = false;
            sliceStarted = false;
            currentPpsId = -1;
            nalCount = 0;
        }

        /**
         * Take a NALU, decide if it starts an access unit or not. Call isNewAccessUnit for every NALU, in order.
         */
        boolean isNewAccessUnit(NaluParser.NalUnit nalUnit) {

            NaluParser.NalUnitType type = nalUnit.getType();

            // decide here if the nal unit starts a new access unit

            // coded slice NAL unit types
            if (type.ordinal() >= 1 && type.ordinal() <= 5) {
                // If the slice header's pic_parameter_set_id differs from the
                // one of the previous picture, the current NALU starts a new
                // access unit.

                if (!hasPicture && (nalUnit.getSliceHeader() != null)) {
                    // The PPS id is latched only for the first slice of a picture.
                    currentPpsId = nalUnit.getSliceHeader().ppsId;
                }

                // A change of pic_parameter_set_id, or a slice that starts again at the first
                // macroblock of a picture, marks the first slice of a new picture.
                if ((nalUnit.getSliceHeader() != null) && ((nalUnit.getSliceHeader().ppsId != currentPpsId)
                        || (hasPicture && (nalUnit.getSliceHeader().firstMbInSlice == 0)))) {
                    // new AU
                    LOG.debug("After " + nalCount + " NAL units, starting new AUD with NAL type: " + type);
                    // This slice opens the new picture, so its PPS id is latched.
                    reset();
                    currentPpsId = nalUnit.getSliceHeader().ppsId;
                    hasPicture = true;
                    nalCount = 1;
                    return true;
                }
                sliceStarted = true;
                hasPicture = true;
            }

            // A sequence parameter set, picture parameter set or SEI NAL unit
            // following a picture starts a new access unit.

            if (hasPicture && ((type == NaluParser.NalUnitType.SequenceParameterSet) ||
                    (type == NaluParser.NalUnitType.PictureParameterSet) ||
                    (type == NaluParser.NalUnitType.SupplementalEnhancementInformation))) {
                LOG.debug("After " + nalCount + " NAL units, starting new AUD with NAL type: " + type);
                reset();
                nalCount = 1;
                return true;
            }

            ++nalCount;

            return false;
        }


    }

}
