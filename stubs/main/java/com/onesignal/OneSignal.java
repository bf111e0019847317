/*
 * Stand-in for OneSignal's push SDK, which is not served here and needs Google Play services.
 * There is no push server here: init() starts nothing.
 */
package com.onesignal;

import android.content.Context;

public class OneSignal {

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {

        public void init() {
        }
    }
}
