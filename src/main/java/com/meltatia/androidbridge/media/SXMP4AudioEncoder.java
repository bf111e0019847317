package com.meltatia.androidbridge.media;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.meltatia.androidbridge.nio.SXBufferWrapper;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Encodes PCM audio buffers to AAC on a background thread and muxes them into an MP4 file.
 */
@TargetApi(18)
public class SXMP4AudioEncoder extends Thread {

    /**
     * MIME type of the output stream.
     */
    private static final String CODEC_MIME_TYPE = "audio/mp4a-latm";

    /**
     * Number of microseconds per second.
     */
    private static final int US_PER_SECOND = 1000000;

    /**
     * 16-bit PCM: a 2-channel buffer uses 4 bytes per sample frame.
     */
    private static final int BYTE_PER_SAMPLE_PER_CHANNEL = 2;

    /**
     * Maximum number of buffers in the input FIFO, before the push buffer blocks.
     */
    private static final int FIFO_MAX_SIZE = 2;

    /**
     * Sleep interval, in milliseconds, used while waiting for the encoder to start or for the input FIFO to drain.
     */
    private static final int FIFO_POLL_INTERVAL = 5;

    /**
     * State when the thread is stopped. It means that no more process can be done.
     */
    private static final int STATE_STOPPED = 0;

    /**
     * State when the thread is just configured. It can be started.
     */
    private static final int STATE_CONFIGURED = 1;

    /**
     * State when the thread is started. It means that the thread has started its main loop.
     */
    private static final int STATE_STARTED = 2;

    /**
     * Current state of the thread.
     */
    private volatile int state;

    /**
     * Sample rate of the input audio, in Hz.
     */
    private int sampleRate;

    /**
     * Number of audio channels.
     */
    private int nbChannels;

    /**
     * Bit rate of the encoded audio, in bits per second.
     */
    private int bitRate;

    /**
     * Has the transmission of a End-of-Stream frame buffer been done?
     */
    private volatile boolean gotEndOfStream;

    /**
     * Has the transcoding been cancelled?
     */
    private volatile boolean gotCancelled;

    /**
     * Underlying AAC encoder.
     */
    private MediaCodec encoder;

    /**
     * Object that receives the encoded frame buffers and writes the final file.
     */
    private MediaMuxer muxer;

    /**
     * Output format of the encoded track, as reported by the encoder.
     */
    private MediaFormat trackFormat;

    /**
     * Meta-data of the output buffer being drained from the encoder.
     */
    private MediaCodec.BufferInfo bufferInfo;

    /**
     * Time-out for the call MediaCodec.dequeueInputBuffer, in microseconds.
     */
    private final int DEQUEUE_INPUT_TIMEOUT_USEC = 10000;

    /**
     * Time-out for the call MediaCodec.dequeueOutputBuffer, in microseconds.
     */
    private final int DEQUEUE_OUTPUT_TIMEOUT_USEC = 1000;

    /**
     * Path to the output file.
     */
    private String outputPath;

    /**
     * Total number of bytes queued for the underlying encoder.
     * It is used to compute the presentation time stamps.
     */
    private long nbQueuedSamples;

    /**
     * Index of the audio track in the muxer.
     */
    private int trackIndex;

    /**
     * Filled buffers waiting to be queued to the encoder.
     * <p>
     * {@link SXMP4AudioEncoder#pushBuffer} adds to it and the main loop takes from it. A wrapper without
     * byte buffer marks the end of stream.
     */
    private ConcurrentLinkedQueue<SXBufferWrapper> fifo;

    /**
     * Tracks whether we have encountered an exception.
     * The exception is tracked in order to be transmitted back to the main thread, through the getBuffer() and pushBuffer() methods.
     */
    private Exception lastException;

    /**
     * Whether the underlying encoder object has been started.
     */
    private volatile boolean encoderIsStarted;

    /**
     * Whether the Muxer object has been started.
     */
    private boolean muxerIsStarted;


    public SXMP4AudioEncoder() {
        super();
        // STATE_STOPPED is the only state configure() accepts, so a new encoder must be configured
        // before start().
        state = STATE_STOPPED;
    }


    // 
    // OUTSIDE API
    // 


    /**
     * Stores the encoding parameters and the output path, and resets the encoding state.
     */
    public void configure(int nbChannels, int sampleRate, int bitRate, String outputPath) {
        // configure() is only allowed while stopped, so it cannot reset fields a running thread
        // still uses.
        if (state > STATE_STOPPED) {
            throw new RuntimeException("Invalid state");
        }

        this.nbChannels = nbChannels;
        this.sampleRate = sampleRate;
        this.bitRate = bitRate;
        this.nbQueuedSamples = 0;
        this.outputPath = outputPath;

        gotEndOfStream = false;
        gotCancelled = false;
        lastException = null;

        // A new queue each time, so buffers from a previous run are never fed to this encoder.
        fifo = new ConcurrentLinkedQueue<>();

        // Should be the last statement of this function
        state = STATE_CONFIGURED;
    }

    /**
     * Starts the encoding thread.
     */
    @Override
    public void start() {
        // Both CONFIGURED and STARTED pass this check; a Thread that was already started still
        // refuses a second start().
        if (state < STATE_CONFIGURED) {
            throw new RuntimeException("Invalid state");
        }
        // Set before the thread runs, so getBuffer() and pushBuffer() called right after start()
        // see STARTED and do not fail.
        state = STATE_STARTED;
        super.start();
    }

    /**
     * Main loop. It feeds the queued buffers to the encoder and writes its output to the muxer.
     */
    @Override
    public void run() {
        try {
            setup();
            while (!gotEndOfStream && !gotCancelled) {
                // Draining first frees encoder output buffers, so the encoder can keep accepting
                // input.
                drainEncoder(false);
                SXBufferWrapper buffer = fifo.poll();
                if (buffer != null) {
                    ByteBuffer byteBuffer = buffer.getByteBuffer();
                    if (byteBuffer == null) {
                        // We got an End-of-Stream buffer, this only happens once, then we return.
                        gotEndOfStream = true;
                        // Keep trying until an input buffer can carry the end-of-stream flag.
                        for (;;) {
                            drainEncoder(false);
                            int inputIndex = encoder.dequeueInputBuffer(DEQUEUE_INPUT_TIMEOUT_USEC);
                            if (inputIndex >= 0) {
                                // render() returns true for any valid index, so the loop ends once
                                // the end-of-stream flag has been queued.
                                if (render(inputIndex, null, true))
                                    break;
                            } else {
                                // Wait if there is no input buffer available yet.
                                if (inputIndex != MediaCodec.INFO_TRY_AGAIN_LATER
                                        && inputIndex != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
                                        && inputIndex != MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                                    throw new RuntimeException(
                                            "MediaCodec failed to dequeue input buffer at end of stream");
                                }
                            }
                        }
                    } else {
                        // Still some frame buffers to push to the ENCODER.
                        // getBuffer() handed out the input buffer with its index as the pointer.
                        long inputIndex = buffer.getNativePtr();
                        if (render((int) inputIndex, byteBuffer, false)) {
                            // Counts bytes, not samples; the next timestamp is derived from this
                            // running total.
                            nbQueuedSamples += byteBuffer.limit();
                            buffer.release();
                        }
                    }
                }
            }
            // Drains until the End-of-Stream output buffer arrives, unless cancelled.
            drainEncoder(true);
            release();
        } catch (Throwable t) {
            // Synchronized with throwLastExceptionOrInvalidState so callers see the exception
            // together with the STOPPED state.
            synchronized (this) {
                lastException = t instanceof Exception ? (Exception) t : new RuntimeException(t);
                release();
            }
        }
    }

    /**
     * Pushes an End-of-Stream marker, i.e. a buffer wrapper without byte buffer.
     */
    public void signalEndOfStream() {
        pushBuffer(SXBufferWrapper.wrapByteBuffer(null));
    }

    /**
     * Returns a free encoder input buffer that can be filled.
     * <p>
     * It waits for the encoding thread to start the encoder, then for an input buffer to become available.
     * Throws the last exception or an invalid state error if the encoder is not running.
     */
    public SXBufferWrapper getBuffer() {
        if (state != STATE_STARTED) {
            throwLastExceptionOrInvalidState();
        }
        // Wait for the encoding thread to start the underlying encoder
        while (state == STATE_STARTED && !encoderIsStarted) {
            if (lastException != null) {
                try {
                    throw lastException;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                sleep(FIFO_POLL_INTERVAL);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Ends when release() sets STOPPED, so a failed or cancelled run does not block the caller
        // forever. release() takes this lock too, so the encoder is not released during a call.
        while (state == STATE_STARTED && encoderIsStarted) {
            int encoderItemCode;
            ByteBuffer byteBuffer = null;
            synchronized (this) {
                if (state != STATE_STARTED) break;
                // Get the index of an available input buffer. It is either valid, either one of the 3 values signalling an error or a timeout.
                encoderItemCode = encoder.dequeueInputBuffer(DEQUEUE_INPUT_TIMEOUT_USEC);
                // Create the wrapper to access the available empty ByteBuffer at the given index.
                if (encoderItemCode >= 0) byteBuffer = encoder.getInputBuffers()[encoderItemCode];
            }
            if (encoderItemCode >= 0) {
                // The caller fills this buffer and hands it back through pushBuffer().
                return SXBufferWrapper.wrapMediaCodecBuffer(encoderItemCode, byteBuffer);
            } else {
                if (encoderItemCode != MediaCodec.INFO_TRY_AGAIN_LATER
                        && encoderItemCode != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
                        && encoderItemCode != MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    break;
                }
                // Otherwise no buffer was available yet, so try again.
            }
        }
        // Reached when the state is no longer STARTED or the encoder reports an unexpected code.
        throwLastExceptionOrInvalidState();
        return null;
    }

    /**
     * Pushes a filled BufferWrapper into the input FIFO.
     * <p>
     * While the FIFO is too full, it sleeps and checks again before pushing the buffer.
     * <p>
     * To signal the end of stream, the given BufferWrapper has no byte buffer.
     */
    public void pushBuffer(SXBufferWrapper argBuffer) {
        // Waits while more than FIFO_MAX_SIZE + 1 = 3 buffers are queued. The loop also exits if
        // the encoder stops, so producers never hang on a dead thread.
        while (fifo.size() - 1 > FIFO_MAX_SIZE && state >= STATE_STARTED) {
            try {
                sleep(FIFO_POLL_INTERVAL);
            } catch (InterruptedException ignore) {
            }
        }
        if (state == STATE_STARTED)
            fifo.add(argBuffer);
        else {
            throwLastExceptionOrInvalidState();
        }
    }

    /**
     * The stored exception is only printed; an "Invalid state" RuntimeException is always thrown.
     */
    private void throwLastExceptionOrInvalidState() {
        synchronized (this) {
            if (lastException != null) {
                try {
                    throw lastException;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            throw new RuntimeException("Invalid state");
        }
    }

    /**
     * Cancel the export.
     */
    public void cancel() {
        // Only sets a flag. The main loop and drainEncoder check it, and run() then releases the
        // resources.
        gotCancelled = true;
    }

    /**
     * Creates the encoder and the muxer.
     */
    private void setup() {
        setupEncoder();
        // The muxer is only created here. It starts later, once the encoder reports its output
        // format.
        setupMuxer(outputPath);
    }

    /**
     * Creates, configures and starts the AAC encoder.
     */
    private void setupEncoder() {
        bufferInfo = new MediaCodec.BufferInfo();

        int bufferByteSize = 8192;
        MediaFormat format = MediaFormat.createAudioFormat(CODEC_MIME_TYPE, sampleRate, nbChannels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        // Input buffers are limited to 8192 bytes, so each pushed buffer must fit in this size.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferByteSize);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);

        try {
            encoder = MediaCodec.createEncoderByType(CODEC_MIME_TYPE);
        } catch (IOException e) {
            throw new RuntimeException("MediaCodec creation failed", e);
        }
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();
        // Volatile, so the wait loop in getBuffer() sees it from the caller's thread.
        encoderIsStarted = true;
    }

    /**
     * Creates the MP4 muxer for the given output path.
     */
    private void setupMuxer(String outputPath) {
        try {
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The track is only added once the output format is known.
            trackIndex = -1;
            muxerIsStarted = false;
        } catch (Throwable t) {
            throw new RuntimeException("MediaMuxer creation failed", t);
        }
    }

    // 
    // INSIDE PROCESSING
    // 

    /**
     * Writes the encoded buffers available from the underlying encoder to the muxer.
     * Codec configuration buffers are not written as samples.
     * If {@code endOfStream} is false, it returns as soon as no output buffer is available. If it is true,
     * it keeps draining until the End-of-Stream buffer has been output. It returns early when cancelled.
     *
     * @param endOfStream true to drain until the end of stream
     */
    private void drainEncoder(boolean endOfStream) {
        // Output buffer arrays can be replaced by the codec; INFO_OUTPUT_BUFFERS_CHANGED refreshes
        // this reference.
        ByteBuffer[] buffers = encoder.getOutputBuffers();
        for (; ; ) {
            int encoderItemCode = encoder.dequeueOutputBuffer(bufferInfo, DEQUEUE_OUTPUT_TIMEOUT_USEC);
            // Managing the endOfStream cycle.
            if (encoderItemCode == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // At end of stream, an empty poll keeps waiting for the End-of-Stream buffer, unless
                // cancelled.
                if (endOfStream) {
                    if (!gotCancelled) {
                        continue;
                    }
                }
                break;
            } else if (encoderItemCode == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                buffers = encoder.getOutputBuffers();
                continue;
            } else if (encoderItemCode == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // A muxer can only be started once, so a second format change cannot add a new
                // track.
                if (muxerIsStarted) {
                    throw new RuntimeException("Format changed twice");
                }
                trackFormat = encoder.getOutputFormat();
                // addTrack must precede start(); the track format supplies the codec configuration
                // the muxer needs.
                trackIndex = muxer.addTrack(trackFormat);
                muxer.start();
                muxerIsStarted = true;
                continue;
            }
            // Any other negative code is informational and is polled again.
            if (encoderItemCode < 0) {
                continue;
            }
            // Valid index: retrieve the associated output buffer.
            ByteBuffer encodedBuffer = buffers[encoderItemCode];
            if (encodedBuffer == null) {
                throw new RuntimeException("Got null output buffer at index " + encoderItemCode);
            }
            // Start the muxer if the track format is known but the muxer is not started yet.
            if (trackFormat != null && !muxerIsStarted) {
                trackIndex = muxer.addTrack(trackFormat);
                muxer.start();
                muxerIsStarted = true;
            }
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                // Codec configuration data is not written to the muxer.
                bufferInfo.size = 0;
            }
            if (bufferInfo.size != 0) {
                if (!muxerIsStarted)
                    throw new RuntimeException("MediaMuxer was not started");
                // Limits the buffer to the bytes the codec reported as valid.
                encodedBuffer.position(bufferInfo.offset);
                encodedBuffer.limit(bufferInfo.offset + bufferInfo.size);
                muxer.writeSampleData(trackIndex, encodedBuffer, bufferInfo);
            }
            boolean finishedEndOfStream = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            // The buffer goes back to the codec on every path, so the encoder never runs out of
            // output buffers.
            encoder.releaseOutputBuffer(encoderItemCode, false);
            // Keeps draining unless this buffer carried End-of-Stream during the final drain, or
            // the export was cancelled.
            if ((!endOfStream || !finishedEndOfStream) && !gotCancelled) {
                continue;
            }
            break;
        }
    }

    /**
     * Render the given frame and content (if any) into the encoder.
     *
     * @param index     index of the available input buffers
     * @param buffer    the audio data read or null
     * @param endOfData true if end of audio stream
     */
    private boolean render(int index, ByteBuffer buffer, boolean endOfData) {
        if (index >= 0) {
            int flags = endOfData ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0;
            // The timestamp uses the bytes queued before this buffer, so the first buffer starts
            // at 0.
            encoder.queueInputBuffer(index, 0, buffer != null ? buffer.limit() : 0,
                    computePresentationTimeUsec(nbQueuedSamples), flags);
            return true;
        }
        return false;
    }

    /**
     * Compute the presentation time stamp in US corresponding to some number of queued bytes.
     */
    private long computePresentationTimeUsec(long nbSamples) {
        double dblNbSamples = nbSamples;
        // Bytes become sample frames, then microseconds. With 8192 bytes, 2 channels and 44100 Hz:
        // 8192 / 4 = 2048 frames, about 46439 µs.
        return (long) (dblNbSamples / (nbChannels * BYTE_PER_SAMPLE_PER_CHANNEL) * (US_PER_SECOND / (double) sampleRate));
    }

    // 
    // RELEASE
    // 
    private synchronized void release() {
        // STOPPED first so waiting loops in getBuffer() and pushBuffer() exit and further calls
        // are refused.
        state = STATE_STOPPED;
        // Buffers still queued are released before the encoder itself is released.
        releaseFifo();
        releaseEncoder();
        releaseMuxer();
    }

    private void releaseFifo() {
        SXBufferWrapper buffer;
        while (null != (buffer = fifo.poll())) {
            buffer.release();
        }
    }

    private void releaseEncoder() {
        if (encoder != null) {
            if (encoderIsStarted) {
                // The encoder must be stopped before release() if it was started.
                encoder.stop();
                encoderIsStarted = false;
            }
            encoder.release();
            encoder = null;
        }
    }

    /**
     * Release all related objects associated with the {@link MediaMuxer} object.
     */
    private void releaseMuxer() {
        if (muxer != null) {
            if (muxerIsStarted) {
                // stop() finalizes the MP4 file; it is only valid after start(), hence the flag.
                muxer.stop();
                muxerIsStarted = false;
            }
            muxer.release();
            muxer = null;
        }
    }

}
