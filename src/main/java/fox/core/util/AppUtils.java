package fox.core.util;

import android.content.Context;

import tech.belnevex.core.AppUtils2;

public class AppUtils {

  /** The app's versionName; the engine's AppUtils2 reads it. */
  public static String getVersionName(Context context) {
    return AppUtils2.getVersionName(context);
  }
}
