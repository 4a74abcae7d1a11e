/*
 * Reads the SIM operator code from TelephonyManager, turning a missing service or a null answer
 * into an empty string so callers never get null.
 */
package tech.belnevex.core.weexsupport.device;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceInfo {
    // MCC+MNC of the SIM's operator, "" without a SIM.
    public static String getOperatorNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperator();
        return op == null ? "" : op;
    }
}
