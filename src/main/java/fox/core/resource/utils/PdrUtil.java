/*
 * Sets one ActivityThread field through reflection, on API 28 only.
 */
package fox.core.resource.utils;

import android.os.Build;

import fox.core.util.LogHelper;

import java.lang.reflect.Field;

public class PdrUtil {

  /**
   * Keeps Android P from showing its "detected problems with API compatibility" dialog, by marking
   * the warning as already shown on the current ActivityThread. Later versions show no such dialog.
   */
  public static void closeAndroidPDialog() {
    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
      return;
    }
    try {
      Class<?> activityThread = Class.forName("android.app.ActivityThread");
      // invoke takes null as its target because currentActivityThread is a static method.
      Object thread = activityThread.getDeclaredMethod("currentActivityThread").invoke(null);
      Field shown = activityThread.getDeclaredField("mHiddenApiWarningShown");
      // setAccessible lets the reflective write pass Java's access checks.
      shown.setAccessible(true);
      shown.setBoolean(thread, true);
    } catch (Throwable e) {
      LogHelper.err(PdrUtil.class, "closeAndroidPDialog: " + e);
    }
  }
}
