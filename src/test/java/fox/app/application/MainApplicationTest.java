/*
 * Checks what MainApplication sets up depending on the process it runs in. In the main process it
 * creates the local notification channel, registers itself on the default EventBus and runs push
 * init once, after which the launcher opens the entry stage. A PUSH_MESSAGE event on that bus runs
 * push init again. In a process with another name only the WebView data directory suffix is set.
 * Push init is counted from log lines.
 */
package fox.app.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;

import de.greenrobot.event.EventBus;

import fox.core.Platform;
import fox.core.event.YUEventType;
import fox.core.push.notification.LocalNotificationManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import tech.belnevex.core.ContextPool;
import tech.belnevex.core.DefaultActivity;
import tech.belnevex.core.EngineStageTest;
import tech.belnevex.core.WeexActivity;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
  private final Application app = RuntimeEnvironment.getApplication();

  private static long pushInits() {
    // Counts only lines tagged JpushApplication that start with "push init", so other push log
    // lines do not change the total.
    return ShadowLog.getLogsForTag("JpushApplication").stream()
        .filter(item -> item.msg.startsWith("push init")).count();
  }

  @Test
  public void mainProcessInitThenDefaultActivityShowsAndOpensTheEntryStage() throws Exception {
    assertTrue(app instanceof MainApplication);
    assertNotNull(app.getSystemService(NotificationManager.class)
        .getNotificationChannel(LocalNotificationManager.CHANNEL_ID));
    assertTrue(EventBus.getDefault().isRegistered(app));
    // Exactly one init means onCreate in the main process ran push setup once.
    assertEquals(1, pushInits());

    DefaultActivity screen = Robolectric.buildActivity(DefaultActivity.class).setup().get();
    assertFalse(screen.isFinishing());
    assertSame(screen, Platform.getInstance().getTopRecordActivity());
    // The launcher window draws a plain white ColorDrawable behind its content.
    assertEquals(Color.WHITE,
        ((ColorDrawable) screen.getWindow().getDecorView().getBackground()).getColor());

    // The launcher's startup opens the entry stage that the central config names.
    Intent entry = EngineStageTest.awaitScreen();
    assertEquals(WeexActivity.class.getName(), entry.getComponent().getClassName());
    WeexActivity first = Robolectric.buildActivity(WeexActivity.class, entry).setup().get();
    // The entry stage is resolved to a stage file under madp/stages in the local repo.
    assertTrue(ContextPool.sharedPool().get(first).getPath().endsWith("/madp/stages/main.vue"));
  }

  @Test
  public void pushMessageReRunsPushInit() {
    // A post that is not the PUSH_MESSAGE event name leaves the count unchanged.
    EventBus.getDefault().post("other");
    assertEquals(1, pushInits());
    EventBus.getDefault().post(YUEventType.PUSH_MESSAGE.getEventName());
    // At least two, since other work may also log a push init.
    assertTrue(pushInits() >= 2);
  }

  @Test
  public void otherProcessOnlyGetsItsWebViewDirectory() throws Exception {
    ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
    info.pid = Process.myPid();
    info.processName = "com.example.livingbusiness:remote";
    // Reports the current pid under a remote process name, so a fresh MainApplication takes its
    // other-process path.
    shadowOf(app.getSystemService(ActivityManager.class))
        .setProcesses(Collections.singletonList(info));
    MainApplication other = new MainApplication();
    other.attachBaseContext(app.getBaseContext());
    other.onCreate();
    // The WebView data directory suffix is the full process name, which keeps its data apart from
    // the main process.
    assertEquals(info.processName, ReflectionHelpers.callStaticMethod(
        Class.forName("android.webkit.WebViewFactory"), "getDataDirectorySuffix"));
    assertFalse(EventBus.getDefault().isRegistered(other));
  }
}
