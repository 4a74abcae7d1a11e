/*
 * Queued tasks run on the main thread, whichever thread posted them.
 */
package tech.belnevex.core;

import android.os.Handler;
import android.os.Looper;

/**
 * A handler on the main looper for a screen's delayed work. WebActivity uses Handler's own
 * postDelayed/removeCallbacksAndMessages, WeexActivity the runDelayed/cancelAll names.
 */
public class DelayedTaskHandler extends Handler {

    public DelayedTaskHandler() {
        super(Looper.getMainLooper());
    }

    public boolean runDelayed(Runnable task, long delayMillis) {
        // Returns true when the task was queued, and false when the main looper is exiting.
        return postDelayed(task, delayMillis);
    }

    /** A null token cancels every pending task. */
    public void cancelAll(Object token) {
        // A non-null token removes only the callbacks and messages that were posted with that
        // token.
        removeCallbacksAndMessages(token);
    }
}
