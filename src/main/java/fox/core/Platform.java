/*
 * A process-wide singleton. The application is set once at start, and callers register and
 * unregister activities themselves. getApplicationContext returns null until setApplication has
 * run, so ConfigPreference.init, BaseInfo.initPath and TelephonyUtil must come after it.
 */
package fox.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the application and the activities that are alive, newest last.
 */
public class Platform {
  private static final Platform INSTANCE = new Platform();
  private final List<Activity> activities = new ArrayList<>();
  private Application application;

  public static Platform getInstance() {
    return INSTANCE;
  }

  public void setApplication(Application application) {
    this.application = application;
  }

  public Context getApplicationContext() {
    return application;
  }

  /**
   * Duplicates are not checked. Registering twice leaves two entries, and unRegister removes only
   * the first one.
   */
  public synchronized void registerActivity(Activity activity) {
    activities.add(activity);
  }

  public synchronized void unRegisterActivity(Activity activity) {
    activities.remove(activity);
  }

  /** The newest activity still recorded, or null when none is. */
  public synchronized Activity getTopRecordActivity() {
    return activities.isEmpty() ? null : activities.get(activities.size() - 1);
  }
}
