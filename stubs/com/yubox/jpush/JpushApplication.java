// Stand-in for the push SDK wrapper: the push service cannot run here; it only logs its init.
package com.yubox.jpush;

import android.content.Context;
import android.util.Log;

public class JpushApplication {
  public static final JpushApplication INSTANCE = new JpushApplication();
  private static final String TAG = "JpushApplication";

  public void attachBaseContext(Context base) {
    Log.i(TAG, "attachBaseContext " + base.getPackageName());
  }

  public void onCreate(Context context) {
    Log.i(TAG, "push init for " + context.getPackageName() + " (no push service here)");
  }
}
