/*
 * Stand-in for Facebook's Audience Network (see Ad): a native ad that never loads, so it has no
 * content to show.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {

    private AdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // In this stub, loadAd reports NO_FILL to the listener at once, inside the call. The
        // Audience Network SDK instead requests an ad and answers later with onAdLoaded or
        // onError.
        if (listener != null) listener.onError(this, AdError.NO_FILL);
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    /**
     * Does nothing here, whereas the SDK registers the views to track impressions and clicks.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    public void destroy() {
        listener = null;
    }

    public static class Image {
    }
}
