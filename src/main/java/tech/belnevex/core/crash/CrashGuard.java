/*
 * install sets a process-wide uncaught exception handler. Once per process, it also posts a task
 * to the main queue that nests a new Looper.loop inside a catch-all loop, so a main-thread
 * exception unwinds only as far as that task and the loop starts again. Every callback goes to the
 * single stored CrashListener, which the latest install call replaces.
 */
package tech.belnevex.core.crash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import tech.belnevex.core.utils.MADPLogger;

/**
 * Keeps the app alive after an exception on the main thread: the running main loop is replaced by
 * one inside a guard that hands the exception to the listener and loops on. Uncaught exceptions
 * of other threads go to the listener too. A host that runs the main queue itself, not through
 * Looper.loop, has no loop to replace.
 */
public final class CrashGuard {
    /**
     * Read by the handler and the guarded loop each time an exception happens, so a later install
     * redirects both.
     */
    private static CrashListener sListener;
    private static boolean sInstalled;

    private CrashGuard() {
    }

    public static synchronized void install(Context context, CrashListener listener) {
        sListener = listener;
        // The handler is set on every call, unlike the main-loop guard below.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                sListener.onUncaughtExceptionHappened(t, e);
            }
        });
        // Repeated calls only replace the listener and the handler.
        if (sInstalled) {
            return;
        }
        sInstalled = true;
        // The guard is posted rather than run directly, so the check below runs while the main
        // queue is dispatching this task.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The stack is inspected from inside the posted task. If no Looper.loop frame lies
                // under it, the queue is driven some other way, and a nested loop could not take
                // its place.
                if (!insideLooperLoop()) {
                    MADPLogger.d("CrashGuard::main queue not run by Looper.loop, no guard");
                    return;
                }
                sListener.onEnterSafeMode();
                while (true) {
                    try {
                        // Runs the main queue from inside this task. When a message throws, the
                        // exception ends only this call, and the while loop starts a new one.
                        Looper.loop();
                    } catch (Throwable e) {
                        MADPLogger.e("CrashGuard::caught " + e);
                        // Checked before onBandageExceptionHappened, so for a drawing or launch
                        // failure the listener receives both calls, in that order.
                        if (isDrawingOrLaunch(e)) {
                            sListener.onMayBeBlackScreen(e);
                        }
                        sListener.onBandageExceptionHappened(e);
                    }
                }
            }
        });
    }

    private static boolean insideLooperLoop() {
        for (StackTraceElement el : Thread.currentThread().getStackTrace()) {
            if (el.getClassName().equals("android.os.Looper") && el.getMethodName().equals("loop")) {
                return true;
            }
        }
        return false;
    }

    // Thrown while drawing or while an activity started, so its screen may never show.
    private static boolean isDrawingOrLaunch(Throwable e) {
        // Matches a frame of any Choreographer class, or the activity launch and resume steps,
        // anywhere in the trace.
        for (StackTraceElement el : e.getStackTrace()) {
            if (el.getClassName().startsWith("android.view.Choreographer")
                    || el.getMethodName().equals("performLaunchActivity")
                    || el.getMethodName().equals("handleResumeActivity")) {
                return true;
            }
        }
        return false;
    }
}
