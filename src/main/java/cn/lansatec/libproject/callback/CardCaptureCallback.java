/*
 * The three outcomes OcrActivity reports before closing: a captured card, an init failure code, or
 * a cancel.
 */
package cn.lansatec.libproject.callback;

import cn.lansatec.sdk.entity.ocr.CardInfo;

/**
 * Outcome of the card camera screen.
 */
public interface CardCaptureCallback {
    /** A card was captured; filePath is where its JPEG was saved ("" when not saved). */
    void onCardCaptureCallback(CardInfo cardInfo, String filePath);

    /** -701 licence refused, -705 OCR not supported, -706 offline OCR not supported. */
    void onCaptureFail(int errorCode);

    /**
     * Called only for a back press, including the on-screen back button.
     */
    void onCaptureCancel();
}
