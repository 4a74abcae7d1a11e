// Stand-in for the chat SDK settings: kept in "udesk_sdk" preferences with the last push status.
package cn.udesk;

import android.content.Context;
import android.content.SharedPreferences;

import fox.core.Platform;

public class UdeskSDKManager {
  private static final String PREFS = "udesk_sdk";
  private static final UdeskSDKManager INSTANCE = new UdeskSDKManager();

  public static UdeskSDKManager getInstance() {
    return INSTANCE;
  }

  private static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }

  public String getDomain(Context context) {
    return prefs(context).getString("domain", "");
  }

  public String getAppkey(Context context) {
    return prefs(context).getString("app_key", "");
  }

  public String getSdkToken(Context context) {
    return prefs(context).getString("sdk_token", "");
  }

  public String getRegisterId(Context context) {
    return prefs(context).getString("register_id", "");
  }

  public String getAppId(Context context) {
    return prefs(context).getString("app_id", "");
  }

  public void setSdkPushStatus(String domain, String appkey, String sdkToken, String status,
      String registerId, String appId) {
    prefs(Platform.getInstance().getApplicationContext()).edit().putString("domain", domain)
        .putString("app_key", appkey).putString("sdk_token", sdkToken)
        .putString("register_id", registerId).putString("app_id", appId)
        .putString("push_status", status).commit();
  }
}
