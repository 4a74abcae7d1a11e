// Stand-in for the native engine core (the gomobile-bound "worker" library): its package functions.
package worker;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class Worker {
    static final BlockingQueue<Event> EVENTS = new LinkedBlockingQueue<>();
    private static final ThreadLocal<Boolean> SEEN = new ThreadLocal<>();
    private static Thread consumer;

    public static Environ newEnviron() {
        return new Environ();
    }

    public static ServiceWorker newServiceWorker(Environ env) {
        return new ServiceWorker(env);
    }

    /**
     * The next event for the engine's loop, or null after a second without one. The queue has one
     * consumer: a loop started later (the engine set up again) takes over and an older loop ends.
     */
    public static Event eventGet() {
        synchronized (Worker.class) {
            if (SEEN.get() == null) {
                SEEN.set(Boolean.TRUE);
                consumer = Thread.currentThread();
            } else if (consumer != Thread.currentThread()) {
                // ends the older loop's thread quietly
                Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread t, Throwable e) {
                    }
                });
                throw new Error("event loop taken over by a newer one");
            }
        }
        try {
            return EVENTS.poll(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return null;
        }
    }
}
