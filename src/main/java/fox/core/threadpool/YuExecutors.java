/*
 * Uses one cached pool for the whole process: idle threads are reused and new ones are made when
 * needed.
 */
package fox.core.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background tasks; the thread carries the task's name while it runs it.
 */
public class YuExecutors {
  private static final YuExecutors INSTANCE = new YuExecutors();
  private final ExecutorService pool = Executors.newCachedThreadPool();

  public static YuExecutors getInstance() {
    return INSTANCE;
  }

  public void execute(Runnable task, String taskName) {
    pool.execute(() -> {
      Thread thread = Thread.currentThread();
      String name = thread.getName();
      // The old name is restored in finally, so a reused thread does not keep the last task's name
      // even when the task throws.
      thread.setName(taskName);
      try {
        task.run();
      } finally {
        thread.setName(name);
      }
    });
  }
}
