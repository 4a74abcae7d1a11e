/*
 * Collects status and navigation bar choices through setter calls that only fill fields, and
 * writes them to the activity's window when apply() or init() runs, so a setter called afterwards
 * takes effect only at the next apply(). with() keeps one manager per activity in a static map, so
 * separate callers share, and can overwrite, each other's choices. release() or destroy() drops
 * the entry, and the next with() starts from the defaults. Colour strings pass through parse(),
 * which turns empty or malformed text into null so that setting is skipped.
 */
package tech.belnevex.core.statusbar;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.Map;
import java.util.WeakHashMap;

import tech.belnevex.core.utils.MADPLogger;

/**
 * Collects an activity's status and navigation bar settings; apply() (also named init()) puts them
 * on its window. with() gives the same manager for an activity until destroy()/release().
 */
public class StatusBarManager {
    /**
     * Filled lazily by with() and cleared per activity by release().
     */
    private static final Map<Activity, StatusBarManager> managers = new WeakHashMap<>();

    private final Activity activity;
    /**
     * When false, apply() adds FLAG_FULLSCREEN, which hides the status bar.
     */
    private boolean statusBarEnable = true;
    private boolean transparent;
    /**
     * False makes apply() use a transparent bar even when statusBarColor is set.
     */
    private boolean background = true;
    /**
     * Null until a colour parses; null also gives a transparent bar in apply().
     */
    private Integer statusBarColor;
    private boolean darkFont;
    /**
     * Share of black mixed into the bar colour, used only below API 23 and only with dark text: 0
     * keeps the colour, 1 gives black.
     */
    private float darkFontAlpha;
    private boolean autoDarkMode;
    /**
     * Boxed so that null means untouched: apply() changes the content view only after immersive()
     * or fitsSystemWindows() has set a value.
     */
    private Boolean fitsSystemWindows;
    private boolean navigationBarEnable;
    /**
     * Kept as text and parsed in apply(), so a malformed value is only logged there and the
     * navigation bar keeps its colour.
     */
    private String navigationBarColor;
    private float navigationBarAlpha;
    private boolean keyboardEnable;

    private StatusBarManager(Activity activity) {
        this.activity = activity;
    }

    public static StatusBarManager with(Activity activity) {
        StatusBarManager manager = managers.get(activity);
        if (manager == null) {
            manager = new StatusBarManager(activity);
            managers.put(activity, manager);
        }
        return manager;
    }

    /** A transparent status bar with the page drawn under it. */
    public void useDefaultImmersion() {
        immersive(true);
    }

    /**
     * True draws the page under a transparent bar and stops the content from fitting the system
     * windows; false clears transparency and makes the content fit them, so it is padded below the
     * bar.
     */
    public void immersive(boolean immersive) {
        transparent = immersive;
        fitsSystemWindows = !immersive;
    }

    public void transparentStatusBar() {
        transparent = true;
    }

    /** Without a background the status bar is transparent. */
    public void statusBarBackground(boolean hasBackground) {
        background = hasBackground;
    }

    public void statusBarEnable(boolean enable) {
        statusBarEnable = enable;
    }

    public void statusBarColor(String color) {
        statusBarColor = parse(color);
    }

    /** Dark text for a light colour, light text for a dark one. */
    public void statusBarFontColor(String color) {
        Integer c = parse(color);
        if (c != null) {
            // Luminance runs from 0 for black to 1 for white: "#FFFFFF" gives 1, so dark text,
            // while "#333333" gives about 0.03, so light text. A colour that does not parse leaves
            // the earlier choice.
            darkFont = ColorUtils.calculateLuminance(c) > 0.5;
        }
    }

    public void statusBarDarkFont(boolean dark) {
        statusBarDarkFont(dark, 0f);
    }

    /** alpha darkens the bar instead where the system cannot draw dark text (before API 23). */
    public void statusBarDarkFont(boolean dark, float alpha) {
        darkFont = dark;
        darkFontAlpha = alpha;
    }

    /** In night mode the status bar text is light whatever statusBarDarkFont says. */
    public void autoDarkMode(boolean auto) {
        autoDarkMode = auto;
    }

    public void fitsSystemWindows(boolean fits) {
        fitsSystemWindows = fits;
    }

    public void navigationBarEnable(boolean enable) {
        navigationBarEnable = enable;
    }

    public void navigationBarColor(String color) {
        navigationBarColor = color;
    }

    /** How far the navigation bar colour is blended towards black (0 = the colour itself). */
    public void navigationBarAlpha(float alpha) {
        navigationBarAlpha = alpha;
    }

    /** The window resizes for the keyboard, so inputs stay visible. */
    public void keyboardEnable(boolean enable) {
        keyboardEnable = enable;
    }

    public void init() {
        apply();
    }

    /**
     * Each call reads the decor view's current system UI flags and edits only the bits below, so
     * flags set elsewhere survive and the method can run again after settings change.
     */
    public void apply() {
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (!statusBarEnable) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Clearing translucent status and asking the window to draw the system bar backgrounds is
        // what lets setStatusBarColor below take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (transparent) {
            // LAYOUT_FULLSCREEN lays the content out beneath the status bar; LAYOUT_STABLE keeps
            // the insets the same while bars show or hide.
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        // For example, background true with "#2196F3" set gives that blue, while transparent true,
        // background false or no parsed colour each give Color.TRANSPARENT.
        int color = transparent || !background || statusBarColor == null ? Color.TRANSPARENT : statusBarColor;
        boolean night = (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        // autoDarkMode matters only in night mode: with darkFont and autoDarkMode both true, the
        // text is dark by day and light at night.
        boolean dark = darkFont && !(autoDarkMode && night);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 the light status bar flag draws dark icons. The flag is also cleared
            // when not wanted, so an earlier apply() with dark text is undone.
            flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else if (dark) {
            // Older systems cannot draw dark icons, so the bar itself is darkened: darkFontAlpha
            // 0.2 turns white into 80% white plus 20% black, 0xFFCCCCCC.
            color = ColorUtils.blendARGB(color, Color.BLACK, darkFontAlpha);
        }
        window.setStatusBarColor(color);
        // Applied only when enabled and when the colour parses; alpha 0.5 halves each channel, so
        // #FF0000 becomes #7F0000.
        if (navigationBarEnable) {
            Integer navColor = parse(navigationBarColor);
            if (navColor != null) {
                window.setNavigationBarColor(ColorUtils.blendARGB(navColor, Color.BLACK, navigationBarAlpha));
            }
        }
        // Written once, after the colour work, carrying the layout bits and the light status bar
        // bit together.
        decor.setSystemUiVisibility(flags);
        if (fitsSystemWindows != null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content != null) {
                // requestApplyInsets dispatches the insets again, so the changed setting shows
                // without waiting for the next inset change.
                content.setFitsSystemWindows(fitsSystemWindows);
                content.requestApplyInsets();
            }
        }
        if (keyboardEnable) {
            // Only switches adjustResize on; passing false later leaves whatever mode the window
            // already had.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    public void destroy() {
        release();
    }

    public void release() {
        // This manager keeps its values but is no longer returned: the next with() for the
        // activity builds one with default settings.
        managers.remove(activity);
    }

    /**
     * Null for null, empty or malformed text, logged at debug level: "#FF0000" and named colours
     * such as "red" parse, but "#F00" does not.
     */
    private static Integer parse(String color) {
        if (TextUtils.isEmpty(color)) {
            return null;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            MADPLogger.d("StatusBarManager::bad colour " + color);
            return null;
        }
    }
}
