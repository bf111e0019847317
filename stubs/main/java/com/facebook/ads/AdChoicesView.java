/*
 * Stand-in for Facebook's Audience Network (see Ad): a plain view where the AdChoices icon would
 * show.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
