/*
 * Stores export quality and aspect ratio in the private "export_pref" preferences file and keeps
 * the last value read or written in static fields, so every instance shares one cache. Getters
 * read the file only while that cache is empty (0 or null), and setters update the cache before
 * persisting with apply().
 */
package animation.textwiz.panchdev.videomaker.helpers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressLint("NewApi")
public class TextExportPreferencesHelper {

    public static final String PREFERENCE_KEY = "export_pref";
    public static final String QUALITY_KEY = "export_quality";
    public static final String ASPECT_RATIO_KEY = "export_aspect_ratio";
    private static int quality;
    private static String aspectRatio;
    private SharedPreferences sharedPref;

    public TextExportPreferencesHelper(Context context) {
        this.sharedPref = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
    }

    public void setQuality(int quality) {
        TextExportPreferencesHelper.quality = quality;
        this.sharedPref.edit().putInt(QUALITY_KEY, quality).apply();
    }

    /**
     * Example: with nothing stored, the first call caches and returns 512, and after
     * setQuality(1024) it returns 1024 without reading preferences.
     */
    public int getQuality() {
        if (quality == 0) {
            quality = sharedPref.getInt(QUALITY_KEY, 512);
        }
        return quality;
    }

    @TargetApi(9)
    public void setAspectRatio(String aspectRatio) {
        TextExportPreferencesHelper.aspectRatio = aspectRatio;
        this.sharedPref.edit().putString(ASPECT_RATIO_KEY, aspectRatio).apply();
    }

    public String getAspectRatio() {
        if (aspectRatio == null) {
            aspectRatio = sharedPref.getString(ASPECT_RATIO_KEY, "square");
        }
        return aspectRatio;
    }

    /**
     * Empties both caches as well as every key in the file, so the next getters fall back to 512
     * and "square".
     */
    public void clear() {
        quality = 0;
        aspectRatio = null;
        sharedPref.edit().clear().apply();
    }

}
