// Stand-in for the vendor's native card-recognition (OCR) SDK: no algorithm, and cwInit refuses every licence.
package cn.lansatec.sdk.sdk.ocr;

import android.content.Context;

import cn.lansatec.sdk.entity.ocr.BankCardInfo;
import cn.lansatec.sdk.entity.ocr.CardInfo;
import cn.lansatec.sdk.entity.ocr.IdCardInfo;

public class CardOcrSdk {

    /** What the SDK reports once it has captured or recognised a card in the pushed frames. */
    public interface ResultCallback {
        void onCardCapture(CardInfo info);

        void onIdCardRecog(IdCardInfo info);

        void onBankCardRecog(BankCardInfo info);
    }

    /**
     * Returns 0 when the SDK is ready, else an error code. There is no licence key for this
     * stand-in, so it always answers -701 (licence refused).
     */
    public int cwInit(Context context, String licence) {
        return -701;
    }

    /** cardType 0/1 = ID card portrait/emblem side, 2 = bank card. */
    public void cwSetParams(int cardType, float captureScore, String debugImagePath) {
    }

    public void cwSetResultCallback(ResultCallback callback) {
    }

    public void cwPushFrame(byte[] yuv, int width, int height, int format, int angle, int mirror) {
    }

    public void cwRelease() {
    }
}
