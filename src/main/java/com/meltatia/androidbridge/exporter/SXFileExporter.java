/*
 * Exports a director model to an MP4 or GIF file on its own thread. The constructor checks the
 * request, works out an output size and bitrate from the quality and the model's ratio, and writes
 * the size back into the model. run() builds the matching exporter, serializes the model to JSON
 * and blocks in the exporter's start() until the export ends. This class is the exporter's
 * listener, and it reposts progress, success and errors through a shared Handler. Posted results
 * are dropped once cancel() has been called, and cancel() works both before and after the exporter
 * exists.
 */
package com.meltatia.androidbridge.exporter;

import android.os.Build;
import android.os.Handler;

import com.meltatia.androidbridge.SXAndroidBridge;
import com.meltatia.androidbridge.models.SXDirectorInput;
import com.meltatia.androidbridge.python.SXPythonException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;

public class SXFileExporter extends Thread implements SXExporter.Listener {
    private volatile boolean cancelled;

    private volatile SXExporter exporter;
    private String format;
    private String outputPath;
    private SXDirectorInput model;
    private int width;
    private int height;
    private Listener listener;

    private int bitrate;

    public static final String FORMAT_MP4 = "mp4";
    public static final String FORMAT_GIF = "gif";

    @Retention(RetentionPolicy.SOURCE)
    public @interface Format {}

    public static final int QUALITY_720P = 720;
    public static final int QUALITY_1080P = 1080;
    @Retention(RetentionPolicy.SOURCE)
    public @interface Quality {}

    /**
     * Requires initLibrary() to have run, a non-null listener, format "gif" or "mp4", and a
     * positive quality, which becomes the height. The bitrate is 4,000,000 per 512 lines of
     * height, so quality 720 gives 5,625,000.
     */
    public SXFileExporter(SXDirectorInput model, String format, int quality, String outputPath, Listener listener) {
        SXAndroidBridge.checkInitialization();

        if (listener == null) {
            throw new IllegalArgumentException("Listener could not be null");
        }

        if (!format.equals(FORMAT_GIF) && !format.equals(FORMAT_MP4)) {
            throw new RuntimeException("Unsupported export format " + format);
        }

        if (quality <= 0) {
            throw new RuntimeException("No export quality found in model");
        }

        this.outputPath = outputPath;
        this.format = format;

        // ratio[0] / ratio[1] is width over height. At quality 720 with a 16:9 ratio, 720 * 16 / 9
        // / 2 = 640, so the width is 1280. With 4:3 the width is 960.
        double[] ratio = model.parameters.getRatio();

        this.height = quality;
        // Width is rounded to an even number
        this.width = 2 * (int) Math.round(this.height * ratio[0] / ratio[1] / 2.0);
        // Only devices older than API 18 enter the MP4 size branch below.
        boolean hasJellyBeanMR2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;

        // For example, quality 1080 at 4:3 gives 1440x1080, which is not a common size. The height
        // becomes 16 * round(67.5) = 1088, and the width becomes 16 * round(1088 * 4 / 3 / 16) =
        // 16 * 91 = 1456.
        if (format.equals(FORMAT_MP4) && !hasJellyBeanMR2) {
            int[][] commonSizes = new int[][]{
                    {512, 512},
                    {1280, 720},
                    {1920, 1080},
            };

            int[] mine = new int[]{this.width, this.height};

            boolean specialSize = true;
            // A size counts as common only if both the width and the height match one entry.
            for (int[] size : commonSizes) {
                if (Arrays.equals(size, mine)) {
                    specialSize = false;
                    break;
                }
            }

            // Round the dimensions to multiples of 16 for sizes outside the common ones
            if (specialSize) {
                this.height = 16 * (int) Math.round(this.height / 16.0);
                this.width = 16 * (int) Math.round(this.height * ratio[0] / ratio[1] / 16.0);
            }
        }

        // Override parameters according to this
        model.parameters.width = this.width;
        // The model passed in is changed in place, so the caller's model carries the adjusted size
        // afterwards.
        model.parameters.height = this.height;

        // Scale bitrate according to resolution
        this.bitrate = (int) Math.round(4000000 * (this.height / 512.0));

        this.model = model;
        this.listener = listener;
        this.cancelled = false;
    }

    /**
     * Created when the class is initialized, using that thread's Looper. Every listener call is
     * posted to it.
     */
    private static final Handler handler = new Handler();

    private String inputJson;

    /**
     * The constructor's check means only the two cases can occur. The exporter's start() blocks
     * until the export finishes or is cancelled. The field is then cleared, so a later cancel()
     * has nothing to forward.
     */
    @Override
    public void run() {
        switch (format) {
            case FORMAT_GIF: {
                exporter = new SXGIFExporter(this, width, height, SXGIFExporter.MEDIA_TYPE_FLAT);
                // A cancel() made before the exporter existed is handed on to it.
                if (cancelled) exporter.cancel();
                inputJson = this.model.toJson();
                exporter.start(inputJson, outputPath);
                break;
            }

            case FORMAT_MP4: {
                exporter = new SXMP4Exporter(this, width, height, 30, bitrate, this.model.project.hasAudio());
                if (cancelled) exporter.cancel();
                inputJson = this.model.toJson();
                exporter.start(inputJson, outputPath);
                break;
            }
        }

        if (exporter != null) {
            exporter.release();
            exporter = null;
        }
    }

    /**
     * The flag is set before the exporter is read. A run() that has not created its exporter yet
     * will forward the cancel when it does, and results already posted are dropped.
     */
    public void cancel() {
        cancelled = true;
        synchronized (this) {
            // Read once: run() sets the field to null when the export ends.
            SXExporter exporter = this.exporter;
            if (exporter != null) {
                exporter.cancel();
            }
        }
    }

    /**
     * The progress value is scaled by 100 and truncated, so 0.5 is reported as 50.
     */
    @Override
    public void onProgress(final double progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }

                listener.progress((int) (progress * 100));
            }
        });
    }

    @Override
    public void onError(final String error) {
        new RuntimeException(error);

        if (error.contains(".py")) {
            new SXPythonException(inputJson, error.split("\n"));
        }

        // The error text is posted unchanged, and it is dropped if cancel() has been called.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }

                listener.error(error);
            }
        });
    }

    @Override
    public void onSuccess(final String outputPath, final String json) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }

                listener.finished(outputPath, format, json);
            }
        });
    }

    /**
     * Listener calls arrive on the Handler's thread. EmptyListener ignores every call.
     */
    public interface Listener {
        void progress(int progress);

        void finished(String outputPath, String format, String json);

        void error(String error);

        class EmptyListener implements Listener {
            @Override
            public void progress(int progress) {
            }

            @Override
            public void finished(String outputPath, String format, String json) {
            }

            @Override
            public void error(String error) {
            }
        }
    }
}
