package animation.textwiz.panchdev.videomaker.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import animation.textwiz.panchdev.videomaker.ads.MainActivity;

import java.io.File;

public class TextCommonUtils {

    /**
     * Hands the file to the media scanner, so that galleries list it.
     */
    public static void addFileToMediaStore(Context context, Uri fileUri) {
        MediaScannerConnection.scanFile(context, new String[]{fileUri.getPath()}, null, null);
    }

    /**
     * The app's FileProvider URI of the file, or a plain file URI if FileProvider cannot map it.
     */
    public static Uri getFileUri(Context context, File file) {
        try {
            return FileProvider.getUriForFile(context, "animation.textwiz.panchdev.videomaker.files", file);
        } catch (Throwable e) {
            return Uri.fromFile(file);
        }
    }

    /**
     * Opens the app's launcher screen.
     */
    public static PendingIntent getOpenAppPendingIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
