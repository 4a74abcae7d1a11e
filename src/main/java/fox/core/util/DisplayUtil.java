/*
 * Reads the pixel width and height from the system display metrics, with no context needed.
 */
package fox.core.util;

import android.content.res.Resources;

public class DisplayUtil {

  public static int getScreenWidth() {
    return Resources.getSystem().getDisplayMetrics().widthPixels;
  }

  public static int getScreenHeight() {
    return Resources.getSystem().getDisplayMetrics().heightPixels;
  }
}
