/*
 * Receives a recognised ID card and the path of its saved JPEG, or "" when it was not saved.
 */
package cn.lansatec.libproject.callback;

import cn.lansatec.sdk.entity.ocr.IdCardInfo;

public interface IDCardOcrResultCallback {
    void onIDCardOcrDetFinished(IdCardInfo idCardInfo, String filePath);
}
