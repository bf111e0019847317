/*
 * Stand-in for the library's native renderer (sx-jni): its malloc and OSG buffers, which are
 * direct ByteBuffers here, kept by their pointer until released.
 */
package stubs.renderer;

import com.meltatia.androidbridge.nio.SXBufferWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(SXBufferWrapper.class)
public class ShadowSXBufferWrapper {

    private static final Map<Long, ByteBuffer> buffers = new ConcurrentHashMap<>();

    @Implementation
    protected ByteBuffer nativeNewMallocByteBuffer(long ptr, long size) {
        ByteBuffer buffer = ByteBuffer.allocateDirect((int) size);
        buffers.put(ptr, buffer);
        return buffer;
    }

    @Implementation
    protected void nativeReleaseMallocByteBuffer(long ptr) {
        buffers.remove(ptr);
    }

    /**
     * An OSG image's buffer: the one allocated at that pointer, or an empty one.
     */
    @Implementation
    protected ByteBuffer nativeNewOSGByteBuffer(long ptr) {
        ByteBuffer buffer = buffers.get(ptr);
        return buffer != null ? buffer : ByteBuffer.allocateDirect(0);
    }

    @Implementation
    protected void nativeReleaseOSGByteBuffer(long ptr) {
        buffers.remove(ptr);
    }

    @Resetter
    public static void reset() {
        buffers.clear();
    }
}
