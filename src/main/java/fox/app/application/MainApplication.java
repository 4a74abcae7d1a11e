/*
 * Sets up the app process. attachBaseContext, which runs before onCreate, registers the
 * Application with Platform, prepares paths, MultiDex and config preferences, and attaches JPush.
 * onCreate starts the notification, browser, push, pay, speech and routing SDKs only in the
 * process named like the application id. In any other process it only gives WebView a separate
 * data directory. The instance also subscribes to EventBus string messages so that it can re-run
 * JPush setup.
 */
package fox.app.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.webkit.WebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.core.yongpay.PayApplication;
import com.yubox.iflytek.SpeechApplication;
import com.yubox.jpush.JpushApplication;
import com.yusys.upgrade.web.WebResourceUpgradeManager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import fox.core.Platform;
import fox.core.event.YUEventType;
import fox.core.preference.ConfigPreference;
import fox.core.push.notification.LocalNotificationManager;
import fox.core.resource.utils.BaseInfo;
import fox.core.resource.utils.PdrUtil;
import fox.web.tbs.TBSAPPAplication;

import java.util.List;

public class MainApplication extends Application {


  @Override
  public void onCreate() {
    super.onCreate();

    // If the process name cannot be found, nothing at all is set up in onCreate.
    String processName = getProcessName(this);
    if (processName != null) {
      if (processName.equals("com.example.livingbusiness")) {
        // 只在主进程中初始化

        LocalNotificationManager.getInstance().createNotificationChannel(this);
        new TBSAPPAplication().onCreate(getApplicationContext());
        JpushApplication.INSTANCE.onCreate(this);
        // The single registered monitor sees every activity of the main process, so its
        // started-activity count covers the whole app.
        registerActivityLifecycle();
        // Registering here is what lets onMessageEvent receive posted strings.
        EventBus.getDefault().register(this);
        PayApplication.INSTANCE.onCreate(this);
        new SpeechApplication().onCreate(this);

        ARouter.init(this);

        WebResourceUpgradeManager.useNewVersionIfNeed();

        PdrUtil.closeAndroidPDialog();
      } else {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          // From Android P onward, processes of one app may not share a WebView data directory, so
          // each secondary process uses its own name as the suffix.
          WebView.setDataDirectorySuffix(processName);
        }
      }
    }
  }

  /**
   * Called on the main thread; any string other than the push-message event name is ignored.
   */
  @Subscribe(threadMode = ThreadMode.MainThread)
  public void onMessageEvent(String message) {
    if (YUEventType.PUSH_MESSAGE.getEventName().equals(message)) {
      JpushApplication.INSTANCE.onCreate(this);
    }

  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    Platform.getInstance().setApplication(this);
    BaseInfo.initPath();
    MultiDex.install(this);
    ConfigPreference.getInstance().init();
    JpushApplication.INSTANCE.attachBaseContext(base);

  }


  /**
   * Matches this process's pid against the running processes. It returns null when the list is
   * null or no entry with a name matches.
   */
  private String getProcessName(Context cxt) {
    int pid = android.os.Process.myPid();
    ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
    if (runningApps == null) {
      return null;
    }
    for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
      if (procInfo.pid == pid && procInfo.processName != null) {
        return procInfo.processName;
      }
    }
    return null;
  }


  /**
   * 注册私有Activity生命周期
   */
  private void registerActivityLifecycle() {
    registerActivityLifecycleCallbacks(new ActivityLifecycleMonitor());
  }
}
