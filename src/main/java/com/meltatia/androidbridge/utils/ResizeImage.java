package com.meltatia.androidbridge.utils;

/**
 * The library's native image resizer.
 */
public class ResizeImage {

  /**
   * Resizes <tt>input</tt> into <tt>output</tt>.
   *
   * @param ratio            the side, in pixels, of the square that the output fits or fills
   * @param cropAndFill      1 to crop the image so that it fills that square, 0 to fit it inside
   * @param rotation         the rotation of the input, in degrees
   * @param compressionLevel the compression level of the output file
   * @return false when the input could not be read or the output not written
   */
  public static native boolean resizeImage(String input, String output, int ratio, int cropAndFill, int rotation, int compressionLevel);
}
