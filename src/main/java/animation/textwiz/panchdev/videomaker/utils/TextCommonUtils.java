package animation.textwiz.panchdev.videomaker.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import animation.textwiz.panchdev.videomaker.ads.MainActivity;

public class TextCommonUtils {

    /**
     * Hands the file to the media scanner, so that galleries list it.
     */
    public static void addFileToMediaStore(Context context, Uri fileUri) {
        MediaScannerConnection.scanFile(context, new String[]{fileUri.getPath()}, null, null);
    }

    /**
     * Opens the app's launcher screen.
     */
    public static PendingIntent getOpenAppPendingIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
