/*
 * Each getter passes a TelephonyManager method reference to read, which fetches the service and
 * calls it. All getters except getOperator use Platform's application context, which must already
 * be set.
 */
package fox.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import fox.core.Platform;

/**
 * SIM and line details from the telephony service; empty when the service, the SIM or the
 * permission is not there.
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class TelephonyUtil {

  // Read lets each getter supply only the call it needs, while the service lookup and fallbacks
  // stay in one place.
  private interface Read {
    String from(TelephonyManager tm);
  }

  private static String read(Context context, Read read) {
    try {
      TelephonyManager tm =
          (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      String value = tm == null ? null : read.from(tm);
      // A null result becomes an empty string, so callers never receive null.
      return value == null ? "" : value;
    } catch (RuntimeException e) {
      return "";
    }
  }

  public static String getIccId() {
    return read(Platform.getInstance().getApplicationContext(),
        TelephonyManager::getSimSerialNumber);
  }

  public static String getNumber() {
    return read(Platform.getInstance().getApplicationContext(), TelephonyManager::getLine1Number);
  }

  public static String getOperator(Context context) {
    return read(context, TelephonyManager::getSimOperatorName);
  }

  public static String getIMSI() {
    return read(Platform.getInstance().getApplicationContext(), TelephonyManager::getSubscriberId);
  }
}
