// Stand-in for the vendor face-detect SDK's result callback.
package cn.lansatec.sdk.callback;

import cn.lansatec.sdk.entity.live.FaceDetectFrame;
import cn.lansatec.sdk.entity.live.FaceInfo;

public interface CwFaceDetectCallback {
    void onFaceDetect(int errorCode, int status, int number, FaceInfo[] faces, FaceDetectFrame frame);
}
