package com.meltatia.androidbridge;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.meltatia.androidbridge.python.SXPythonInterpreter;
import com.meltatia.androidbridge.utils.LibDataUtils;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The library main class.
 * <p/>
 * Initializes libraries etc...
 */
public class SXAndroidBridge {

    // ##########################################################################
    // ## CONSTANTS
    // ##########################################################################

    public static final int INSTALL_INTERNAL = 0x0;
    /**
     * Values for initLibrary's installMode. Any value other than INSTALL_INTERNAL takes the
     * external branch in initLibPathsFromContext.
     */
    public static final int INSTALL_EXTERNAL = 0x1;

    /**
     * Folder names appended under the files and cache directories chosen by the install mode.
     */
    public static final String LIB_DIR_NAME = "libsx_data", DATA_ZIP_NAME = "libsx_data.zip", CACHE_DIR_NAME = "libsx_cache";

    /**
     * Passed to System.loadLibrary, which maps it to the platform file name, libsx-jni.so on
     * Android.
     */
    public static final String SHARED_LIBRARY_NAME = "sx-jni";

    // ##########################################################################
    // ## INNER TYPES
    // ##########################################################################

    @Retention(RetentionPolicy.SOURCE)
    public @interface InstallMode {
    }

    /**
     * Callbacks are held through weak references, so a listener referenced only from here may be
     * collected and never called.
     */
    public interface InstallationCallback {

        /**
         * Called after the library data has been installed successfully.
         */
        void onSXDataInstalled();
    }


    // ##########################################################################
    // ## STATIC VARIABLES
    // ##########################################################################

    public static String BUNDLE_PATH = null;
    public static String FONT_PATH = null;
    public static String LIB_CACHE_PATH = null;
    public static String LIB_DATA_INSTALL_PATH = null;
    public static String LIB_ROOT_PATH = null;
    public static String PYTHON_PATH = null;

    // ##########################################################################
    // ## LOADING BINARY LIBS (FFMPEG, FRIBIDI...)
    // ##########################################################################

    static {
        // The ffmpeg libraries load with avutil first and the bridge library last. Keep each
        // library after the ones it links against.
        System.loadLibrary("fribidi");

        System.loadLibrary("avutil");
        System.loadLibrary("avcodec");
        System.loadLibrary("avformat");
        System.loadLibrary("avdevice");
        System.loadLibrary("swresample");
        System.loadLibrary("swscale");
        System.loadLibrary("avfilter");

        System.loadLibrary(SHARED_LIBRARY_NAME);
    }

    // ##########################################################################
    // ## PUBLIC METHODS
    // ##########################################################################

    /**
     * Initializes the library.
     *
     * @param context        no-leak safe context (eg: applicationContext)
     * @param installMode    whether to use installInternal or external folder
     * @param installData    weither to extract the library data
     */
    public static void initLibrary(Context context, @InstallMode final int installMode,
                                   final boolean installData) {
        // Only the application context reaches native code and the install thread, so an Activity
        // passed here is not retained.
        context = context.getApplicationContext();

        nativeSetApplicationContext(context);

        nativeSetLogLevel(2);

        // Paths must be set before PYTHON_PATH is handed to native code and before the install
        // thread reads LIB_CACHE_PATH.
        initLibPathsFromContext(context, installMode);

        // Initialize the python shared path
        nativeSetPythonSharedPath(PYTHON_PATH);

        // Returns at once. Installation continues on a background thread, and completion is
        // reported through notifyWhenInstalled.
        SXAndroidBridge.manageLibraryData(context, installData);
    }


    /**
     * Initialize library paths based on mode and context.
     *
     * @param context     the context
     * @param installMode the installMode {@link SXAndroidBridge#INSTALL_INTERNAL} or {@link SXAndroidBridge#INSTALL_EXTERNAL}
     */
    private static void initLibPathsFromContext(Context context,
                                                final int installMode) {
        String libParentPath, cacheDirectory;
        switch (installMode) {
            case SXAndroidBridge.INSTALL_INTERNAL:
                libParentPath = context.getFilesDir().getAbsolutePath();
                cacheDirectory = context.getCacheDir().getAbsolutePath();
                break;

            case SXAndroidBridge.INSTALL_EXTERNAL:
            default:
                libParentPath = context.getExternalFilesDir(null) + File.separator + context.getPackageName();
                cacheDirectory = context.getExternalCacheDir().getAbsolutePath();
                break;
        }

        LIB_ROOT_PATH = libParentPath + File.separator + LIB_DIR_NAME
                + File.separator;
        // Data lives in a folder per app version code, e.g. versionCode 42 gives
        // .../libsx_data/data_42/, so an app update installs into a fresh folder.
        LIB_DATA_INSTALL_PATH = LIB_ROOT_PATH + "data_"
                                + LibDataUtils.getAppVersionCode(context)
                                + File.separator;
        LIB_CACHE_PATH = cacheDirectory + File.separator + CACHE_DIR_NAME
                + File.separator;
        // Python modules and the bundle are both read from the versioned data folder. The font
        // path is the fixed system font directory.
        PYTHON_PATH = LIB_DATA_INSTALL_PATH;
        FONT_PATH = File.separator + "system" + File.separator + "fonts";
        BUNDLE_PATH = LIB_DATA_INSTALL_PATH;
    }

    /**
     * Imports the library data on a background thread, then notifies the installation callbacks.
     *
     * @param context     a context
     * @param installData weither to install the library data or not
     */
    private static void manageLibraryData(Context context, final boolean installData) {
        // The thread is not kept. Callers learn of completion only through notifyWhenInstalled.
        new Thread(new DataInstallRunnable(context, installData)).start();
    }

    /**
     * Executes a dummy python function in order to preload python modules.
     */
    public static void pythonPrefetch() {
        // Those queries improve the next queries because of python module imports.
        SXPythonInterpreter.executeFunction("dummy_preload", "director.api.mobile", null, null);
    }

    /**
     * Pipes stdout/stderr to android logger.
     *
     */
    private static void redirectStdoutToLogcat() {
        new StdoutPipeThread().start();
        new StderrPipeThread().start();
    }

    /**
     * Called by {@link DataInstallRunnable}
     */
    private static void notifyInstallation() {
        // Runs on the Handler's thread. Callbacks already collected are skipped, and the list is
        // then emptied, so each callback fires at most once.
        for (int i = 0; i < installCallbacks.size(); i++) {
            InstallationCallback callback = installCallbacks.get(i).get();
            if (callback != null) {
                callback.onSXDataInstalled();
            }
        }

        // NotifyInstalledRunnable sets isInstalled right after this call, so later registrations
        // run directly instead of being added to the list.
        installCallbacks.clear();
    }

    // ##########################################################################
    // ## STATIC VARIABLES
    // ##########################################################################

    private static final Handler handler = new Handler();
    /**
     * Weak references, so registering does not keep the caller alive.
     */
    private static List<WeakReference<InstallationCallback>>
            installCallbacks = new ArrayList<>();
    /**
     * Set only after the callbacks have run. uninstallLibrary does not reset it.
     */
    public static boolean isInstalled = false;

    /**
     * Adds this callback to the {@link SXAndroidBridge#installCallbacks} ArrayList.
     */
    public static void notifyWhenInstalled(InstallationCallback callback) {
        // Once installed, the callback runs immediately on the caller's thread, not on the
        // Handler's thread.
        if (isInstalled) {
            callback.onSXDataInstalled();
            return;
        }

        installCallbacks.add(new WeakReference<>(callback));
    }

    /**
     * Deletes the library data and resets the library paths.
     */
    public static void uninstallLibrary() {
        // Runs asynchronously. The paths become null only after the data is deleted, and
        // checkInitialization then fails until initLibrary runs again.
        new Thread(new UninstallRunnable()).start();
    }

    // ##########################################################################
    // ## NATIVE METHODS
    // ##########################################################################

    private static native void nativeSetApplicationContext(Context context);

    private static native void nativeSetLogLevel(int level);

    private static native void nativeSetPythonSharedPath(String path);

    private static native void nativeSetTaskManagerCachePath(String path);

    private static native void nativePipeSTDOutToLogcat();

    private static native void nativePipeSTDErrToLogcat();

    /**
     * Loads the image file at <tt>path</tt> into the image provider's tile <tt>tilePtr</tt>.
     *
     * @return 0 on success, an error code otherwise
     */
    public static native int loadThumbnail(int tilePtr, String path);

    // ##########################################################################
    // ## PROTECTED INNER CLASSES & RUNNABLE
    // ##########################################################################

    static class DataInstallRunnable implements Runnable {

        // ======================================================================
        // == Variables
        // ======================================================================

        private final Context context;
        private final boolean installData;

        // ======================================================================
        // == Constructor
        // ======================================================================

        DataInstallRunnable(Context context, boolean installData) {
            this.context = context;
            this.installData = installData;
        }

        // ======================================================================
        // == Runnable implementation
        // ======================================================================

        @Override
        public void run() {
            // Any failure, including an Error from native code, ends the install with an error in
            // the log: no callback runs and isInstalled stays false.
            try {
                // Start by importing data from bundled library data
                LibDataUtils.importLibraryDataOnDevice(context, installData);

                // The task cache sits inside the cache folder, e.g. .../libsx_cache/tasks.
                nativeSetTaskManagerCachePath(LIB_CACHE_PATH + "tasks");

                // Runs here in the background, so the module import cost is paid before callbacks
                // report readiness.
                SXAndroidBridge.pythonPrefetch();

                // Posted to the Handler created when this class was loaded, so callbacks and
                // isInstalled run on that Looper's thread.
                handler.post(new NotifyInstalledRunnable());
            }
            catch (Throwable t) {
                Log.e("SXAndroidBridge", "Library data install failed", t);
            }
        }

        class NotifyInstalledRunnable implements Runnable {

            @Override
            public void run() {
                notifyInstallation();
                isInstalled = true;
            }
        }
    }

    static class UninstallRunnable implements Runnable {

        // ======================================================================
        // == Runnable implementation
        // ======================================================================

        @Override
        public void run() {
            LibDataUtils.deleteLibraryData();

            BUNDLE_PATH = null;
            FONT_PATH = null;
            LIB_CACHE_PATH = null;
            PYTHON_PATH = null;
            LIB_DATA_INSTALL_PATH = null;
            LIB_ROOT_PATH = null;
        }
    }

    static class StdoutPipeThread extends Thread {
        @Override
        public void run() {
            nativePipeSTDOutToLogcat();
        }
    }

    static class StderrPipeThread extends Thread {
        @Override
        public void run() {
            nativePipeSTDErrToLogcat();
        }
    }

    public static void checkInitialization() {
        // LIB_ROOT_PATH is set synchronously by initLibrary and cleared by the uninstall thread,
        // so it tells whether the paths are usable.
        if (LIB_ROOT_PATH == null)
            throw new RuntimeException("SXAndroidBridge install path is null (Did you call initLibrary(...) ?)");
    }
}
