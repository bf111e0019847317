/*
 * Pairs a ByteBuffer with the allocator that produced its memory, so release() can free it the
 * right way. Each factory records the allocator and, for native memory, the pointer. Malloc and
 * OSG buffers get their ByteBuffer from native code, while Java and MediaCodec buffers keep the
 * one passed in.
 */
package com.meltatia.androidbridge.nio;

import java.nio.ByteBuffer;

public class SXBufferWrapper {

    public static final int MEMORY_ALLOCATOR_JAVA = 0;

    public static final int MEMORY_ALLOCATOR_MALLOC = 1;

    public static final int MEMORY_ALLOCATOR_OSG = 2;

    public static final int MEMORY_ALLOCATOR_MEDIACODEC = 3;

    /**
     * Zero for buffers wrapped with wrapByteBuffer and after release().
     */
    private long nativePtr;

    private int allocator;

    private ByteBuffer buffer;

    private SXBufferWrapper() {
    }

    public static SXBufferWrapper wrapByteBuffer(ByteBuffer b) {
        SXBufferWrapper f = new SXBufferWrapper();
        f.allocator = MEMORY_ALLOCATOR_JAVA;
        f.buffer = b;

        return f;
    }

    public static SXBufferWrapper wrapMallocBuffer(long ptr, long size) {
        SXBufferWrapper f = new SXBufferWrapper();
        f.nativePtr = ptr;
        f.allocator = MEMORY_ALLOCATOR_MALLOC;
        // Native code builds the view over size bytes at ptr, and release() later hands the same
        // ptr to nativeReleaseMallocByteBuffer.
        f.buffer = f.nativeNewMallocByteBuffer(ptr, size);

        return f;
    }

    public static SXBufferWrapper wrapOSGBuffer(long ptr) {
        SXBufferWrapper f = new SXBufferWrapper();
        f.nativePtr = ptr;
        f.allocator = MEMORY_ALLOCATOR_OSG;
        f.buffer = f.nativeNewOSGByteBuffer(ptr);

        return f;
    }

    public static SXBufferWrapper wrapMediaCodecBuffer(long ptr, ByteBuffer b) {
        SXBufferWrapper f = new SXBufferWrapper();
        f.nativePtr = ptr;
        f.allocator = MEMORY_ALLOCATOR_MEDIACODEC;
        f.buffer = b;

        return f;
    }

    public ByteBuffer getByteBuffer() {
        return buffer;
    }

    public long getNativePtr() {
        return nativePtr;
    }

    public int getAllocator() {
        return allocator;
    }

    public void release() {
        switch (allocator) {
            case MEMORY_ALLOCATOR_JAVA:
            // Java and MediaCodec buffers need no native free here; only the references are
            // dropped below.
            case MEMORY_ALLOCATOR_MEDIACODEC:
                break;
            case MEMORY_ALLOCATOR_MALLOC:
                nativeReleaseMallocByteBuffer(nativePtr);
                break;
            case MEMORY_ALLOCATOR_OSG:
                nativeReleaseOSGByteBuffer(nativePtr);
                break;
            default:
                throw new RuntimeException("Unsupported buffer allocator");
        }

        // Resetting to the Java allocator turns a second release() into a no-op instead of freeing
        // the same pointer twice, and getByteBuffer() then returns null.
        nativePtr = 0;
        allocator = MEMORY_ALLOCATOR_JAVA;
        buffer = null;
    }

    private native ByteBuffer nativeNewMallocByteBuffer(long ptr, long size);

    private native void nativeReleaseMallocByteBuffer(long ptr);

    private native ByteBuffer nativeNewOSGByteBuffer(long ptr);

    private native void nativeReleaseOSGByteBuffer(long ptr);
}
