/*
 * Drives a native GIF renderer that is reached through a handle. start() checks the output
 * extension and creates the renderer from the output's directory and base name. It then starts the
 * renderer with the JSON and media type and blocks in loop() until the export ends or is
 * cancelled. release() frees the handle and clears the cancel flag so the object can run again.
 */
package com.meltatia.androidbridge.exporter;

import com.meltatia.androidbridge.utils.FileUtils;

import java.io.File;

public class SXGIFExporter extends SXExporter {
    private int width, height;
    private int mediaType = MEDIA_TYPE_FLAT;
    /**
     * Zero means no renderer currently exists.
     */
    private long nativePtr = 0L;

    public static final int MEDIA_TYPE_FLAT = 0;
    public static final int MEDIA_TYPE_STATIC = 1;
    public static final int MEDIA_TYPE_MOVIE = 2;

    public SXGIFExporter(Listener listener, int width, int height, int mediaType) {
        super(listener);

        this.width = width;
        this.height = height;
        this.mediaType = mediaType;
    }

    @Override
    public synchronized void start(String json, String outputPath) {
        if (!outputPath.endsWith(".gif")) {
            throw new RuntimeException("Output path must ends with .gif");
        }

        this.outputPath = outputPath;
        // A cancel() made before start() stays in force: loop() sees it. release() clears it.

        File file = new File(outputPath);
        // A renderer left from an earlier start() is released before a new one is made.
        if (nativePtr != 0L) nativeRelease(nativePtr);
        // The native side receives the parent directory and the file name run through
        // FileUtils.filenameWithoutExtension with ".gif".
        nativePtr = nativeCreate(file.getParent(), FileUtils.filenameWithoutExtension(file.getName(), ".gif"), width, height);

        // A zero handle means the renderer could not be created, so nothing is started.
        if (nativePtr == 0L) {
            throw new RuntimeException("Failed to allocate renderer");
        }

        nativeStart(nativePtr, json, mediaType);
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

    private native long nativeCreate(String baseDirectory, String outputFileName, int width, int height);

    private native void nativeStart(long ptr, String json, int mediaType);

    private native void nativeRelease(long ptr);

    private native void nativeCancel(long ptr);
}
