/*
 * Replaces the live web folder with a pending update folder. It runs only when the update folder
 * exists and is not empty: the live folder is deleted recursively, then the update folder is
 * renamed onto its path. BaseInfo.initPath must have run first.
 */
package com.yusys.upgrade.web;

import fox.core.resource.utils.BaseInfo;
import fox.core.util.LogHelper;

import java.io.File;

/**
 * Puts a downloaded version of the web resources in place of the one in use.
 */
public class WebResourceUpgradeManager {

  public static void useNewVersionIfNeed() {
    File update = BaseInfo.webUpdatePath;
    // list returns null when the folder is missing or is not a directory, so that case counts as
    // no pending update.
    String[] names = update == null ? null : update.list();
    if (names == null || names.length == 0) {
      return;
    }
    delete(BaseInfo.webPath);
    if (!update.renameTo(BaseInfo.webPath)) {
      LogHelper.err(WebResourceUpgradeManager.class, "cannot move " + update + " into place");
    }
  }

  /**
   * Works depth first, deleting children before their parent, because File.delete fails on a
   * non-empty directory.
   */
  private static void delete(File file) {
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        delete(child);
      }
    }
    file.delete();
  }
}
