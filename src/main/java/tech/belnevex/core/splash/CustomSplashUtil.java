/*
 * Keeps one process-wide splash callback in an eagerly built singleton. The app stores it with
 * setSplashCallBack, and screens read it back through getInstance().getSplashCallBack() to show a
 * splash or report that rendering has begun. The field is a plain reference, so a later set
 * replaces the earlier callback, and readers must handle null.
 */
package tech.belnevex.core.splash;

import android.app.Activity;

import com.taobao.weex.WXSDKInstance;

/**
 * Holds the splash screen an app sets for stages with x-splash "yes"; null when none is set.
 */
public class CustomSplashUtil {
    private static final CustomSplashUtil INSTANCE = new CustomSplashUtil();
    private SplashCallBack splashCallBack;

    public static CustomSplashUtil getInstance() {
        return INSTANCE;
    }

    public SplashCallBack getSplashCallBack() {
        return splashCallBack;
    }

    public void setSplashCallBack(SplashCallBack callBack) {
        splashCallBack = callBack;
    }

    public interface SplashCallBack {
        /** Shows the splash over a screen that has no Weex instance (yet). */
        void initSplashView(Activity activity, String seconds, String imgUrl, String stageUrl);

        void initSplashView(Activity activity, WXSDKInstance instance, String seconds, String imgUrl, String stageUrl);

        /** A Weex page starts rendering. */
        void renderBegin(WXSDKInstance instance);
    }
}
