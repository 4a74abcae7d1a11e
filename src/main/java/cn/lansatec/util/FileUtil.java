/*
 * Writes a byte array to a path, replacing any existing file there. Failures are logged, not
 * thrown, so callers cannot tell whether the write succeeded.
 */
package cn.lansatec.util;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    public static void writeByteArrayToFile(byte[] data, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        } catch (IOException e) {
            Log.e("FileUtil", "write " + path + " failed", e);
        }
    }
}
