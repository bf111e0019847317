package animation.textwiz.panchdev.videomaker;

import android.content.Context;
import android.os.Environment;

import animation.textwiz.panchdev.videomaker.utils.TextFileUtils;

import java.io.File;

/**
 * Storage locations and file names used for exported legends.
 */
public class TextLegendConfig {

    /**
     * Used both as the external folder name and as the export subfolder name inside the app cache.
     */
    public static final String FILE_PROVIDER_PATH = "Text Animation - Artwiz Video & GIF";

    /**
     * Directory on the external storage named after the app
     */
    public static final String EXTERNAL_DIRECTORY_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + FILE_PROVIDER_PATH;

    public static final String APP_CACHE_DIR_NAME = "appcache";

    /**
     * Filled on the first getAppCache call and reused after that, so later calls never look at
     * their context again.
     */
    private static String cachePath = null;

    /**
     * Get the directory where to save your export. It lives inside the app cache directory.
     * If the directory is not created yet, it creates it for you.
     *
     * @param context Activity context or application contect
     * @return Absolute path where to save your legends
     */
    public static String getLegendsStorage(Context context) {
        // The returned path always ends with a separator, e.g. "<cacheDir>/appcache/Text Animation
        // - Artwiz Video & GIF/", so a file name can be appended directly.
        return TextFileUtils.getDirectory(getAppCache(context, true) + File.separator + FILE_PROVIDER_PATH) + File.separator;
    }

    public static String getLegendUniqueName() {
        return "IntroText_" + TextFileUtils.getDateStringForFileName();
    }

    public static String getAppCache(Context context) {
        return getAppCache(context, false);
    }

    /**
     * Get the cache directory path
     *
     * @param context Activity context
     * @param preferExternal ignored, the internal cache is always used.
     * @return Absolute path of the cache directory
     */
    public static String getAppCache(Context context, boolean preferExternal) {
        // The application context is used so the cached path does not depend on which activity
        // asked first.
        Context appContext = context.getApplicationContext();
        if (cachePath == null) {
            File cacheDirectory = new File(retrieveInternalCachePath(appContext), APP_CACHE_DIR_NAME);
            if (!cacheDirectory.exists()) {
                cacheDirectory.mkdirs();
            }
            cachePath = cacheDirectory.getAbsolutePath();
        }
        return cachePath;
    }

    /**
     * Retrieve the internal cache path
     */
    private static String retrieveInternalCachePath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * Retrieve the external cache path
     */
    private static String retrieveExternalCachePath(Context context) {
        String cachePath;
        File extCache = context.getExternalCacheDir();
        if (extCache != null) {
            cachePath = extCache.getAbsolutePath();
        } else {
            cachePath = EXTERNAL_DIRECTORY_PATH;
        }
        return cachePath;
    }
}
