/*
 * Clearing the app's data removes the stored id, so the next call makes a new one.
 */
package fox.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A device id made once, kept in the app's preferences and read back on every later call.
 */
public class DeviceIdGenerator {
  private static final String PREFS = "fox_device";
  private static final String KEY = "device_id";

  public static synchronized String readDeviceId(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    String id = prefs.getString(KEY, null);
    if (id == null) {
      // A random UUID with its dashes removed gives 32 hex characters.
      id = UUID.randomUUID().toString().replace("-", "");
      // commit writes synchronously, so the id is stored before it is returned. The synchronized
      // method stops two first calls from making two different ids.
      prefs.edit().putString(KEY, id).commit();
    }
    return id;
  }
}
