/*
 * Drives a video or GIF export through TextExportService and relays its progress to one weakly
 * held listener. A start call either launches the service or, when an earlier finish saved a path
 * for that format, replays a finished event with that path at once. Between bind() and unbind()
 * the helper receives progress, finish and error events from TextExportBus and forwards each
 * through the notify methods. registerListener must run before any event arrives, because the
 * notify methods dereference the reference it creates.
 */
package animation.textwiz.panchdev.videomaker.helpers;

import android.content.Context;
import android.content.Intent;

import animation.textwiz.panchdev.videomaker.TextLegendConfig;
import animation.textwiz.panchdev.videomaker.events.TextExportBus;
import animation.textwiz.panchdev.videomaker.services.TextExportService;

import com.squareup.otto.Subscribe;
import com.meltatia.androidbridge.models.SXDirectorInput;

import java.lang.ref.WeakReference;

public class TextExportProjectHelper {

    /**
     * Quality of the last export this helper started, reported with every finish, including
     * replayed ones.
     */
    private int exportQuality;
    private String lastSavedGifPath;
    private String lastSavedMP4Path;
    /**
     * Held weakly so the helper does not keep the listener alive, and notifications are dropped
     * once it has been collected.
     */
    private WeakReference<Listener> weakListener;

    public void registerListener(Listener listener) {
        this.weakListener = new WeakReference<>(listener);
    }

    public void clearListener() {
        this.weakListener.clear();
    }

    /* Export bus */

    public void bind() {
        TextExportBus.getInstance().register(this);
    }

    public void unbind() {
        TextExportBus.getInstance().unregister(this);
    }

    public void resetSavedPath() {
        this.lastSavedGifPath = null;
        this.lastSavedMP4Path = null;
    }

    public boolean isExportRunning() {
        return TextExportService.isRunning;
    }

    public void startMP4Export(Context context, SXDirectorInput sxDirectorInput, int quality) {
        startExport(context, sxDirectorInput, "mp4", lastSavedMP4Path, quality);
    }

    public void startGIFExport(Context context, SXDirectorInput sxDirectorInput) {
        // GIF exports always use quality 512, whatever the preferences hold.
        startExport(context, sxDirectorInput, "gif", lastSavedGifPath, 512);
    }

    private void startExport(Context context, SXDirectorInput sxDirectorInput, String format, String lastSavedFilePath, int quality) {
        // The target is the string from getLegendsStorage, then the unique name, then "." and the
        // format, such as ".mp4". It is built even when a saved path is reused instead.
        String filename = TextLegendConfig.getLegendsStorage(context) + TextLegendConfig.getLegendUniqueName() + "." + format;
        if (lastSavedFilePath == null) {
            startExportService(context, sxDirectorInput, filename, format, quality);
        } else {
            // Reuses the earlier output without exporting again. Call resetSavedPath first to
            // force a new file.
            this.exportFinished(new TextExportBus.FinishedEvent(lastSavedFilePath, format));
        }
    }

    private void startExportService(Context context, SXDirectorInput sxDirectorInput, String filename, String format, int quality) {
        this.exportQuality = quality;
        TextExportService.startService(context, sxDirectorInput, filename, format, quality);
        notifyExportStarted(format, quality);
    }

    public void cancelExport(Context context) {
        context.stopService(new Intent(context, TextExportService.class));
    }

    @Subscribe public void exportProgress(TextExportBus.ProgressEvent event) {
        notifyExportProgress(event.progress);
    }

    @Subscribe public void exportFinished(TextExportBus.FinishedEvent event) {
        // Records the path per format so the next start for that format reuses it. Any other
        // format is only forwarded.
        String filename = event.path, format = event.format;
        if (format.equals("gif")) {
            lastSavedGifPath = filename;
        } else if (format.equals("mp4")) {
            lastSavedMP4Path = filename;
        }
        notifyExportFinished(filename, format, exportQuality);
    }

    @Subscribe public void exportError(TextExportBus.ErrorEvent event) {
        notifyExportError();
    }

    /* Listener */

    public interface Listener {
        void exportStarted(String format, int quality);
        void exportProgress(int progress);
        void exportFinished(String filename, String format, int quality);
        void exportError();
    }

    void notifyExportStarted(String format, int quality) {
        TextExportProjectHelper.Listener listener = this.weakListener.get();
        if (listener != null) listener.exportStarted(format, quality);
    }

    void notifyExportProgress(int progress) {
        TextExportProjectHelper.Listener listener = this.weakListener.get();
        if (listener != null) listener.exportProgress(progress);
    }

    void notifyExportFinished(String filename, String format, int quality) {
        TextExportProjectHelper.Listener listener = this.weakListener.get();
        if (listener != null) listener.exportFinished(filename, format, quality);
    }

    void notifyExportError() {
        TextExportProjectHelper.Listener listener = this.weakListener.get();
        if (listener != null) listener.exportError();
    }

}
