package animation.textwiz.panchdev.videomaker.utils;

import com.meltatia.androidbridge.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TextFileUtils {

    /**
     * Creates the directory where needed.
     *
     * @return its path, as given
     */
    public static String getDirectory(String path) {
        FileUtils.createDirectory(new File(path));
        return path;
    }

    /**
     * The current date and time down to the millisecond, such as "20261217_101500_042".
     */
    public static String getDateStringForFileName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    /**
     * Deletes the file, or the directory with all it holds.
     */
    public static void deleteRecursive(File file) {
        FileUtils.deleteRecursive(file, true);
    }

    /**
     * Copies the content of <tt>from</tt> into <tt>to</tt>, replacing it.
     *
     * @return false when the copy failed
     */
    public static boolean copyFileTo(File from, File to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
