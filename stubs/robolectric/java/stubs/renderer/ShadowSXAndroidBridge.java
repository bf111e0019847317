/*
 * Stand-in for the library's native renderer (sx-jni): the native side of SXAndroidBridge. It
 * keeps what the library hands it, and loads thumbnails by decoding them.
 */
package stubs.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meltatia.androidbridge.SXAndroidBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(SXAndroidBridge.class)
public class ShadowSXAndroidBridge {

    static Context context;
    static int logLevel;
    static String pythonPath;
    static String taskCachePath;
    /**
     * The image provider's thumbnails, under their tile.
     */
    private static final Map<Integer, Bitmap> thumbnails = new ConcurrentHashMap<>();

    @Implementation
    protected static void nativeSetApplicationContext(Context applicationContext) {
        context = applicationContext;
    }

    @Implementation
    protected static void nativeSetLogLevel(int level) {
        logLevel = level;
    }

    @Implementation
    protected static void nativeSetPythonSharedPath(String path) {
        pythonPath = path;
    }

    @Implementation
    protected static void nativeSetTaskManagerCachePath(String path) {
        taskCachePath = path;
    }

    @Implementation
    protected static void nativePipeSTDOutToLogcat() {
    }

    @Implementation
    protected static void nativePipeSTDErrToLogcat() {
    }

    /**
     * Loads the image under the tile.
     *
     * @return 0 when the file decodes as an image, 1 when it does not
     */
    @Implementation
    protected static int loadThumbnail(int tilePtr, String path) {
        // read whole and closed at once, as the native provider does with the file
        byte[] data;
        try {
            data = Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            return 1;
        }
        Bitmap thumbnail = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (thumbnail == null) return 1;
        thumbnails.put(tilePtr, thumbnail);
        return 0;
    }

    public static Bitmap getThumbnail(int tilePtr) {
        return thumbnails.get(tilePtr);
    }

    /**
     * Each run is a new process for the library: its static state starts again.
     */
    @Resetter
    public static void reset() {
        context = null;
        pythonPath = null;
        taskCachePath = null;
        thumbnails.clear();
        Shadow.directInitialize(SXAndroidBridge.class);
    }
}
