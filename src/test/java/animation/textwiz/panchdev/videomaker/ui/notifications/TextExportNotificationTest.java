/*
 * Checks TextExportNotification's static helpers through Robolectric's notification manager. A
 * progress notice goes under NOTIFICATION_ID. A finished or failed notice goes under
 * FINISHED_NOTIFICATION_ID, and tapping it opens MainActivity or a share chooser depending on the
 * static exportFor. exportFor outlives a single test, so tearDown sets it back to EXPORT_FOR_SAVE
 * and cancels the progress notice.
 */
package animation.textwiz.panchdev.videomaker.ui.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import animation.textwiz.panchdev.videomaker.R;
import animation.textwiz.panchdev.videomaker.ads.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextExportNotificationTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's own NotificationManager, so each notice the helper posts can be looked
     * up by its id.
     */
    private final ShadowNotificationManager manager = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    /**
     * Only a parsed Uri with no file behind it; the tests compare it against the Uri carried in
     * the share intent.
     */
    private final Uri file = Uri.parse("content://animation.textwiz.panchdev.videomaker.files/legends/a.gif");

    @After
    public void tearDown() {
        TextExportNotification.cancel(context, TextExportNotification.NOTIFICATION_ID);
        TextExportNotification.exportFor = TextExportNotification.EXPORT_FOR_SAVE;
    }

    @Test
    public void progressThenASavedExportThatOpensTheApp() {
        TextExportNotification.notifyExportProgress(context, 40);
        Notification progress = manager.getNotification(TextExportNotification.NOTIFICATION_ID);
        // Progress is out of a fixed maximum of 100, so 40 means forty percent.
        assertEquals(40, progress.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));

        TextExportNotification.notifyExportFinished(context, file, "image/gif");
        Notification finished = manager.getNotification(TextExportNotification.FINISHED_NOTIFICATION_ID);
        assertEquals(context.getString(R.string.notif_export_finished_view), finished.extras.getString(Notification.EXTRA_TEXT));
        // A max of 0 means the finished notice shows no progress bar.
        assertEquals(0, finished.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        Intent tap = shadowOf(finished.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void aSharedExportOpensTheShareChooser() {
        // Set before notifyExportFinished, so the finished notice is built for sharing.
        TextExportNotification.exportFor = TextExportNotification.EXPORT_FOR_SHARE;

        TextExportNotification.notifyExportFinished(context, file, "image/gif");

        Notification finished = manager.getNotification(TextExportNotification.FINISHED_NOTIFICATION_ID);
        assertEquals(context.getString(R.string.notif_export_finished_share), finished.extras.getString(Notification.EXTRA_TEXT));
        Intent chooser = shadowOf(finished.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(file, share.getParcelableExtra(Intent.EXTRA_STREAM));

        // the share of a later export leaves this one's file as it was
        TextExportNotification.notifyExportFinished(context, Uri.parse("content://animation.textwiz.panchdev.videomaker.files/legends/b.gif"), "image/gif");
        // finished still refers to the first notice's object; reading its PendingIntent again
        // checks that the later notify did not rewrite that intent in place.
        share = shadowOf(finished.contentIntent).getSavedIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(file, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void anErrorIsShownUntilCancelStartsANewNotification() {
        TextExportNotification.notifyExportError(context);
        assertEquals(context.getString(R.string.notif_export_failed),
                manager.getNotification(TextExportNotification.FINISHED_NOTIFICATION_ID).extras.getString(Notification.EXTRA_TEXT));

        // Cancel removes the failed notice by its id; the start that follows posts a new progress
        // notice under the other id.
        TextExportNotification.cancel(context, TextExportNotification.FINISHED_NOTIFICATION_ID);
        assertNull(manager.getNotification(TextExportNotification.FINISHED_NOTIFICATION_ID));
        TextExportNotification.notifyExportStarted(context);
        assertEquals(context.getString(R.string.notif_export_progress),
                manager.getNotification(TextExportNotification.NOTIFICATION_ID).extras.getString(Notification.EXTRA_TEXT));
    }
}
