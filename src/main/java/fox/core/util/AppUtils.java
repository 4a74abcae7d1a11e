/*
 * Passes straight through to tech.belnevex.core.AppUtils, which gives an empty string when the
 * package cannot be read.
 */
package fox.core.util;

import android.content.Context;

public class AppUtils {

  /** The app's versionName; the engine's AppUtils reads it. */
  public static String getVersionName(Context context) {
    return tech.belnevex.core.AppUtils.getVersionName(context);
  }
}
