/*
 * Watches every activity's lifecycle to tell when the app as a whole comes to the foreground or
 * goes to the background, and reports analytics events for startup and for each switch.
 * onActivityStarted and onActivityStopped share a counter of started activities. A change from 0
 * to 1 counts as entering the foreground, and a change from 1 to 0 counts as leaving it, unless
 * the activity is being recreated for a configuration change. Each event method builds its JSON on
 * the calling thread, then hands it to YuExecutors. There it waits for the "appId_ebank"
 * preference to be non-empty before adding appId and sending the event with EventTrack. Udesk push
 * is switched off while the chat activity is started and back on when it stops.
 */
package fox.app.application;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.udesk.UdeskSDKManager;
import cn.udesk.activity.UdeskChatActivity;

import com.device.nativeui.util.DialogUtil;
import com.google.gson.JsonObject;
import com.yubox.trace.EventTrack;

import fox.app.checkroot.PrisonBreakChecker;
import fox.core.Platform;
import fox.core.cons.Constants;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;
import fox.core.preference.ConfigPreference;
import fox.core.proxy.system.jsapi.DeviceInfo;
import fox.core.threadpool.YuExecutors;
import fox.core.util.AppUtils;
import fox.core.util.DeviceIdGenerator;
import fox.core.util.DisplayUtil;
import fox.core.util.LogHelper;
import fox.core.util.TelephonyUtil;

import java.util.TimeZone;

public class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {
  private static String TAG = "devuser-ActivityLifecycleMonitor";
  private boolean isAppForeground = false;
  /**
   * Wall-clock millisecond time of the latest switch to the foreground, used for useTime and
   * startTime in the background event.
   */
  private long startTime;
  /**
   * Makes sure the startup event is sent only for the first activity this instance sees start.
   */
  private boolean isAppStartUp = false;
  /**
   * Number of activities started and not yet stopped; only 0 or positive as long as starts and
   * stops pair up.
   */
  private int activityReferences = 0;
  /**
   * Written from the last stopped activity and read by the next start, so the stop and start of a
   * recreated activity cancel out. For example, on rotation the stop takes the count from 1 to 0
   * with the flag true, so no background event is sent; the restart takes it from 0 to 1 with the
   * flag still true, so no foreground event is sent.
   */
  private boolean isActivityChangingConfigurations = false;


  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    // Records the activity in Platform, which onActivityDestroyed later queries through
    // getTopRecordActivity.
    Platform.getInstance().registerActivity(activity);


  }

  @Override
  public void onActivityStarted(Activity activity) {

    //udesk进入会话的时候
    if (activity.getClass().getName().equals(UdeskChatActivity.class.getName())) {
      // Push status "off" is sent each time the chat screen starts, using the credentials stored
      // by the Udesk SDK.
      LogHelper.err(getClass(), "------------aaaa");
      UdeskSDKManager.getInstance().setSdkPushStatus(
          UdeskSDKManager.getInstance()
              .getDomain(Platform.getInstance().getApplicationContext()),
          UdeskSDKManager.getInstance()
              .getAppkey(Platform.getInstance().getApplicationContext()),
          UdeskSDKManager.getInstance()
              .getSdkToken(Platform.getInstance().getApplicationContext()), "off",
          UdeskSDKManager.getInstance()
              .getRegisterId(Platform.getInstance().getApplicationContext()),
          UdeskSDKManager.getInstance().getAppId(Platform.getInstance().getApplicationContext()));
    }

    // The pre-increment makes the first started activity read 1. For example, if A starts, the
    // count is 1 and a foreground event fires; if B then starts over A, the count is 2 and nothing
    // fires.
    if (++activityReferences == 1 && !isActivityChangingConfigurations) {
      isAppForeground = true;
      startTime = System.currentTimeMillis();
      eventTraceAppForeground();
      // Listeners on FOREG_ROUND receive the code "0" and the message "OK".
      YUEventBus.getInstance().postEvent(YUEventType.FOREG_ROUND, (callbackId, callback) ->
          callback.run("0", "OK", ""));
    }
    if (!isAppStartUp) {
      isAppStartUp = true;
      eventTraceAppStartUp();
    }


  }

  @Override
  public void onActivityResumed(Activity activity) {

  }

  @Override
  public void onActivityPaused(Activity activity) {

  }

  @Override
  public void onActivityStopped(Activity activity) {

    //udesk离开会话的时候
    if (activity.getClass().getName().equals(UdeskChatActivity.class.getName())) {
      LogHelper.err(getClass(), "------------bbb");
      // Push is switched back "on" only when a register id exists; otherwise nothing is sent.
      if (!TextUtils.isEmpty(UdeskSDKManager.getInstance()
          .getRegisterId(Platform.getInstance().getApplicationContext()))) {
        UdeskSDKManager.getInstance().setSdkPushStatus(
            UdeskSDKManager.getInstance()
                .getDomain(Platform.getInstance().getApplicationContext()),
            UdeskSDKManager.getInstance()
                .getAppkey(Platform.getInstance().getApplicationContext()),
            UdeskSDKManager.getInstance()
                .getSdkToken(Platform.getInstance().getApplicationContext()), "on",
            UdeskSDKManager.getInstance()
                .getRegisterId(Platform.getInstance().getApplicationContext()),
            UdeskSDKManager.getInstance().getAppId(Platform.getInstance().getApplicationContext
                ()));
      }
    }

    // This must be read before the decrement test so that a stop caused by a configuration change
    // is not counted as leaving the app.
    isActivityChangingConfigurations = activity.isChangingConfigurations();
    if (--activityReferences == 0 && !isActivityChangingConfigurations) {
      isAppForeground = false;
      // For example, if the foreground started at 1000 and the last activity stops at 61000,
      // useTime is 60000.
      eventTraceAppBackground(System.currentTimeMillis() - startTime);
      YUEventBus.getInstance().postEvent(YUEventType.BACK_GROUND, (callbackId, callback) ->
          callback.run("0", "OK", ""));
    }
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    Platform.getInstance().unRegisterActivity(activity);
    // When no recorded activity remains, every notification this app has posted is cancelled.
    if (Platform.getInstance().getTopRecordActivity() == null) {
      NotificationManager notificationManager = (NotificationManager) activity
          .getSystemService(Context.NOTIFICATION_SERVICE);
      notificationManager.cancelAll();
    }
    // Runs on every activity destroy, not only the last one.
    DialogUtil.getInstance().clear();
  }

  /**
   * 事件追踪 app启动事件
   */
  private void eventTraceAppStartUp() {

    // The startup event carries device, OS, telephony and locale details; longitude and latitude
    // are always empty strings.
    Context context = Platform.getInstance().getApplicationContext();
    JsonObject event = new JsonObject();
    event.addProperty("eventId", "app-startup");
    JsonObject properties = new JsonObject();
    event.add("properties", properties);
    properties.addProperty("ostype", "Android");
    properties.addProperty("deviceId", DeviceIdGenerator.readDeviceId(context));
    properties.addProperty("version", String.valueOf(AppUtils.getVersionName(context)));
    properties.addProperty("time", System.currentTimeMillis());
    properties.addProperty("brand", android.os.Build.BRAND);
    // The imei value is filled from the same device id as deviceId.
    properties.addProperty("imei", DeviceIdGenerator.readDeviceId(context));
    properties.addProperty("resolution",
        DisplayUtil.getScreenWidth() + " * " + DisplayUtil.getScreenHeight());
    properties.addProperty("osversion", android.os.Build.VERSION.RELEASE);
    properties.addProperty("iccId", TelephonyUtil.getIccId());
    Configuration cfg = context.getResources().getConfiguration();
    String country = cfg.locale.getCountry();
    properties.addProperty("country", country);
    properties.addProperty("phoneNo", TelephonyUtil.getNumber());
    properties.addProperty("devicemodel", android.os.Build.MODEL);
    // This is the short display name of the default time zone in its daylight form.
    properties.addProperty("timezone", TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT));
    properties.addProperty("carrier", TelephonyUtil.getOperator(context));
    properties.addProperty("longitude", "");
    properties.addProperty("latitude", "");
    properties.addProperty("imsi", TelephonyUtil.getIMSI());


    // The task adds to properties after this method has returned. It reads the preference once per
    // second until it is non-empty, and if the sleep is interrupted it simply keeps looping.
    YuExecutors.getInstance().execute(() -> {
      String appId = ConfigPreference.getInstance().getString("appId_ebank", "");
      while (TextUtils.isEmpty(appId)) {
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        appId = ConfigPreference.getInstance().getString("appId_ebank", "");
      }
      properties.addProperty("appId", appId);
      // Root status is sent as "1" or "0", and the network type name is looked up only when the
      // event is about to be sent.
      properties.addProperty("isRoot", PrisonBreakChecker.isRoot() ? "1" : "0");
      properties.addProperty("accesstype",
          Constants.NetType.getNetTypeName(DeviceInfo.getCurrentType(context)));
      // The exit event passes false as the second argument; the startup, foreground and background
      // events pass true.
      EventTrack.track(event.toString(), true);
    },"eventTraceAppStartUp");
  }

  /**
   * 事件追踪 app退出事件
   */
  private void eventTraceAppExit() {
    // The exit event carries only the base properties and appId.
    Context context = Platform.getInstance().getApplicationContext();
    JsonObject event = new JsonObject();
    event.addProperty("eventId", "app-exit");
    JsonObject properties = new JsonObject();
    event.add("properties", properties);
    properties.addProperty("ostype", "Android");
    properties.addProperty("deviceId", DeviceIdGenerator.readDeviceId(context));
    properties.addProperty("version", String.valueOf(AppUtils.getVersionName(context)));
    properties.addProperty("time", System.currentTimeMillis());
    YuExecutors.getInstance().execute(() -> {
      String appId = ConfigPreference.getInstance().getString("appId_ebank", "");
      while (TextUtils.isEmpty(appId)) {
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        appId = ConfigPreference.getInstance().getString("appId_ebank", "");
      }
      properties.addProperty("appId", appId);
      EventTrack.track(event.toString(), false);
    },"eventTraceAppExit");
  }


  /**
   * 事件追踪
   * app 切换到前台
   */
  private void eventTraceAppForeground() {
    Context context = Platform.getInstance().getApplicationContext();
    JsonObject event = new JsonObject();
    // The foreground switch is reported under the event id "before-switch".
    event.addProperty("eventId", "before-switch");
    JsonObject properties = new JsonObject();
    event.add("properties", properties);
    properties.addProperty("ostype", "Android");
    properties.addProperty("deviceId", DeviceIdGenerator.readDeviceId(context));
    properties.addProperty("version", String.valueOf(AppUtils.getVersionName(context)));
    properties.addProperty("time", System.currentTimeMillis());

    YuExecutors.getInstance().execute(() -> {
      String appId = ConfigPreference.getInstance().getString("appId_ebank", "");
      while (TextUtils.isEmpty(appId)) {
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        appId = ConfigPreference.getInstance().getString("appId_ebank", "");
      }
      properties.addProperty("appId", appId);
      EventTrack.track(event.toString(), true);
    },"eventTraceAppForeground");
  }

  /**
   * 事件追踪
   * app 转入后台
   */
  private void eventTraceAppBackground(long useTime) {
    Context context = Platform.getInstance().getApplicationContext();
    JsonObject event = new JsonObject();
    // The background switch is reported under the event id "after-switch", along with the session
    // length and its start time as strings.
    event.addProperty("eventId", "after-switch");
    JsonObject properties = new JsonObject();
    event.add("properties", properties);
    properties.addProperty("ostype", "Android");
    properties.addProperty("deviceId", DeviceIdGenerator.readDeviceId(context));
    properties.addProperty("version", String.valueOf(AppUtils.getVersionName(context)));
    properties.addProperty("time", System.currentTimeMillis());
    properties.addProperty("useTime", String.valueOf(useTime));
    // The startTime field is read here on the calling thread, before the worker task runs.
    properties.addProperty("startTime", String.valueOf(startTime));
    YuExecutors.getInstance().execute(() -> {
      String appId = ConfigPreference.getInstance().getString("appId_ebank", "");
      while (TextUtils.isEmpty(appId)) {
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        appId = ConfigPreference.getInstance().getString("appId_ebank", "");
      }
      properties.addProperty("appId", appId);
      EventTrack.track(event.toString(), true);
    },"eventTraceAppBackground");
  }
}
