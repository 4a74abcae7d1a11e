/*
 * Logs an error using the class's simple name as the tag.
 */
package fox.core.util;

import android.util.Log;

public class LogHelper {

  public static void err(Class<?> cls, String msg) {
    Log.e(cls.getSimpleName(), msg);
  }
}
