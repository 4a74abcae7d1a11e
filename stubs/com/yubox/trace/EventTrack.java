// Stand-in for the tracking client: keeps each event as a line "<flag> <json>" in eventtrack.log.
package com.yubox.trace;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import fox.core.Platform;

public class EventTrack {
  private static final String FILE = "eventtrack.log";

  public static synchronized void track(String eventJson, boolean flag) {
    File file = new File(Platform.getInstance().getApplicationContext().getFilesDir(), FILE);
    try (FileOutputStream out = new FileOutputStream(file, true)) {
      out.write((flag + " " + eventJson + "\n").getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      Log.e("EventTrack", "cannot keep event: " + e);
    }
  }
}
