package animation.textwiz.panchdev.videomaker.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TextShareUtils {

    public static void startShareIntent(Context context, Uri uri, String mimeType, String chooserTitle) {
        Intent shareIntent = TextIntentUtils.getShareIntent(uri, mimeType);
        // The activity starts only if something can handle the intent. Otherwise nothing happens
        // and no ActivityNotFoundException is thrown.
        if (shareIntent.resolveActivity(context.getPackageManager()) != null)
            context.startActivity(Intent.createChooser(shareIntent, chooserTitle));
    }

    public static void startViewIntent(Context context, Uri uri, String mimeType) {
        Intent viewIntent = TextIntentUtils.getViewIntent(uri, mimeType);
        if (viewIntent.resolveActivity(context.getPackageManager()) != null)
            context.startActivity(viewIntent);
    }

    public static PendingIntent getSharePendingIntent(Context context, Uri uri, String mimeType, String chooserTitle) {
        Intent shareIntent = TextIntentUtils.getShareIntent(uri, mimeType);
        Intent chooser = Intent.createChooser(shareIntent, chooserTitle);
        // Chooser intents differ only in their extras, so the file's uri gives the request code: a
        // share of another file does not overwrite this one's extras.
        return PendingIntent.getActivity(context, uri.hashCode(), chooser, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getViewPendingIntent(Context context, Uri uri, String mimeType) {
        Intent viewIntent = TextIntentUtils.getViewIntent(uri, mimeType);
        // The view intent carries its uri as data, so different files give different
        // PendingIntents.
        return PendingIntent.getActivity(context, 0, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
