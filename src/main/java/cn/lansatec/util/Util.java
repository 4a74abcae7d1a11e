/*
 * getExternalFilesDir returns null when shared storage is unavailable, so the internal files
 * folder is the fallback.
 */
package cn.lansatec.util;

import android.content.Context;

import java.io.File;

public class Util {
    /**
     * The app's own files folder on external storage, or in internal storage when that is absent.
     */
    public static String getPackageFileBaseDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }
}
