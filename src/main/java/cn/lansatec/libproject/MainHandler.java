/*
 * A Handler bound to the main looper whichever thread creates it, so its messages and callback run
 * on the UI thread.
 */
package cn.lansatec.libproject;

import android.os.Handler;
import android.os.Looper;

/**
 * A handler on the main thread.
 */
public class MainHandler extends Handler {
    public MainHandler(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }
}
