/*
 * Forwards a message to the android.util.Log method that matches its level, only when
 * BuildConfig.DEBUG is true, so release builds log nothing.
 */
package com.meltatia.androidbridge.utils;

import android.util.Log;

import com.meltatia.androidbridge.BuildConfig;

public class SXLog {
  // Logs only in debug builds
  @SuppressWarnings("ConstantConditions")
  public static void log(int level, String tag, String message) {
    if (BuildConfig.DEBUG) {
      switch (level) {
        case Log.ERROR:
          Log.e(tag, message);
          break;
        case Log.WARN:
          Log.w(tag, message);
          break;
        case Log.INFO:
          Log.i(tag, message);
          break;
        case Log.DEBUG:
          Log.d(tag, message);
          break;
        // Any other level, such as Log.ASSERT or Log.VERBOSE, is logged as verbose.
        default:
          Log.v(tag, message);
          break;
      }
    }
  }
}
