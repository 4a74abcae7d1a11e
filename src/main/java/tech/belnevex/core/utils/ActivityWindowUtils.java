/*
 * Sizes an activity's window to the full width and a pixel height. The height either fills
 * whatever space the window may take, or is pinned to the display's pixel height with the keyboard
 * set to pan rather than resize.
 */
package tech.belnevex.core.utils;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class ActivityWindowUtils {

    /** Lays the window out at heightPx (the whole height when 0 or less), full width. */
    public static void applyWindowStyle(Activity activity, int heightPx) {
        activity.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                heightPx > 0 ? heightPx : ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Fixes the window at heightPx (the screen's height when 0 or less), so that the keyboard pans
     * the page instead of shrinking it.
     */
    public static void fixWindowHeight(Activity activity, int heightPx) {
        Window window = activity.getWindow();
        // A fixed number read once, so later changes in the space available do not change the
        // window's height.
        int height = heightPx > 0 ? heightPx : activity.getResources().getDisplayMetrics().heightPixels;
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
}
