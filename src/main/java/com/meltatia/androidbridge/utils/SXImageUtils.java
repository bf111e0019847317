package com.meltatia.androidbridge.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.Log;

import com.meltatia.androidbridge.BuildConfig;
import com.meltatia.androidbridge.SXAndroidBridge;

import java.io.File;
import java.io.FileOutputStream;

public class SXImageUtils {
  /** Resize the <tt>input</tt> image and save it to <tt>output</tt>.
   */
  public static void resizeImage(Context ctx, String input, String output, int ratio, boolean cropAndFill) {
    // A missing context or output is silently ignored. A null input throws only in debug builds.
    if(ctx == null || output == null) return;
    if(BuildConfig.DEBUG) if(input == null) throw new NullPointerException("Can't resize null input");
    long t1 = System.currentTimeMillis();
    SXAndroidBridge.checkInitialization();

    boolean ok = ResizeImage.resizeImage(input, output, ratio, cropAndFill? 1 : 0, 0, 7);
    long t2 = System.currentTimeMillis();
    if (!ok) {
      // Failure is reported as an exception that includes the elapsed time.
      throw new IllegalArgumentException("Could not resize image from: " + input + " to: " + output + " in " + (t2 - t1) + "ms");
    }
    SXLog.log(Log.INFO, "SXImageUtils", String.format("Resized image from: %s in %dms", input, (t2 - t1)));
  }

  /**
   * Creates a thumbnail at the requested timestamp and loads it into ImageProvider (under tile_ptr).
   * Synchronous.
   * @param ctx context
   * @param cachePath cache directory
   * @param videoPath path of the video which needs to be thumbnailed
   * @param widthHeightRatio the wh of the thumbnail
   * @param playerTimestamp the player timestamp at which the thumbnail has to be taken.
   * This is NOT the video timestamp of the requested thumbnail.
   */
  public static void createVideoThumbnail(Context ctx, String cachePath, String videoPath, int tile_ptr, int widthHeightRatio, long playerTimestamp) {

    SXAndroidBridge.checkInitialization();
    if(BuildConfig.DEBUG) if (videoPath == null) throw new NullPointerException("can't create a thumbnail on null" + videoPath);

    // Fixed thumbnail bounds of 254x142.
    final int imageWidth = 254;
    final int imageHeight = 142;

    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    retriever.setDataSource(videoPath);

    Bitmap bitmap = null;

    // From API 27 the frame is decoded directly into those bounds, keeping aspect ratio. Older
    // APIs decode the full frame, then stretch it to exactly 254x142.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
      // The retriever takes microseconds, so the ×1000 treats playerTimestamp as milliseconds:
      // 1500 becomes 1,500,000. CLOSEST_SYNC returns the nearest sync frame, not the exact one.
      bitmap = retriever.getScaledFrameAtTime(playerTimestamp*1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, imageWidth, imageHeight);
    } else {
      bitmap = retriever.getFrameAtTime(playerTimestamp*1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
      if (bitmap != null) {
        bitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);
      }
    }

    try {
      // release() declares an IOException from API 29 on
      retriever.release();
    } catch (Throwable t) {
      t.printStackTrace();
    }

    if (bitmap == null) {
      SXLog.log(Log.ERROR, "SXImageUtils", String.format("Could not decode frame %s : %d", videoPath, playerTimestamp));
      return;
    }

    File bitmapFile = null;

    try {
      // Creates cachePath if needed; createTempFile gives a unique name so concurrent calls do not
      // collide.
      bitmapFile = File.createTempFile("thumb", ".png", FileUtils.createDirectory(new File(cachePath)));
    } catch (Throwable t) {
      t.printStackTrace();
      bitmap.recycle();
      return;
    }

    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(bitmapFile);
      // PNG is lossless, so the quality value of 100 is ignored.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
      fos.close();
    } catch (Throwable t) {
      t.printStackTrace();
      bitmap.recycle();
      return;
    }

    // A nonzero status is only logged; the temp file is still deleted afterwards.
    int status = SXAndroidBridge.loadThumbnail(tile_ptr, bitmapFile.toString());
    if (status != 0) {
      SXLog.log(Log.ERROR, "SXImageUtils", String.format("got error reply %d from provider", status));
    }

    if (bitmapFile != null) {
      bitmapFile.delete();
    }

    bitmap.recycle();
  }
}
