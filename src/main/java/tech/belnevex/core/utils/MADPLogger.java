/*
 * Static wrappers over android.util.Log that use the tag MADP unless a tag is given. Debug starts
 * on, so debug and info lines show until setIsDebug(false) is called. Errors ignore the switch,
 * and String.valueOf turns a null message into "null".
 */
package tech.belnevex.core.utils;

import android.util.Log;

// Engine logger: debug/info lines only when debug is on, errors always.
public class MADPLogger {
    private static final String TAG = "MADP";
    private static boolean isDebug = true;

    public static void setIsDebug(boolean debug) {
        isDebug = debug;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (isDebug) Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
