/*
 * Holds the settings for one card OCR run as a chainable builder, where each setter stores its
 * value unchecked and returns this. The four result callbacks are transient, so they stay with
 * this instance and are null in any deserialized copy. startActivty gates the run on the online
 * flag. When the flag is on, the config goes to Builder.startOcrActivity; when it is off, the
 * capture callback gets error -706 and nothing is opened.
 */
package cn.lansatec.libproject.config;

import android.content.Context;

import cn.lansatec.libproject.Builder;
import cn.lansatec.libproject.callback.BankOcrResultCallback;
import cn.lansatec.libproject.callback.CardCaptureCallback;
import cn.lansatec.libproject.callback.IDCardOcrResultCallback;
import cn.lansatec.libproject.callback.MacaoIdCardOcrResultCallback;

import java.io.Serializable;

public class CwOcrConfig implements Serializable {

    /**
     * 识别模型 key
     */
    private String licence = "";

    /**
     * 卡片类型
     */
    private int cardType = 0;

    /**
     * 识别置信度阀值，默认值为0.7
     */
    private float captureScorce = 0.7f;

    /**
     * 识别后的图像保存路径
     */
    private String saveRecogImage = "";

    /**
     * 中间过程产生的图像保存路径
     */
    private String saveDebugImage = "";

    /**
     * 是否在线识别，默认是
     */
    private boolean isOnlineRecog = true;

    /**
     * 是否旋转
     */
    private boolean isAutoRotate = false;

    public String getLicence() {
        return licence;
    }

    public CwOcrConfig licence(String licence) {
        this.licence = licence;
        return this;
    }

    public int getCardType() {
        return cardType;
    }

    public CwOcrConfig cardType(int cardType) {
        this.cardType = cardType;
        return this;
    }

    public float getCaptureScorce() {
        return captureScorce;
    }

    /**
     * Stored as given, with no range check against the 0.7 default or any other bound.
     */
    public CwOcrConfig captureScorce(float captureScorce) {
        this.captureScorce = captureScorce;
        return this;
    }

    public String getSaveRecogImage() {
        return saveRecogImage;
    }

    public CwOcrConfig saveRecogImage(String saveRecogImage) {
        this.saveRecogImage = saveRecogImage;
        return this;
    }

    public String getSaveDebugImage() {
        return saveDebugImage;
    }

    public CwOcrConfig saveDebugImage(String saveDebugImage) {
        this.saveDebugImage = saveDebugImage;
        return this;
    }

    public boolean isOnlineRecog() {
        return isOnlineRecog;
    }

    /**
     * Setting this to false makes every later startActivty call end in the -706 error instead of
     * opening the recognizer.
     */
    public CwOcrConfig onlineRecog(boolean onlineRecog) {
        isOnlineRecog = onlineRecog;
        return this;
    }

    public boolean isAutoRotate() {
        return isAutoRotate;
    }

    public CwOcrConfig autoRotate(boolean autoRotate) {
        isAutoRotate = autoRotate;
        return this;
    }

    /**
     * Transient, so a copy made through serialization comes back without any of these callbacks.
     */
    private transient CardCaptureCallback cardCaptureCallback;

    private transient BankOcrResultCallback bankOcrResultCallback;

    private transient IDCardOcrResultCallback idCardOcrResultCallback;

    private transient MacaoIdCardOcrResultCallback macaoIdCardOcrResultCallback;


    public CardCaptureCallback getCardCaptureCallback() {
        return cardCaptureCallback;
    }

    public CwOcrConfig cardCaptureCallback(CardCaptureCallback cardCaptureCallback) {
        this.cardCaptureCallback = cardCaptureCallback;
        return this;
    }

    public BankOcrResultCallback getBankOcrResultCallback() {
        return bankOcrResultCallback;
    }

    public CwOcrConfig bankOcrResultCallback(BankOcrResultCallback bankOcrResultCallback) {
        this.bankOcrResultCallback = bankOcrResultCallback;
        return this;
    }

    public IDCardOcrResultCallback getIdCardOcrResultCallback() {
        return idCardOcrResultCallback;
    }

    public CwOcrConfig idCardOcrResultCallback(IDCardOcrResultCallback idCardOcrResultCallback) {
        this.idCardOcrResultCallback = idCardOcrResultCallback;
        return this;
    }

    public MacaoIdCardOcrResultCallback getMacaoIdCardOcrResultCallback() {
        return macaoIdCardOcrResultCallback;
    }

    public CwOcrConfig macaoIdCardOcrResultCallback(MacaoIdCardOcrResultCallback macaoIdCardOcrResultCallback) {
        this.macaoIdCardOcrResultCallback = macaoIdCardOcrResultCallback;
        return this;
    }

    /**
     * The online check runs before anything else, so an offline config never reaches Builder, and
     * the Context goes unused on that path.
     */
    public void startActivty(Context context) {
        if (!isOnlineRecog) {// 非在线识别时直接回调错误码
            doErrorCallback(-706);
            return;
        }
        Builder.startOcrActivity(context, this);
    }

    /**
     * Only cardCaptureCallback hears the error. If it is unset the call returns silently, and the
     * bank, ID card and Macao ID callbacks are not told.
     */
    private void doErrorCallback(int errorCode) {
        if (cardCaptureCallback != null) {
            cardCaptureCallback.onCaptureFail(errorCode);
        }
    }

    @Override
    public String toString() {
        // Leaves out isAutoRotate and all callbacks.
        return "CwOcrConfig{" +
                "licence='" + licence + '\'' +
                ", cardType=" + cardType +
                ", captureScorce=" + captureScorce +
                ", saveRecogImage='" + saveRecogImage + '\'' +
                ", saveDebugImage='" + saveDebugImage + '\'' +
                ", isOnlineRecog=" + isOnlineRecog +
                '}';
    }


}
