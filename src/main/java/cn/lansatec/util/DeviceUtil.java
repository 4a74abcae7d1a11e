/*
 * Returns the platform's Build.MODEL string unchanged.
 */
package cn.lansatec.util;

import android.os.Build;

/**
 * Device information.
 */
public class DeviceUtil {

    /** The device's model name, e.g. "ATH-AL00". */
    public static String getSystemModel() {
        return Build.MODEL;
    }
}
