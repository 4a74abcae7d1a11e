/*
 * Registers each created or resumed activity with AppManagerDelegate and removes it on destroy, so
 * other code can find the live and current screens. When a finishing activity carries a
 * "__ContextID" extra, the worker is told that the stage has closed. Dispatcher.launch puts that
 * id into the extras of every screen it opens.
 */
package tech.belnevex.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import worker.ServiceWorker;

/**
 * Feeds AppManagerDelegate with the live activities and tells the worker when a stage's screen
 * is gone.
 */
public class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * May be null until setServiceWorker supplies one. While it is null, closing stages are not
     * reported.
     */
    private ServiceWorker serviceWorker;

    public LifecycleCallbacks(ServiceWorker serviceWorker) {
        this.serviceWorker = serviceWorker;
    }

    public void setServiceWorker(ServiceWorker serviceWorker) {
        this.serviceWorker = serviceWorker;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        AppManagerDelegate.getInstance().addActivity(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // This runs again on every resume, so addActivity receives the same activity many times
        // over its life.
        AppManagerDelegate.getInstance().addActivity(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        AppManagerDelegate.getInstance().onDestroyed(activity);
        Bundle extras = activity.getIntent().getExtras();
        String contextId = extras == null ? null : extras.getString("__ContextID");
        // isFinishing separates a real close from a destroy for a configuration change, which must
        // not end the stage. A screen opened without the extra is never reported.
        if (activity.isFinishing() && contextId != null && serviceWorker != null) {
            serviceWorker.stageClosed(contextId);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
