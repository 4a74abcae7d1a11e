/*
 * Receives a recognised bank card and the path of its saved JPEG, or "" when it was not saved.
 */
package cn.lansatec.libproject.callback;

import cn.lansatec.sdk.entity.ocr.BankCardInfo;

public interface BankOcrResultCallback {
    void onBankOcrDetFinished(BankCardInfo bankCardInfo, String filePath);
}
