/*
 * Filled by CwBaseLiveFragment.doCallback: success carries a LiveInfo, and failure carries a code
 * such as a time-out or an init failure.
 */
package cn.lansatec.libproject.callback;

import cn.lansatec.libproject.entity.LiveInfo;

/**
 * Result of a liveness session.
 */
public interface FrontDetectCallback {
    void onLivenessSuccess(LiveInfo info);

    void onLivenessFail(int errorCode);

    /**
     * 711 on the start screen, 712 on the capture screen.
     */
    void onLivenessCancel(int resultCode);
}
