// Stand-in for the vendor's native face-detect SDK: no algorithm, and cwInit refuses every licence.
package cn.lansatec.sdk.sdk.live;

import android.content.Context;

import cn.lansatec.sdk.callback.CwFaceDetectCallback;
import cn.lansatec.sdk.callback.CwNativeErrorCallback;
import cn.lansatec.sdk.entity.live.FaceDetectFrame;

public class FaceDetectSdk {

    public void cwSetResultCallback(CwFaceDetectCallback callback) {
    }

    public void cwSetErrorCallback(CwNativeErrorCallback callback) {
    }

    /** There is no licence key for this stand-in, so initialisation always fails. */
    public boolean cwInit(Context context, String licence) {
        return false;
    }

    public void cwSetPushFrame(boolean push) {
    }

    public void cwSetParams(String key, float value) {
    }

    public void cwPushFrame(FaceDetectFrame frame) {
    }

    public void cwRelease() {
    }
}
