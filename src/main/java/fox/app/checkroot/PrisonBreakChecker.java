/*
 * Looks for a file named su in a fixed list of folders and reports root at the first match. Only
 * these folders are checked.
 */
package fox.app.checkroot;

import java.io.File;

/**
 * Tells whether the device is rooted, by looking for an {@code su} binary where rooting tools put
 * it.
 */
public class PrisonBreakChecker {
  private static final String[] SU_DIRS = {"/system/bin/", "/system/xbin/", "/sbin/",
      "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/",
      "/data/local/", "/su/bin/"};

  public static boolean isRoot() {
    for (String dir : SU_DIRS) {
      // Each folder ends in a slash, so joining gives paths such as /system/bin/su.
      if (new File(dir + "su").exists()) {
        return true;
      }
    }
    return false;
  }
}
