/*
 * Encodes face params as standard Base64 on a single line, since NO_WRAP leaves out line breaks.
 */
package cn.lansatec.libproject.enc;

import android.util.Base64;

public class Base64Enc implements IEnc {
    @Override
    public String enc(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
