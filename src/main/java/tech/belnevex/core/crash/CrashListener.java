package tech.belnevex.core.crash;

// Hooks of CrashGuard.
public abstract class CrashListener {
    // An uncaught exception on a thread other than the guarded main loop.
    protected abstract void onUncaughtExceptionHappened(Thread thread, Throwable throwable);

    // An exception thrown on the main thread, caught so the app goes on.
    protected abstract void onBandageExceptionHappened(Throwable throwable);

    // The main loop runs under the guard from now on.
    protected abstract void onEnterSafeMode();

    // The caught exception came from drawing or an activity's start, so the screen may stay black.
    protected abstract void onMayBeBlackScreen(Throwable e);
}
