/*
 * Detects, hides and auto-hides an activity's soft keyboard. isKeyboardShown reads the window
 * insets from API 30 on, and before that measures how much of the window the visible frame leaves
 * out. onTouchDown, fed the activity's touch events, calls hideKeyboard when a touch lands outside
 * the focused EditText.
 */
package tech.belnevex.core.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtil {

    public static boolean isKeyboardShown(Activity activity) {
        if (activity == null) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsets insets = decor.getRootWindowInsets();
            // Null insets, as for a view that is not attached, count as not shown.
            return insets != null && insets.isVisible(WindowInsets.Type.ime());
        }
        // Before API 30: the keyboard takes more than a quarter of the window's height.
        Rect visible = new Rect();
        decor.getWindowVisibleDisplayFrame(visible);
        int height = decor.getRootView().getHeight();
        // For example, a 2000 px root with the visible frame ending at 1200 leaves 800 px, more
        // than 500, so the keyboard counts as shown; a 100 px navigation bar alone stays under the
        // quarter.
        return height - visible.bottom > height / 4;
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view the decor view's token is used; it belongs to the same window,
        // which is what hideSoftInputFromWindow needs.
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // From API 30 the insets controller is asked to hide the keyboard as well, where the view
        // has one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && view.getWindowInsetsController() != null) {
            view.getWindowInsetsController().hide(WindowInsets.Type.ime());
        }
    }

    /** A touch outside the focused text field hides the keyboard. */
    public static void onTouchDown(MotionEvent event, Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus instanceof EditText) {
            int[] location = new int[2];
            focus.getLocationOnScreen(location);
            Rect bounds = new Rect(location[0], location[1], location[0] + focus.getWidth(), location[1] + focus.getHeight());
            // Raw coordinates are screen-relative, like getLocationOnScreen, so the check holds
            // however deeply the field is nested; a touch on the field itself keeps the keyboard.
            if (!bounds.contains((int) event.getRawX(), (int) event.getRawY())) {
                hideKeyboard(activity);
            }
        }
    }
}
