// Stand-in for the speech SDK wrapper: the speech engine cannot run here; it only logs its init.
package com.yubox.iflytek;

import android.content.Context;
import android.util.Log;

public class SpeechApplication {

  public void onCreate(Context context) {
    Log.i("SpeechApplication", "speech init for " + context.getPackageName()
        + " (no speech engine here)");
  }
}
