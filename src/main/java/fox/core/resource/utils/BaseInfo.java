/*
 * initPath sets two static paths under the app's internal files folder and creates only the live
 * one. Both paths stay null until it runs, and web_update is left for a download to produce.
 */
package fox.core.resource.utils;

import fox.core.Platform;

import java.io.File;

/**
 * Paths of the app's web resources: the version in use and a downloaded one waiting to replace it.
 */
public class BaseInfo {
  public static File webPath;
  public static File webUpdatePath;

  public static void initPath() {
    File files = Platform.getInstance().getApplicationContext().getFilesDir();
    webPath = new File(files, "web");
    webUpdatePath = new File(files, "web_update");
    webPath.mkdirs();
  }
}
