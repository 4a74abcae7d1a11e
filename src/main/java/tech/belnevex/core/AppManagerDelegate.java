/*
 * Keeps activities in the order they were last added, so currentActivity is the newest one.
 * finishActivity, removeActivity and exitApp remove entries and finish any activity not already
 * finishing. onDestroyed only removes the entry. Every method locks on the instance.
 */
package tech.belnevex.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

// The live activities, oldest first; fed by LifecycleCallbacks.
public class AppManagerDelegate {
    private static final AppManagerDelegate INSTANCE = new AppManagerDelegate();
    private final List<Activity> activities = new ArrayList<>();

    public static AppManagerDelegate getInstance() {
        return INSTANCE;
    }

    synchronized void addActivity(Activity activity) {
        // Removing before adding moves an activity that is already present to the end. Re-adding
        // therefore keeps a single entry and makes it current.
        activities.remove(activity);
        activities.add(activity);
    }

    synchronized void onDestroyed(Activity activity) {
        activities.remove(activity);
    }

    public synchronized Activity currentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    // The live screen of the stage whose context has this id.
    public synchronized Activity findActivity(String contextId) {
        for (Activity a : activities) {
            // Activities whose intent has no extras are skipped, and contextId must not be null.
            if (a.getIntent().getExtras() != null && contextId.equals(a.getIntent().getExtras().getString("__ContextID"))) return a;
        }
        return null;
    }

    public synchronized void finishActivity(Activity activity) {
        if (activity == null) return;
        activities.remove(activity);
        // The isFinishing check avoids calling finish a second time.
        if (!activity.isFinishing()) activity.finish();
    }

    public synchronized void removeActivity(Class<?> cls) {
        // The loop runs over a copy because finishActivity removes entries from the list.
        for (Activity a : new ArrayList<>(activities)) {
            if (a.getClass() == cls) finishActivity(a);
        }
    }

    public synchronized void exitApp() {
        for (Activity a : new ArrayList<>(activities)) finishActivity(a);
    }
}
