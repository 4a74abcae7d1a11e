/*
 * Base class for click handlers. Subclasses put their work in onNoDoubleClick, and onClick filters
 * the clicks.
 */
package cn.lansatec.libproject.callback;

import android.os.SystemClock;
import android.view.View;

/**
 * Ignores a click that follows the last accepted one within {@link #MIN_CLICK_DELAY_TIME} ms.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_DELAY_TIME = 500;
    /**
     * Starting at -500 lets the first click pass even when elapsedRealtime is still under 500.
     */
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        // elapsedRealtime keeps counting during sleep and ignores wall-clock changes.
        long now = SystemClock.elapsedRealtime();
        // Example: with a click accepted at 1000, a click at 1300 is dropped and one at 1500
        // passes. Dropped clicks never move lastClickTime.
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
