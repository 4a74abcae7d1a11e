/*
 * Queues tasks in the order they are submitted, on one shared thread that lives for the whole
 * process. execute returns at once.
 */
package cn.lansatec.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for SDK set-up, so set-ups run one after another.
 */
public class ThreadManager {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
