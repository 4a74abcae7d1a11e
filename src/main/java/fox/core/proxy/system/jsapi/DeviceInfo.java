/*
 * Maps the active connection to a NetType code. No connection gives NONE, Wi-Fi gives WIFI and
 * other non-mobile types give OTHER. Mobile subtypes are sorted into generations.
 */
package fox.core.proxy.system.jsapi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import fox.core.cons.Constants.NetType;

public class DeviceInfo {

  /** The type of the active network, one of {@link NetType}'s values. */
  public static int getCurrentType(Context context) {
    ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A missing connectivity service is treated as having no network.
    NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
    if (info == null || !info.isConnected()) {
      return NetType.NONE;
    }
    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
      return NetType.WIFI;
    }
    if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
      return NetType.OTHER;
    }
    // Known 2G subtypes, LTE and NR are named here. UNKNOWN gives OTHER, and every other mobile
    // subtype, such as UMTS or HSPA, counts as 3G.
    switch (info.getSubtype()) {
      case TelephonyManager.NETWORK_TYPE_GPRS:
      case TelephonyManager.NETWORK_TYPE_EDGE:
      case TelephonyManager.NETWORK_TYPE_CDMA:
      case TelephonyManager.NETWORK_TYPE_1xRTT:
      case TelephonyManager.NETWORK_TYPE_IDEN:
        return NetType.MOBILE_2G;
      case TelephonyManager.NETWORK_TYPE_LTE:
        return NetType.MOBILE_4G;
      case TelephonyManager.NETWORK_TYPE_NR:
        return NetType.MOBILE_5G;
      case TelephonyManager.NETWORK_TYPE_UNKNOWN:
        return NetType.OTHER;
      default:
        return NetType.MOBILE_3G;
    }
  }
}
