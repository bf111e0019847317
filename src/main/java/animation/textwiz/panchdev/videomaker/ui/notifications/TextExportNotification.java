/*
 * Posts export progress, finish and error notifications by mutating and reposting one static
 * NotificationCompat.Builder. getBuilder creates that builder lazily with the title, icon, colour
 * and an open-app content intent. Progress is posted under NOTIFICATION_ID, while finish and error
 * use FINISHED_NOTIFICATION_ID. The static exportFor, which callers set before the finish, decides
 * whether the finished notification offers sharing. cancel removes a notification and drops the
 * builder, so the next export starts from the initial settings.
 */
package animation.textwiz.panchdev.videomaker.ui.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.IntDef;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import animation.textwiz.panchdev.videomaker.R;
import animation.textwiz.panchdev.videomaker.utils.TextCommonUtils;
import animation.textwiz.panchdev.videomaker.utils.TextShareUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TextExportNotification {

    /**
     * Progress and the final state use separate ids, so cancelling one leaves the other showing.
     */
    public static final int NOTIFICATION_ID = 8529; // progress notification
    public static final int FINISHED_NOTIFICATION_ID = 8220;
    public static final int EXPORT_FOR_SAVE = 0;
    public static final int EXPORT_FOR_SHARE = 1;
    /**
     * Shared by every call, so text and intents set earlier carry over until cancel clears it.
     */
    private static NotificationCompat.Builder notificationBuilder;
    public static @ExportFor int exportFor = EXPORT_FOR_SAVE;

    public static void notifyExportStarted(Context context) {
        // Starting is a determinate bar at 0 of 100.
        notifyExportProgress(context, 0);
    }

    public static Notification getNotification(Context context) {
        return getBuilder(context).getNotification();
    }

    public static void notifyExportProgress(Context context, int progress) {
        // progress is a percentage: a max of 100 with a value of 45 draws the bar 45% full.
        NotificationCompat.Builder builder = getBuilder(context).setProgress(100, progress, false);
        notify(context, NOTIFICATION_ID, builder);
    }

    public static void notifyExportFinished(Context context, Uri exportedFileUri, String mimeType) {
        NotificationCompat.Builder builder = getBuilder(context)
                                                                .setProgress(0, 0, false)
                                                                .setOnlyAlertOnce(true);
        updateBuilderForSharing(context, builder, exportedFileUri, mimeType);
        notify(context, FINISHED_NOTIFICATION_ID, builder);
    }

    public static void notifyExportError(Context context) {
        Resources resources = context.getResources();
        String errorMessage = resources.getString(R.string.notif_export_failed);
        // The message fills both the content and the subtext, and the tap action stays as the
        // builder last had it.
        NotificationCompat.Builder builder = getBuilder(context).setContentText(errorMessage)
                                                                .setProgress(0, 0, false)
                                                                .setOnlyAlertOnce(true)
                                                                .setSubText(errorMessage);
        notify(context, FINISHED_NOTIFICATION_ID, builder);
    }

    private static void updateBuilderForSharing(Context context, NotificationCompat.Builder builder, Uri exportedFileUri, String mimeType) {
        PendingIntent sharePendingIntent = null;

        Resources resources = context.getResources();
        String contentText = null;

        // EXPORT_FOR_SAVE creates no intent, so tapping keeps the builder's current content
        // intent, which is the open-app one on a fresh builder.
        switch (exportFor) {

            case EXPORT_FOR_SAVE:
                contentText = resources.getString(R.string.notif_export_finished_view);
                break;

            case EXPORT_FOR_SHARE:
                contentText = resources.getString(R.string.notif_export_finished_share);
                sharePendingIntent = TextShareUtils.getSharePendingIntent(
                        context, exportedFileUri, mimeType, resources.getString(R.string.share_legend));
                break;
        }

        // Only the share case replaces the tap action, using a chooser for the exported file.
        if (sharePendingIntent != null) builder.setContentIntent(sharePendingIntent);

        builder.setContentText(contentText).setSubText(contentText);
    }

    private static void notify(Context context, int id, NotificationCompat.Builder builder) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, builder.getNotification());
    }

    private static NotificationCompat.Builder getBuilder(Context context) {
        // Built once per cycle between cancels, and later calls return the same mutated instance.
        if (notificationBuilder == null) {
            Resources resources = context.getResources();
            String title = resources.getString(R.string.notif_export_title);
            String text = resources.getString(R.string.notif_export_progress);
            notificationBuilder = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSubText(title)
                    .setSmallIcon(R.drawable.logo_128)
                    .setProgress(0, 0, true)
                    .setOngoing(false)
                    .setColor(ContextCompat.getColor(context, R.color.style_color_primary))
                    .setContentIntent(TextCommonUtils.getOpenAppPendingIntent(context))
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .setBigContentTitle(text)
                            .setSummaryText(title));
        }
        return notificationBuilder;
    }

    public static void cancel(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without this reset, a later export would inherit the finished text, the share intent and
        // the removed progress bar.
        manager.cancel(id);
        // lets create a new builder every time a new notification needs to be sent
        notificationBuilder = null;
    }

    /**
     * Lint limits exportFor to these two constants, and SOURCE retention leaves nothing at
     * runtime.
     */
    @IntDef({EXPORT_FOR_SAVE, EXPORT_FOR_SHARE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ExportFor {}
}
