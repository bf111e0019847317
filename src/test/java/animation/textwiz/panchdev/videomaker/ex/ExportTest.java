package animation.textwiz.panchdev.videomaker.ex;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import animation.textwiz.panchdev.videomaker.Media;
import animation.textwiz.panchdev.videomaker.R;
import animation.textwiz.panchdev.videomaker.TextLegendConfig;
import animation.textwiz.panchdev.videomaker.Waits;
import animation.textwiz.panchdev.videomaker.helpers.TextExportPreferencesHelper;
import animation.textwiz.panchdev.videomaker.introtext.TextShowGifActivity;
import animation.textwiz.panchdev.videomaker.introtext.TextShowVideoActivity;
import animation.textwiz.panchdev.videomaker.services.TextExportService;
import animation.textwiz.panchdev.videomaker.ui.notifications.TextExportNotification;

import com.meltatia.androidbridge.models.SXLegendProject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ServiceController<TextExportService> service;

    @After
    public void tearDown() {
        stopService();
        new TextExportPreferencesHelper(context).clear();
    }

    @Test
    public void aGifIsSavedToTheGalleryFolderAndViewedThenReusedUntilTheProjectChanges() throws Exception {
        ShareScreen screen = new ShareScreen("Hello");
        screen.click(R.id.share_gif);
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.lCircularProgress).getVisibility());
        startService(screen);

        String path = viewed(screen, TextShowGifActivity.class);
        assertEquals(new File(TextLegendConfig.EXTERNAL_DIRECTORY_PATH, new File(path).getName()).getPath(), path);
        assertEquals("gif,512,512", Media.stream(path));
        int background = SXLegendProject.COLORS[Arrays.asList(SXLegendProject.COLORS)
                .indexOf(new SXLegendProject.LegendColor(screen.input().project.color, 0, 0))].bgColor;
        assertTrue(Media.near(background & 0xFFFFFF, Media.firstPixel(path)));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        assertEquals(View.GONE, screen.activity.findViewById(R.id.lCircularProgress).getVisibility());
        assertEquals(context.getString(R.string.notif_export_finished_view), text(TextExportNotification.FINISHED_NOTIFICATION_ID));
        stopService();

        screen.click(R.id.share_gif);
        assertNull(shadowOf(screen.activity).getNextStartedService());
        assertEquals(path, shadowOf(screen.activity).getNextStartedActivity().getStringExtra("path"));

        ShareScreen.clickItem(screen.effects, 2);
        screen.click(R.id.share_gif);
        assertNotNull(shadowOf(screen.activity).getNextStartedService());
    }

    @Test
    public void anMp4IsExportedAtTheRatioAndQualityOfTheSettings() throws Exception {
        TextExportPreferencesHelper preferences = new TextExportPreferencesHelper(context);
        preferences.setAspectRatio("large");
        preferences.setQuality(720);
        ShareScreen screen = new ShareScreen("Hello");

        screen.click(R.id.share_video);
        startService(screen);

        assertEquals("h264,1280,720", Media.stream(viewed(screen, TextShowVideoActivity.class)));
    }

    @Test
    public void theCancelButtonOrBackStopsTheExport() {
        ShareScreen screen = new ShareScreen("Hello");
        screen.click(R.id.share_gif);
        startService(screen);

        screen.click(R.id.btnCancelExport);
        assertEquals(TextExportService.class.getName(), shadowOf(screen.activity).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.GONE, screen.activity.findViewById(R.id.lCircularProgress).getVisibility());
        stopService();
        Waits.until("the render to end", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().equals("FfmpegRender") && thread.isAlive()));
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(screen.activity).getNextStartedActivity());

        screen.click(R.id.share_gif);
        startService(screen);
        screen.activity.onBackPressed();
        assertNotNull(shadowOf(screen.activity).getNextStoppedService());
        assertFalse(screen.activity.isFinishing());
    }

    @Test
    public void aFailedExportShowsAToastAndTheErrorNotification() {
        // a size that no picture can have
        new TextExportPreferencesHelper(context).setQuality(40000);
        ShareScreen screen = new ShareScreen("Hello");

        screen.click(R.id.share_video);
        startService(screen);
        Waits.until("the error", () -> ShadowToast.getLatestToast() != null);

        String failed = context.getString(R.string.notif_export_failed);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertEquals(failed, text(TextExportNotification.FINISHED_NOTIFICATION_ID));
        assertEquals(View.GONE, screen.activity.findViewById(R.id.lCircularProgress).getVisibility());
        assertNull(shadowOf(screen.activity).getNextStartedActivity());
    }

    /**
     * What the system does with the service that the share screen started.
     */
    private void startService(ShareScreen screen) {
        Intent intent = shadowOf(screen.activity).getNextStartedService();
        service = Robolectric.buildService(TextExportService.class, intent).create().startCommand(0, 1);
        assertTrue(TextExportService.isRunning);
    }

    private void stopService() {
        if (service != null) service.destroy();
        service = null;
    }

    private static String viewed(ShareScreen screen, Class<?> viewer) {
        Waits.until("the viewer", () -> shadowOf(screen.activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(viewer.getName(), intent.getComponent().getClassName());
        assertFalse(intent.getBooleanExtra("show", true));
        return intent.getStringExtra("path");
    }

    private String text(int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(notificationId).extras.getString(Notification.EXTRA_TEXT);
    }
}
