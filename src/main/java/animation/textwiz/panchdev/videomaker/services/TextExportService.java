/*
 * Foreground service that runs one export of a director input to a file and reports its progress,
 * result or error. startService packs the input, path, format and quality into an intent, and
 * onStartCommand unpacks them to build a single SXFileExporter. The exporter's progress, finished
 * and error callbacks post events to TextExportBus and update the export notification. On finish
 * the output is copied into the external directory and added to the media store before the service
 * stops itself. The static isRunning flag is true from onCreate until onDestroy, which also
 * cancels the notification and any live exporter.
 */
package animation.textwiz.panchdev.videomaker.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import animation.textwiz.panchdev.videomaker.TextLegendConfig;
import animation.textwiz.panchdev.videomaker.events.TextExportBus;
import animation.textwiz.panchdev.videomaker.ui.notifications.TextExportNotification;
import animation.textwiz.panchdev.videomaker.utils.TextCommonUtils;
import animation.textwiz.panchdev.videomaker.utils.TextFileUtils;

import com.meltatia.androidbridge.exporter.SXFileExporter;
import com.meltatia.androidbridge.models.SXDirectorInput;

import java.io.File;

public class TextExportService extends Service implements SXFileExporter.Listener {

    public static final String EXTRA_DIRECTOR_INPUT =
            "animation.textwiz.panchdev.videomaker.extras.DIRECTOR_INPUT";

    public static final String EXTRA_EXPORT_PATH =
            "com.meltatia.androidbridge.extras.EXPORT_PATH";

    public static final String EXTRA_EXPORT_FORMAT =
            "com.meltatia.androidbridge.extras.EXPORT_FORMAT";

    /**
     * Private, unlike the other keys, so a quality value can only be supplied through
     * startService.
     */
    private static final String EXTRA_EXPORT_QUALITY =
            "com.meltatia.androidbridge.extras.EXTRA_EXPORT_QUALITY";

    /**
     * Process-wide flag set in onCreate and cleared in onDestroy, so other code can tell whether a
     * service instance currently exists.
     */
    public static boolean isRunning = false;

    private SXFileExporter sxFileExporter;


    @Override
    public void onCreate() {
        super.onCreate();
        // Promotes the service to the foreground with the export notification before any work
        // starts; dispose later cancels this same NOTIFICATION_ID.
        startForeground(TextExportNotification.NOTIFICATION_ID, TextExportNotification.getNotification(this));
        isRunning = true;
    }

    public static void startService(Context context, SXDirectorInput inputObject, String exportPath, String format, int exportQuality) {
        Intent i = new Intent(context, TextExportService.class);
        i.putExtra(EXTRA_DIRECTOR_INPUT, inputObject);
        i.putExtra(EXTRA_EXPORT_PATH, exportPath);
        i.putExtra(EXTRA_EXPORT_FORMAT, format);
        i.putExtra(EXTRA_EXPORT_QUALITY, exportQuality);
        context.startService(i);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Only the first start command builds an exporter. Further start intents while one exists
        // are ignored, so a second request does not replace the running export.
        if (sxFileExporter == null) {
            final SXDirectorInput sxDirectorInput = intent.getParcelableExtra(EXTRA_DIRECTOR_INPUT);
            final String format = intent.getStringExtra(EXTRA_EXPORT_FORMAT);
            // Falls back to 512 when the intent carries no quality extra.
            final int quality = intent.getIntExtra(EXTRA_EXPORT_QUALITY, 512);
            final String exportPath = intent.getStringExtra(EXTRA_EXPORT_PATH);
            startExport(sxDirectorInput, format, quality, exportPath);

        }
        // START_NOT_STICKY: if the process is killed, the system does not restart the service, and
        // the export is not resumed.
        return START_NOT_STICKY;
    }

    private void startExport(SXDirectorInput directorInput, String exportFormat, int exportQuality, String exportPath) {

        sxFileExporter = new SXFileExporter(directorInput, exportFormat, exportQuality, exportPath, this);
        sxFileExporter.start();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Swiping the app's task away stops the service, and onDestroy then cancels the exporter.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        dispose();
        super.onDestroy();
    }

    /**
     * Cancels the notification even when no exporter was created; the null check covers that case,
     * and clearing the field drops the cancelled exporter.
     */
    private void dispose() {
        TextExportNotification.cancel(this, TextExportNotification.NOTIFICATION_ID);
        if (sxFileExporter != null) {
            sxFileExporter.cancel();
            sxFileExporter = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void progress(int percent) {

        // Each percent goes both to bus subscribers and to the notification.
        TextExportBus.getInstance().post(new TextExportBus.ProgressEvent(percent));
        TextExportNotification.notifyExportProgress(this, percent);

    }


    @Override
    public void finished(String path, String format, String projectId) {
        // The copy is made before the finished event is posted, so subscribers get a path that
        // already holds the file.
        saveOnExternalStorage(path);

        // Rebuilds the same destination as saveOnExternalStorage, the external directory plus the
        // output's file name: /tmp/x/clip.mp4 becomes <external dir>/clip.mp4.
        File filePathToPreview = new File(TextFileUtils.getDirectory(TextLegendConfig.EXTERNAL_DIRECTORY_PATH) + File.separator + new File(path).getName());
        // The notification points at the exporter's own output path, not at the copy.
        updateNotifExportFinished(path, format);
        TextExportBus.getInstance().post(new TextExportBus.FinishedEvent(filePathToPreview.getAbsolutePath(), format));
        stopSelf();
    }

    private void updateNotifExportFinished(String path, String format) {
        Uri uri = TextCommonUtils.getFileUri(this, new File(path));
        // The MIME type comes from format: "gif" gives "image/gif", and anything else, such as
        // "mp4", gives "video/mp4".
        TextExportNotification.notifyExportFinished(getApplicationContext(),uri, (format.equals("gif") ? "image" : "video") + "/" + format);
    }

    private void saveOnExternalStorage(String path) {

        File inputFile = new File(path);
        File filePathToPreview = new File(TextFileUtils.getDirectory(TextLegendConfig.EXTERNAL_DIRECTORY_PATH) + File.separator + inputFile.getName());
        TextFileUtils.copyFileTo(inputFile, filePathToPreview);

        // Registers the copied file, not the exporter's original, with the media store.
        TextCommonUtils.addFileToMediaStore(getApplicationContext(), Uri.fromFile(filePathToPreview));

    }

    @Override
    public void error(String errMsg) {
        // Same order as finished: bus event, then notification, then stopSelf, whose onDestroy
        // cancels the exporter.
        TextExportBus.getInstance().post(new TextExportBus.ErrorEvent(errMsg));
        TextExportNotification.notifyExportError(getApplicationContext());
        stopSelf();
    }

}
