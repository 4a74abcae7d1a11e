/*
 * Creates the channel with id CHANNEL_ID at default importance, and posting code must use the same
 * id. Channels exist only from Android O onward, so older versions skip this.
 */
package fox.core.push.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Sets up the channel that the app's local notifications are posted on.
 */
public class LocalNotificationManager {
  public static final String CHANNEL_ID = "local_notification";
  private static final LocalNotificationManager INSTANCE = new LocalNotificationManager();

  public static LocalNotificationManager getInstance() {
    return INSTANCE;
  }

  public void createNotificationChannel(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager manager =
          (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      // Creating a channel that already exists keeps the user's settings for it, so this can run
      // on every start.
      manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
          "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
    }
  }
}
