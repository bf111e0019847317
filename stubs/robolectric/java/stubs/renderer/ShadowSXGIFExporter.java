/*
 * Stand-in for the library's native renderer (sx-jni): its GIF exporter, which renders through
 * FfmpegRender into <folder>/<name>.gif, with a palette made from its own frames.
 */
package stubs.renderer;

import com.meltatia.androidbridge.exporter.SXGIFExporter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;

@Implements(SXGIFExporter.class)
public class ShadowSXGIFExporter {

    /**
     * Frames per second of a GIF.
     */
    private static final int GIF_FRAMERATE = 10;

    @RealObject
    private SXGIFExporter exporter;

    private FfmpegRender render;

    @Implementation
    protected long nativeCreate(String baseDirectory, String outputFileName, int width, int height) {
        render = new FfmpegRender(exporter, new File(baseDirectory, outputFileName + ".gif").getPath(), width, height, GIF_FRAMERATE,
                "split[frames][copy];[copy]palettegen[palette];[frames][palette]paletteuse", "-loop", "0");
        return Handles.next();
    }

    @Implementation
    protected void nativeStart(long ptr, String json, int mediaType) {
        render.start(json);
    }

    @Implementation
    protected void nativeCancel(long ptr) {
        render.cancel();
    }

    @Implementation
    protected void nativeRelease(long ptr) {
        render = null;
    }
}
