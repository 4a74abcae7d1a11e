/*
 * Keeps one process-wide table from module name to either an activity class or a RouterCallback.
 * open looks the module up and either calls the callback or starts the activity with the given
 * extras. setContext must run before open, since both paths use that context. Dispatcher.launch
 * uses open's result to fail a stage whose module has no entry.
 */
package tech.belnevex.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a stage's module to the activity (or callback) that shows it.
 */
public class Router {
    private static final Router sRouter = new Router();
    /**
     * Values are either Class or RouterCallback objects. A later map call for the same module
     * replaces the earlier entry.
     */
    private final Map<String, Object> routes = new HashMap<>();
    private Context context;

    public interface RouterCallback {
        void open(Context context, Bundle extras);
    }

    public static Router sharedRouter() {
        return sRouter;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public synchronized void map(String module, Class<? extends Activity> clz) {
        routes.put(module, clz);
    }

    public synchronized void map(String module, RouterCallback callback) {
        routes.put(module, callback);
    }

    /**
     * Opens the target mapped to module with the given extras; false when none is mapped.
     */
    public synchronized boolean open(String module, Bundle extras) {
        Object target = routes.get(module);
        if (target instanceof RouterCallback) {
            ((RouterCallback) target).open(context, extras);
        } else if (target != null) {
            // Any entry that is not a callback is taken as an activity class, since only the two
            // map overloads add entries.
            Intent intent = new Intent(context, (Class<?>) target).putExtras(extras);
            // NEW_TASK is added because the stored context need not be an activity.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return target != null;
    }
}
