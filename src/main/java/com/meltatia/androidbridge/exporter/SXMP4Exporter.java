/*
 * Drives a native MP4 renderer that is reached through a handle. start() checks the ".mp4"
 * extension and creates the renderer with the size, frame rate, bitrate and audio flag. It then
 * starts the renderer with the JSON and blocks in loop() until the export ends or is cancelled.
 * release() frees the handle and clears the cancel flag so the object can run again.
 */
package com.meltatia.androidbridge.exporter;

import com.meltatia.androidbridge.utils.FileUtils;

import java.io.File;

public class SXMP4Exporter extends SXExporter {
    private int width, height, framerate, bitrate;
    private boolean enableAudio;
    /**
     * Zero means no renderer currently exists.
     */
    private long nativePtr = 0L;

    public SXMP4Exporter(Listener listener, int width, int height, int framerate, int bitrate, boolean enableAudio) {
        super(listener);

        this.width = width;
        this.height = height;
        this.framerate = framerate;
        this.bitrate = bitrate;
        this.enableAudio = enableAudio;
    }

    @Override
    public synchronized void start(String json, String outputPath) {
        if (!outputPath.endsWith(".mp4")) {
            throw new RuntimeException("Output path must ends with .mp4");
        }

        this.outputPath = outputPath;
        // A cancel() made before start() stays in force: loop() sees it. release() clears it.

        File file = new File(outputPath);
        // A renderer left from an earlier start() is released before a new one is made.
        if (nativePtr != 0L) nativeRelease(nativePtr);
        // The native side receives the parent directory and the file name run through
        // FileUtils.filenameWithoutExtension with ".mp4", plus the encoding settings given to the
        // constructor.
        nativePtr = nativeCreate(file.getParent(), FileUtils.filenameWithoutExtension(file.getName(), ".mp4"), width, height, framerate, bitrate, enableAudio);

        // A zero handle means the renderer could not be created, so nothing is started.
        if (nativePtr == 0L) {
            throw new RuntimeException("Failed to allocate renderer");
        }

        nativeStart(nativePtr, json);
        loop();
    }

    /**
     * The handle is zeroed after it is freed, so calling this again only clears the flag.
     */
    @Override
    public synchronized void release() {
        if (nativePtr != 0L) {
            nativeRelease(nativePtr);
            nativePtr = 0L;
        }
        this.cancelled = false;
    }

    /**
     * Runs while start() holds the monitor, and only acts while a renderer exists.
     */
    @Override
    protected synchronized void onCancel() {
        if (nativePtr != 0L) {
            nativeCancel(nativePtr);
        }
    }

    private native long nativeCreate(String baseDirectory, String outputFileName, int width, int height, int framerate, int bitrate, boolean enableAudio);

    private native void nativeStart(long ptr, String json);

    private native void nativeRelease(long ptr);

    private native void nativeCancel(long ptr);
}
