/*
 * A single shared instance reached through getInstance. clear can be called at any time because it
 * changes nothing.
 */
package com.device.nativeui.util;

/**
 * Keeps the native-UI dialog state of the screens.
 */
public class DialogUtil {
  private static final DialogUtil INSTANCE = new DialogUtil();

  public static DialogUtil getInstance() {
    return INSTANCE;
  }

  /** Drops the dialog state; no native-UI dialog is shown through this app, so none is held. */
  public void clear() {
  }
}
