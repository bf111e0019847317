package com.meltatia.androidbridge.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;

import com.meltatia.androidbridge.SXAndroidBridge;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LibDataUtils {

  /**
   * Unzip data to the device and create a .nomedia file,
   * when forced or when the data isn't installed yet.
   */
  public static void importLibraryDataOnDevice(Context context, boolean forceImport) {

    File library = new File(SXAndroidBridge.LIB_DATA_INSTALL_PATH);

    // Imports when forced, or when the install path does not exist yet.
    if (forceImport || !library.exists()) {
      // Old data is cleared first so files from a previous archive do not remain.
      deleteLibraryData(); // pre-cleaning if needed
      unzipDataToDevice(SXAndroidBridge.DATA_ZIP_NAME, SXAndroidBridge.LIB_DATA_INSTALL_PATH, context.getAssets());
      // The .nomedia file in the root keeps the media scanner from indexing the library files.
      FileUtils.createNoMediaFile(SXAndroidBridge.LIB_ROOT_PATH);
    }
  }

  /**
   *  Used to deflate zipped asset file
   * @param zipFile yourfilename.zip
   * @param location destination directory e.g : "/data/data/com.example.libtest/files"
   */
  private static void unzipDataToDevice(String zipFile, String location, AssetManager assets) {

    InputStream is = null;
    ZipInputStream zin = null;
    OutputStream os = null;
    BufferedOutputStream bos = null;

    try {
      is = assets.open(zipFile);
      zin = new ZipInputStream(is);
    } catch (IOException e) {
      e.printStackTrace();
    }

    ZipEntry ze = null;
    byte[] buffer = new byte[1024];

    while (true) {
      ze = null;
      try {
        // A read error leaves ze null, which ends the loop as if the archive were finished.
        ze = zin.getNextEntry();
      } catch (IOException e) {
        e.printStackTrace();
      }
      if (ze == null) break;
      if (ze.isDirectory()) {
        // Entry names are appended directly to location, so location must end with a separator.
        File unzipFile = new File(location + ze.getName());
        if (!unzipFile.isDirectory()) {
          unzipFile.mkdirs();
        }
        continue;
      }

      os = null;
      bos = null;
      try {
        // Parent directories are created only from directory entries. A file entry that can't be
        // written leaves the install incomplete, so the error goes on to the caller.
        os = new FileOutputStream(location + ze.getName());
        bos = new BufferedOutputStream( os );
        int length;
        // read() returns -1 at the end of the current entry, not the end of the archive.
        while ((length = zin.read(buffer)) != -1) {
          bos.write(buffer, 0, length);
        }
      } catch (Throwable t) {
        throw new RuntimeException("Could not unzip " + ze.getName() + " to " + location, t);
      } finally {
        try {
          zin.closeEntry();
        } catch (IOException e) {
          e.printStackTrace();
        }
        try {
          if (bos != null) bos.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
        try {
          if (os != null) os.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    try {
      zin.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Clean the content of the library root directory and delete the library cache directory.
   */
  public static void deleteLibraryData() {
    // The root directory's content is cleared but the root itself is kept; the cache directory is
    // removed entirely.
    FileUtils.deleteRecursive(new File(SXAndroidBridge.LIB_ROOT_PATH), false);
    FileUtils.deleteRecursive(new File(SXAndroidBridge.LIB_CACHE_PATH), true);
  }

  public static int getAppVersionCode(Context c) {
    try {
      PackageInfo pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
      return pInfo.versionCode;
    } catch (Throwable e) {
      // Any lookup failure yields 0.
      return 0;
    }
  }
  
  public static boolean isStorageLow(Context c) {
    //check if storage is low :
    Intent lowstorage = c.registerReceiver(null, new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW));
    return lowstorage != null;
  }
}
