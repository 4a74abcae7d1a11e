/*
 * dispatchEvent posts each worker Event to the main thread, where handle switches on its command.
 * launch pools the stage's context and routes to its module's screen, finish closes the stage's
 * screen or releases its pooled context, and the error, gray and resIndex commands go to
 * listeners. Each listener is either the app's own or the built-in DefaultUI, as the setters
 * choose. prepare must run before the first dispatchEvent, since it creates the posting handler.
 * Any RuntimeException during handling becomes a fatal error report for the event's stage.
 */
package tech.belnevex.core.dispatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import tech.belnevex.core.AppManagerDelegate;
import tech.belnevex.core.ContextPool;
import tech.belnevex.core.Router;
import tech.belnevex.core.gray.GrayUIListener;
import tech.belnevex.core.interfaces.FatalErrorListener;
import tech.belnevex.core.interfaces.UpdateErrorListener;
import tech.belnevex.core.resindex.ResourceIndexingListener;
import tech.belnevex.core.utils.MADPLogger;

import worker.Environ;
import worker.Event;
import worker.ServiceWorker;

/**
 * Turns the worker's events into screens, each on the main thread.
 */
public class Dispatcher {
    private static final Dispatcher sInstance = new Dispatcher();
    /**
     * One instance serves all four listener roles whenever the app installs none of its own.
     */
    private final DefaultUI defaultUI = new DefaultUI();
    private Handler mainHandler;
    private Context appContext;
    /**
     * Only stored and returned here, and nothing in this class changes it.
     */
    private int eventCount;
    private FatalErrorListener fatalErrorListener;
    private GrayUIListener grayListener;
    private ResourceIndexingListener resIndexListener;
    private UpdateErrorListener updateErrorListener;

    public static Dispatcher getInstance() {
        return sInstance;
    }

    public void prepare() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    // custom false installs the default UI, true the caller's listener.
    public void setFatalErrorListener(boolean custom, FatalErrorListener listener) {
        // With custom set to true, a null listener leaves these events unreported, since handle
        // and fatalError skip null listeners.
        fatalErrorListener = custom ? listener : defaultUI;
    }

    public void setGrayListener(boolean custom, GrayUIListener listener) {
        grayListener = custom ? listener : defaultUI;
    }

    // null installs the default UI.
    public void setResIndexListener(ResourceIndexingListener listener) {
        // Unlike the other setters, this one has no flag: null alone selects the default.
        resIndexListener = listener == null ? defaultUI : listener;
    }

    public void setUpdateErrorListener(boolean custom, UpdateErrorListener listener) {
        updateErrorListener = custom ? listener : defaultUI;
    }

    public int getEventCount() {
        return eventCount;
    }

    public void setEventCount(int eventCount) {
        this.eventCount = eventCount;
    }

    public void dispatchEvent(Application application, ServiceWorker serviceWorker, final Event event, Environ env) {
        // Kept for DefaultUI's toasts when no activity is on screen. Each event replaces it.
        appContext = application;
        // Throws NullPointerException if prepare has not run.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    handle(event);
                } catch (RuntimeException e) {
                    MADPLogger.e("Dispatcher::" + event.getCommand() + " failed: " + e);
                    fatalError(event.getName(), e.toString());
                }
            }
        });
    }

    private void handle(Event event) {
        // Read once before the switch, so every listener gets the activity that was current when
        // the event was handled.
        Activity current = AppManagerDelegate.getInstance().currentActivity();
        switch (event.getCommand()) {
            case "launch":
                launch(event);
                break;
            case "finish":
                // The tag is the stage's context id, the same value launch stores in the pool and
                // in the extras.
                Activity screen = AppManagerDelegate.getInstance().findActivity(event.getTag());
                if (screen != null) {
                    // When a live screen exists for the tag, it is finished. Only when there is
                    // none is the pool entry released here, directly.
                    AppManagerDelegate.getInstance().finishActivity(screen);
                } else {
                    ContextPool.sharedPool().release(event.getTag());
                }
                break;
            case "fatalError":
                fatalError(event.getName(), event.getTag());
                break;
            case "updateError":
                if (updateErrorListener != null) updateErrorListener.onUpdateError(current, event.getName(), event.getTag());
                break;
            case "gray":
                if (grayListener != null) grayListener.onGray(current, event.getTag());
                break;
            case "resIndex":
                // The tag carries the stage count as decimal text. A non-number throws
                // NumberFormatException, which dispatchEvent catches and reports as a fatal error.
                if (resIndexListener != null) resIndexListener.onResourceIndexed(current, event.getName(), Integer.parseInt(event.getTag()));
                break;
            default:
                MADPLogger.e("Dispatcher::unknown event " + event.getCommand());
        }
    }

    // Pools the stage's context and opens the screen of its module.
    private void launch(Event event) {
        // Pooled before the screen opens, so the screen can look its context up by the id in the
        // extras.
        ContextPool.sharedPool().put(event.getTag(), event.getContext());
        Bundle extras = new Bundle();
        // Screens read these keys back, and LifecycleCallbacks reads __ContextID to report that
        // the stage has closed.
        extras.putString("__ContextID", event.getTag());
        extras.putString("__Path", event.getPath());
        extras.putString("__Name", event.getName());
        if (!Router.sharedRouter().open(event.getModule(), extras)) {
            // When no module is mapped, the stage's context is told to finish and the failure goes
            // to the fatal error listener.
            event.getContext().finish();
            fatalError(event.getName(), "no screen for module " + event.getModule());
        }
    }

    private void fatalError(String stage, String message) {
        MADPLogger.e("Dispatcher::fatal error in " + stage + ": " + message);
        if (fatalErrorListener != null) {
            // The activity may be null, and DefaultUI then falls back to a toast.
            fatalErrorListener.onFatalError(AppManagerDelegate.getInstance().currentActivity(), stage, message);
        }
    }

    // Plain dialogs and toasts on the current screen.
    private class DefaultUI implements FatalErrorListener, UpdateErrorListener, GrayUIListener, ResourceIndexingListener {
        @Override
        public void onFatalError(Activity activity, String stage, String message) {
            show(activity, "Cannot open " + stage, message);
        }

        @Override
        public void onUpdateError(Activity activity, String repo, String message) {
            show(activity, "Update of " + repo + " failed", message);
        }

        @Override
        public void onGray(Activity activity, String version) {
            toast(activity, "Version " + version + " is available to you");
        }

        @Override
        public void onResourceIndexed(Activity activity, String repo, int stageCount) {
            // Only logged: the default UI shows nothing when indexing completes.
            MADPLogger.d("Dispatcher::" + repo + " indexed, stages: " + stageCount);
        }

        private void show(Activity activity, String title, String message) {
            // A dialog needs a live activity, so without one the title and message become a toast
            // instead.
            if (activity == null || activity.isFinishing()) {
                toast(null, title + ": " + message);
            } else {
                new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
            }
        }

        private void toast(Activity activity, String text) {
            // Falls back to the application context stored by dispatchEvent. With neither context
            // available, nothing is shown.
            Context context = activity != null ? activity : appContext;
            if (context != null) Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
