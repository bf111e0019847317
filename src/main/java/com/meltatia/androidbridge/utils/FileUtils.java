package com.meltatia.androidbridge.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileUtils {


  /**
   * Recursively delete the content of a given <tt>file</tt> or <tt>dir</tt>.
   *
   * @param file file or dir
   * @param deleteSelf also delete <tt>file</tt> itself
   */
  public static void deleteRecursive(File file, boolean deleteSelf) {

    // listFiles() returns null for a plain file or an unreadable directory, which ends the
    // recursion there.
    File list[] = file.listFiles();

    if (list != null) {
      int i, size;
      for (i = 0, size = list.length; i < size; i++) {
        // Children are always deleted; deleteSelf applies only to the top-level file.
        deleteRecursive(list[i], true);
      }
    }

    if (deleteSelf) {
      file.delete();
    }
  }

  /**
   * Create a .nomedia file in the target directory.
   */
  public static void createNoMediaFile(String rootDirectory) {
    try {
      new File(rootDirectory, ".nomedia").createNewFile();
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  /**
   * Create the directory <tt>dir</tt> if doesn't already exist.
   * @return the created directory.
   */
  public static File createDirectory(File dir) {
    if (!dir.exists()) dir.mkdirs();
    return dir;
  }

  /**
   * @return the filename without his <tt>extension</tt>.
   */
  public static String filenameWithoutExtension(String filename, String extension) {
    // Only the length of extension is used and the suffix is not checked. For example,
    // ("clip.mp4", ".mp4") gives "clip".
    return filename.substring(0, filename.length() - extension.length());
  }

  public static String mimeType(Context ctx, String path) {
    return ctx.getContentResolver().getType(Uri.parse(path));
  }
}
