/*
 * Tests how the application reacts to the activity lifecycle: foreground and background events on
 * YUEventBus, tracked events written to eventtrack.log, notification cleanup and the push switch
 * for the chat screen. Listeners record each callback in answers as "fg" or "bg" followed by code,
 * message and data. Tracked events are written off the main thread, so awaitEvents polls the log
 * file before lines are parsed by find. Every test first clears activities that earlier tests left
 * registered with Platform.
 */
package fox.app.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import cn.udesk.activity.UdeskChatActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fox.core.Platform;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;
import fox.core.push.notification.LocalNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleMonitorTest {
  private final Context app = RuntimeEnvironment.getApplication();
  /**
   * Callbacks append in arrival order; the assertions compare the whole list as a string.
   */
  private final List<String> answers = new ArrayList<>();

  @Before
  public void forgetActivitiesOfEarlierTests() {
    // Robolectric keeps static state between tests, whose activities were never destroyed.
    Activity stale;
    // Unregisters the top record until none is left, so the first activity a test builds counts as
    // the app coming to the foreground.
    while ((stale = Platform.getInstance().getTopRecordActivity()) != null) {
      Platform.getInstance().unRegisterActivity(stale);
    }
  }

  private void listen() {
    // The listener keys "test-fg" and "test-bg" are reused by every test that calls listen.
    YUEventBus.getInstance().addListener(YUEventType.FOREG_ROUND, "test-fg",
        (code, msg, data) -> answers.add("fg " + code + "," + msg + "," + data));
    YUEventBus.getInstance().addListener(YUEventType.BACK_GROUND, "test-bg",
        (code, msg, data) -> answers.add("bg " + code + "," + msg + "," + data));
  }

  /** Waits for the tracked events, which are written off the main thread: "<flag> <json>" lines. */
  private List<String> awaitEvents(int count) throws Exception {
    // Polls up to 500 times 10 ms, about 5 seconds, until the file holds at least count lines,
    // then waits 200 ms more so any extra line shows up and exact-size checks can catch it.
    File file = new File(app.getFilesDir(), "eventtrack.log");
    for (int i = 0; i < 500 && (!file.exists() || Files.readAllLines(file.toPath()).size() < count);
        i++) {
      Thread.sleep(10);
    }
    Thread.sleep(200);
    // A file that never appeared yields an empty list, which fails the size checks.
    return file.exists() ? Files.readAllLines(file.toPath()) : new ArrayList<>();
  }

  private static JsonObject find(List<String> lines, String eventId) {
    for (String line : lines) {
      // Each line is a flag, a space and JSON, so the JSON starts after the first space.
      JsonObject event = JsonParser.parseString(line.substring(line.indexOf(' ') + 1))
          .getAsJsonObject();
      if (event.get("eventId").getAsString().equals(eventId)) {
        // The first line with the requested eventId must carry the flag "true".
        assertTrue(line.startsWith("true "));
        return event.getAsJsonObject("properties");
      }
    }
    throw new AssertionError(eventId + " not tracked in " + lines);
  }

  @Test
  public void startAndStopTrackForegroundAndBackground() throws Exception {
    listen();
    ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
    // setup runs create, start and resume, which produces exactly one foreground callback with
    // code 0, message OK and empty data.
    assertEquals("[fg 0,OK,]", answers.toString());

    screen.pause().stop();
    assertEquals("[fg 0,OK,, bg 0,OK,]", answers.toString());
    // Startup, before-switch and after-switch are expected, three lines in all.
    List<String> lines = awaitEvents(3);
    assertEquals(3, lines.size());
    for (String id : new String[] {"app-startup", "before-switch", "after-switch"}) {
      assertEquals("livingbusiness", find(lines, id).get("appId").getAsString());
    }
    JsonObject after = find(lines, "after-switch");
    long startTime = Long.parseLong(after.get("startTime").getAsString());
    long useTime = Long.parseLong(after.get("useTime").getAsString());
    assertTrue(startTime > 0 && useTime >= 0);
    // useTime is measured from startTime, so the two together cannot pass the current clock.
    assertTrue(startTime + useTime <= System.currentTimeMillis());
  }

  @Test
  public void rotationIsNeitherBackgroundNorForeground() throws Exception {
    listen();
    ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
    Configuration landscape = new Configuration(app.getResources().getConfiguration());
    landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
    // A configuration change must not count as leaving the app: still one foreground callback and
    // two tracked lines.
    screen.configurationChange(landscape);
    assertEquals("[fg 0,OK,]", answers.toString());
    assertEquals(2, awaitEvents(2).size());
  }

  @Test
  public void onlyTheLastActivityGoesToBackgroundAndCancelsNotifications() throws Exception {
    listen();
    NotificationManager nm = app.getSystemService(NotificationManager.class);
    nm.notify(1, new Notification.Builder(app, LocalNotificationManager.CHANNEL_ID)
        .setSmallIcon(android.R.drawable.stat_notify_chat).build());
    ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
    ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();

    // Destroying one of two started activities is not leaving the app, so no background event
    // fires and the notification stays.
    first.pause().stop().destroy();
    assertEquals("[fg 0,OK,]", answers.toString());
    assertEquals(1, shadowOf(nm).size());

    second.pause().stop();
    // Stopping the last visible activity sends the app to the background, yet notifications are
    // only cancelled when it is destroyed.
    assertEquals("[fg 0,OK,, bg 0,OK,]", answers.toString());
    assertEquals(1, shadowOf(nm).size());
    second.destroy();
    assertEquals(0, shadowOf(nm).size());
  }

  @Test
  public void chatScreenTurnsPushOffAndOnlyBackOnWithARegisterId() {
    // The chat screen keeps its push switch in the "udesk_sdk" preferences under "push_status".
    SharedPreferences udesk = app.getSharedPreferences("udesk_sdk", Context.MODE_PRIVATE);
    ActivityController<UdeskChatActivity> chat =
        Robolectric.buildActivity(UdeskChatActivity.class).setup();
    // Opening the chat turns push off; leaving without a stored register_id keeps it off.
    assertEquals("off", udesk.getString("push_status", null));
    chat.pause().stop();
    assertEquals("off", udesk.getString("push_status", null));

    udesk.edit().putString("register_id", "reg-1").commit();
    // With a register_id stored, leaving the chat turns push back on and keeps the id.
    chat.restart().resume().pause().stop();
    assertEquals("on", udesk.getString("push_status", null));
    assertEquals("reg-1", udesk.getString("register_id", null));

    // Back to the chat from a screen above it that is finished but not yet destroyed.
    chat.restart().resume();
    ActivityController<Activity> above = Robolectric.buildActivity(Activity.class).setup();
    chat.pause().stop();
    assertEquals("on", udesk.getString("push_status", null));
    // Only the screen above is paused, like a finished activity still waiting to be destroyed;
    // resuming the chat under it must turn push off again.
    above.pause();
    chat.restart().resume();
    assertEquals("off", udesk.getString("push_status", null));
    above.stop().destroy();
  }
}
