/*
 * Keeps the current liveness and OCR configs in static fields so that the screens it opens can
 * read them back through the getters, since the launch Intent carries only the target class. The
 * start methods store the config first and then launch, so the config is in place before the new
 * screen's onCreate reads it. The fields are shared by the whole process, and each new start
 * replaces the previous config.
 */
package cn.lansatec.libproject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.lansatec.libproject.config.CwLiveConfig;
import cn.lansatec.libproject.config.CwOcrConfig;

/**
 * Holds the configs of the running liveness / OCR session and opens their screens.
 */
public class Builder {
    private static CwLiveConfig cwLiveConfig;
    private static CwOcrConfig cwOcrConfig;

    public static void setCwLiveConfig(CwLiveConfig config) {
        cwLiveConfig = config;
    }

    public static CwLiveConfig getCwLiveConfig() {
        return cwLiveConfig;
    }

    public static void setCwOcrConfig(CwOcrConfig config) {
        cwOcrConfig = config;
    }

    public static CwOcrConfig getCwOcrConfig() {
        return cwOcrConfig;
    }

    /**
     * Keeps the last liveness result (1 passed, 2 failed) in the app's preferences.
     */
    public static void setFaceResult(Context context, int faceResult) {
        // The value is stored under key face_result in the private cw_live preferences file, and
        // apply writes it to disk asynchronously.
        context.getSharedPreferences("cw_live", Context.MODE_PRIVATE).edit().putInt("face_result", faceResult).apply();
    }

    /**
     * Drops the kept liveness config, and with it its callback. The OCR config is left to its module.
     */
    public static void clear(boolean liveConfig) {
        if (liveConfig) {
            cwLiveConfig = null;
        }
    }

    public static void startLiveActivty(Context context, CwLiveConfig config, Class activityClass) {
        cwLiveConfig = config;
        start(context, activityClass);
    }

    public static void startOcrActivity(Context context, CwOcrConfig config) {
        cwOcrConfig = config;
        start(context, OcrActivity.class);
    }

    public static void startActivity(Activity activity, Class activityClass) {
        start(activity, activityClass);
    }

    private static void start(Context context, Class activityClass) {
        Intent intent = new Intent(context, activityClass);
        // A context that is not an Activity has no task to start into, so NEW_TASK is required. An
        // Activity context starts the screen in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
