/*
 * Bridges a card-recognition SDK to Weex JavaScript. A page first calls setLicence to store the
 * licence and the image-save setting, then calls ocrOpenCamera for an ID card side or
 * ocrBankCardOpenCamera for a bank card. Each opener keeps the page's JSCallback in a field,
 * requests camera and storage permission, and on approval builds a fresh CwOcrConfig from the
 * module's shared cwOcrConfig to launch the SDK's scanning activity. The SDK answers through four
 * callback objects held in fields. These close the scanning activity, shrink the cropped image
 * through zoomToSize and compressImage, Base64-encode it and send a JSON string back through the
 * stored callback.
 */
package tech.belnevex.core.weexsupport.module;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import cn.lansatec.libproject.Builder;
import cn.lansatec.libproject.OcrActivity;
import cn.lansatec.libproject.callback.BankOcrResultCallback;
import cn.lansatec.libproject.callback.CardCaptureCallback;
import cn.lansatec.libproject.callback.IDCardOcrResultCallback;
import cn.lansatec.libproject.config.CwOcrConfig;
import cn.lansatec.sdk.entity.ocr.BankCardInfo;
import cn.lansatec.sdk.entity.ocr.CardInfo;
import cn.lansatec.sdk.entity.ocr.IdCardInfo;
import cn.lansatec.util.TimeUtil;
import cn.lansatec.util.Util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import tech.belnevex.core.AppManagerDelegate;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import tech.belnevex.core.utils.MADPLogger;

public class WXLansaTecOCRModule extends WXModule {

    private static final String TAG = "WXLansaTecOCRModule";
    /**
     * Set by ocrOpenCamera and read later by the permission dialogs and both ID card callbacks. A
     * second call replaces it, so only the latest page callback receives answers.
     */
    private JSCallback jsIDCallback;//身份证识别结果回调
    /**
     * Set by ocrBankCardOpenCamera and read by its permission dialogs and both bank card
     * callbacks. The latest caller wins, as with the ID card callback.
     */
    private JSCallback jsBankCallback;//银行卡识别结果回调
    /**
     * Template for every scan. setLicence writes the save path into it and hands it to Builder,
     * and each scan copies its options into a new config. Its onlineRecog flag also decides
     * whether the two capture callbacks report anything or return early.
     */
    public CwOcrConfig cwOcrConfig = new CwOcrConfig();//ocr配置
    /**
     * Defaults to true, so images are kept unless setLicence receives a value other than "true".
     * An empty value keeps whatever setting was there before.
     */
    private boolean isImgSave = true;//是否保存识别的图片

    /**
     * Both ID card fields are written only by idCardOcrResultCallback, on whatever thread the SDK
     * uses. They are volatile so a reader on another thread sees the latest object.
     */
    private volatile IdCardInfo idCardFrontInfo;//身份证人像相关
    private volatile IdCardInfo idCardBackInfo;//身份证国徽相关
    /**
     * Written only by bankCardCaptureCallback, and only when online recognition is on.
     */
    private CardInfo onLineBankCardInfo;//在线银行卡人像相关
    /**
     * Written by bankCardOcrResultCallback on each result, before the page is answered.
     */
    private BankCardInfo offLineBankCardInfo;//离线银行卡人像相关
    /**
     * Written by idCardCaptureCallback in online mode, chosen by card type: 0 goes here and any
     * other type goes to backCardInfo.
     */
    private volatile CardInfo frontCardInfo;//身份证人像相关
    private volatile CardInfo backCardInfo;//身份证国徽相关
    /**
     * Stays null until setLicence receives a non-empty value. Both openers return without any
     * callback while it is empty.
     */
    private String licence = null;
    /**
     * Derived in setLicence: the app's package file directory plus a fixed SaveImage subdirectory
     * when images are kept, otherwise empty.
     */
    private String saveRecogImagePath;

    /**
     * 设置licence
     * <p>
     * "isImgSave",accept Boolean format string data
     */
    @JSMethod
    public void setLicence(String licenceParam, String isImgSaveParam) {
        MADPLogger.d(TAG + ":setLicence:test Builder.licence accept:" + licenceParam);
        // An empty licence returns before any state changes, so the image setting, the save path
        // and the Builder config all keep their earlier values.
        if (TextUtils.isEmpty(licenceParam)) {
            MADPLogger.d("OCR setLicence: receive licence is empty");
            return;
        }
        licence = licenceParam;
        MADPLogger.d(TAG + ":setLicence:test Builder.licence:" + licence + " imgSave : " + isImgSaveParam);
        if (!TextUtils.isEmpty(isImgSaveParam)) {
            // Boolean.valueOf accepts "true" in any letter case after trimming, so " TRUE " gives
            // true while "yes" or "1" gives false.
            isImgSave = Boolean.valueOf(isImgSaveParam.trim());
        }
        // Builder receives the module's config here. All four SDK callbacks later read the save
        // path back through Builder.getCwOcrConfig() to choose between decoding the saved file and
        // the in-memory JPEG bytes.
        Builder.setCwOcrConfig(cwOcrConfig);
        if (isImgSave) {
            saveRecogImagePath = Util.getPackageFileBaseDir(mWXSDKInstance.getContext()) + File.separator + "Lansatec" + File.separator + "SaveImage";
        } else {
            // An empty path makes both scan starters pass an empty save path to the SDK. It also
            // makes the callbacks decode getJpgData() instead of a file.
            saveRecogImagePath = "";
        }
        cwOcrConfig.saveRecogImage(saveRecogImagePath);//离线识别图片保存路径
        MADPLogger.d(TAG, "是否存取图片:" + isImgSave + ", saveRecogImagePath = " + saveRecogImagePath);
    }


    /**
     * 打开定制身份证识别页面
     */
    @JSMethod
    public void ocrOpenCamera(final String params, JSCallback jsIDCallback) {
        // Without a licence the call only logs and returns. The page callback is never invoked, so
        // the page gets no answer at all.
        if (TextUtils.isEmpty(licence)) {
            MADPLogger.d(WXLansaTecOCRModule.class.getSimpleName(), "调用ocr前请先设定云从科技颁发的licence,设定方法参考ocr module里的方法:setLicence(String licence)");
            return;
        }
        // Stored before the permission request, because the asynchronous listeners and SDK
        // callbacks read the field rather than this parameter.
        this.jsIDCallback = jsIDCallback;
        AndPermission.with(mWXSDKInstance.getContext())
                .requestCode(100).permission(Permission.CAMERA, Permission.STORAGE)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                        // An empty params string ends here without launching a scan and without
                        // calling back, even though permission was granted.
                        if (TextUtils.isEmpty(params)) {
                            return;
                        }
                        // Only the "flag" key is read. "back" selects card type 1, while "front",
                        // any other value or a missing key select type 0, so {"flag":"back"} scans
                        // the emblem side.
                        JSONObject jsonObject = JSON.parseObject(params);
                        String flag = jsonObject.getString("flag");
                        if ("front".equals(flag)) {
                            startIdCardOcr(0);
                        } else if ("back".equals(flag)) {
                            startIdCardOcr(1);
                        } else {
                            startIdCardOcr(0);
                        }

                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        // When the user has chosen never to be asked again, a non-cancelable
                        // dialog points them to the settings page. Either of its buttons then
                        // sends the page an empty string, the same answer as a plain denial.
                        if (AndPermission.hasAlwaysDeniedPermission(mWXSDKInstance.getContext(), deniedPermissions)) {
                            AlertDialog.newBuilder(mWXSDKInstance.getContext()).setCancelable(false).setTitle("权限申请失败").setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (WXLansaTecOCRModule.this.jsIDCallback != null) {
                                        MADPLogger.d("WXLansaTecOCRModule::ocrOpenCamera::click::权限过程中用户点击了拒绝");
                                        WXLansaTecOCRModule.this.jsIDCallback.invoke("");
                                    }
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (WXLansaTecOCRModule.this.jsIDCallback != null) {
                                        MADPLogger.d("WXLansaTecOCRModule::ocrOpenCamera::negative::权限过程中用户点击了拒绝");
                                        WXLansaTecOCRModule.this.jsIDCallback.invoke("");
                                    }
                                }
                            }).show();
                        } else {
                            // Plain denial: the empty string is the page's signal that permission
                            // was refused, distinct from the error object sent on cancel.
                            if (WXLansaTecOCRModule.this.jsIDCallback != null) {
                                MADPLogger.d("WXLansaTecOCRModule::ocrOpenCamera::权限过程中用户点击了拒绝");
                                WXLansaTecOCRModule.this.jsIDCallback.invoke("");
                            }
                        }
                    }

                })
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        // Only the cancel button is set here. It answers the page with an empty
                        // string and then cancels the pending permission request.
                        AndPermission.rationaleDialog(mWXSDKInstance.getContext(), rationale).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (WXLansaTecOCRModule.this.jsIDCallback != null) {
                                    MADPLogger.d("WXLansaTecOCRModule::ocrOpenCamera::权限过程中用户点击了拒绝");
                                    WXLansaTecOCRModule.this.jsIDCallback.invoke("");
                                }
                                // 用户拒绝申请权限。
                                rationale.cancel();
                            }
                        }).show();
                    }
                })
                .start();
    }


    /**
     * 打开定制身份证识别页面
     */
    private void startIdCardOcr(final int cardType) {
        // A new config is built for each scan, so cardType and the per-scan file name are not
        // written into the shared template. The save path joins the configured directory, a
        // separator, the side label and TimeUtil.getNowString(), with no separator between label
        // and timestamp. An empty directory stays empty.
        new CwOcrConfig().licence(licence)//云从科技颁发的licence
                .cardType(cardType) //离线识别, 身份证人像面：0 身份证国徽面:1
                .autoRotate(cwOcrConfig.isAutoRotate()) //是否开启自动旋转
                .onlineRecog(cwOcrConfig.isOnlineRecog()) //true:联网识别 false:离线识别
                .captureScorce(cwOcrConfig.getCaptureScorce())  //设置离线识别下的SDK截图推荐范围（满足该范围的图片才切图）
                .saveRecogImage(TextUtils.isEmpty(cwOcrConfig.getSaveRecogImage()) ? "" : cwOcrConfig.getSaveRecogImage() + File.separator + ((cardType == 0) ? "身份证人像面" : "身份证国徽面") + TimeUtil.getNowString()) //离线识别图片保存路径
                .saveDebugImage(cwOcrConfig.getSaveDebugImage())
                .cardCaptureCallback(idCardCaptureCallback)
                .idCardOcrResultCallback(idCardOcrResultCallback)
                .startActivty(mWXSDKInstance.getContext());
    }

    /**
     * 打开定制银行卡识别页面
     *
     * @param autoRotate 是否开启自动旋转，为空时使用默认配置
     */
    @JSMethod(uiThread = true)
    public void ocrBankCardOpenCamera(JSCallback jsBankCallback, final String autoRotate) {
        MADPLogger.d("WXLansaTecOCRModule::ocrBankCardOpenCamera: mAutoRatio >> " + autoRotate);
        // As in the ID card flow, an empty licence returns silently and the page callback is never
        // invoked.
        if (TextUtils.isEmpty(licence)) {

            MADPLogger.d(WXLansaTecOCRModule.class.getSimpleName(), "调用ocr前请先设定云从科技颁发的licence,设定方法参考ocr module里的方法:setLicence(String licence)");
            return;
        }
        // Stored before the request, because the listeners below read the field after the
        // permission result arrives.
        this.jsBankCallback = jsBankCallback;
        AndPermission.with(mWXSDKInstance.getContext())
                .requestCode(100).permission(Permission.CAMERA, Permission.STORAGE)
                .callback(new PermissionListener() {

                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                        // Unlike the ID card flow there is no params check, so approval always
                        // launches the scan and passes the raw autoRotate string through.
                        startBankCardOcr(autoRotate);

                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        // Same denial handling as ocrOpenCamera: a dialog when permission is
                        // permanently denied, otherwise an empty string straight away, both
                        // through jsBankCallback.
                        if (AndPermission.hasAlwaysDeniedPermission(mWXSDKInstance.getContext(), deniedPermissions)) {
                            AlertDialog.newBuilder(mWXSDKInstance.getContext()).setCancelable(false).setTitle("权限申请失败").setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (WXLansaTecOCRModule.this.jsBankCallback != null) {
                                        MADPLogger.d("WXLansaTecOCRModule::ocrBankCardOpenCamera::click::权限过程中用户点击了拒绝");
                                        WXLansaTecOCRModule.this.jsBankCallback.invoke("");
                                    }
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (WXLansaTecOCRModule.this.jsBankCallback != null) {
                                        MADPLogger.d("WXLansaTecOCRModule::ocrBankCardOpenCamera::negative::权限过程中用户点击了拒绝");
                                        WXLansaTecOCRModule.this.jsBankCallback.invoke("");
                                    }
                                }
                            }).show();
                        } else {
                            if (WXLansaTecOCRModule.this.jsBankCallback != null) {
                                MADPLogger.d("WXLansaTecOCRModule::ocrBankCardOpenCamera::权限过程中用户点击了拒绝");
                                WXLansaTecOCRModule.this.jsBankCallback.invoke("");
                            }
                        }

                    }
                })
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        // Cancelling the rationale answers with an empty string before the pending
                        // request is cancelled.
                        AndPermission.rationaleDialog(mWXSDKInstance.getContext(), rationale).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (WXLansaTecOCRModule.this.jsBankCallback != null) {
                                    MADPLogger.d("WXLansaTecOCRModule::ocrBankCardOpenCamera::权限过程中用户点击了拒绝");
                                    WXLansaTecOCRModule.this.jsBankCallback.invoke("");
                                }
                                // 用户拒绝申请权限。
                                rationale.cancel();
                            }
                        }).show();
                    }
                }) // rationale作用是：用户拒绝一次权限，再次申请时先征求用户同意，再打开授权对话框
                .start();
    }

    /**
     * 打开定制银行卡识别页面
     */
    private void startBankCardOcr(String autoRotate) {
        // For bank cards, onlineRecog, captureScorce, saveRecogImage, saveDebugImage and the
        // default autoRotate are copied from the module's cwOcrConfig, as for ID cards, so the
        // save path set in setLicence reaches bank card scans too.
        CwOcrConfig config = new CwOcrConfig();
        // Card type 2 selects bank card scanning. An empty autoRotate falls back to cwOcrConfig;
        // otherwise Boolean.parseBoolean on the trimmed text makes " TRUE " turn rotation on and
        // "1" turn it off. The save path joins label and timestamp directly.
        config.licence(licence)//云从科技颁发的licence
                .cardType(2) //离线识别 银行卡
                .onlineRecog(cwOcrConfig.isOnlineRecog()) //true:联网识别 false:离线识别
                .autoRotate(TextUtils.isEmpty(autoRotate) ? cwOcrConfig.isAutoRotate() : Boolean.parseBoolean(autoRotate.trim())) //是否开启自动旋转
                .captureScorce(cwOcrConfig.getCaptureScorce())  //设置离线识别下的SDK截图推荐范围（满足该范围的图片才切图）
                .saveRecogImage(TextUtils.isEmpty(cwOcrConfig.getSaveRecogImage()) ? "" : cwOcrConfig.getSaveRecogImage() + File.separator + "银行卡" + TimeUtil.getNowString()) //离线识别图片保存路径
                .saveDebugImage(cwOcrConfig.getSaveDebugImage())
                .cardCaptureCallback(bankCardCaptureCallback)
                .bankOcrResultCallback(bankCardOcrResultCallback)
                .startActivty(mWXSDKInstance.getContext());
    }

    /**
     * 身份证识别过程中回调
     */
    private CardCaptureCallback idCardCaptureCallback = new CardCaptureCallback() {
        @Override
        public void onCardCaptureCallback(CardInfo cardInfo, String fileString) {
            // The scanning activity is removed first, on every path, including the offline early
            // return just below.
            AppManagerDelegate.getInstance().removeActivity(OcrActivity.class);
            MADPLogger.d(TAG, "idCardCaptureCallback---onCardCaptureCallback--->path:" + fileString);
            // In offline mode this callback only closes the activity. It sends nothing to the page
            // and stores nothing.
            if (!cwOcrConfig.isOnlineRecog()) {
                return;
            }
            Bitmap idCardBitmap;
            // The choice reads Builder's config, not the per-scan config handed to the SDK. An
            // empty save path decodes getJpgData(), and any other path decodes the file at
            // fileString.
            if (TextUtils.isEmpty(Builder.getCwOcrConfig().getSaveRecogImage())) {
                //如果未设置保存路径（saveRecogImage("")），则通过此方式获得裁切图像JPG的原始数据
                idCardBitmap = BitmapFactory.decodeByteArray(cardInfo.getJpgData(), 0, cardInfo.getJpgData().length);
            } else {
                idCardBitmap = BitmapFactory.decodeFile(fileString);
            }
            String idCardBitmapBase64 = "";
            // A failed decode leaves base64 as an empty string, while the path is still sent to
            // the page.
            if (idCardBitmap != null) {
                byte[] idCardData = zoomToSize(idCardBitmap);
                idCardBitmapBase64 = Base64.encodeToString(idCardData, Base64.NO_WRAP);
            }
            MADPLogger.d(TAG, "idCardCaptureCallback---onCardCaptureCallback--->idCardBitmapBase64 length:" + idCardBitmapBase64.length());
            // The page receives only path and base64 here, with no recognised text fields.
            if (jsIDCallback != null) {
                //以下为H5支持调用形式
                JSONObject result = new JSONObject();
                result.put("path", fileString);
                result.put("base64", idCardBitmapBase64);
                jsIDCallback.invoke(result.toJSONString());
                MADPLogger.d(TAG, "idCardCaptureCallback---onCardCaptureCallback--->result keys:" + result.keySet());
            }

            // Type 0 is filed as the portrait side and every other type as the emblem side. The
            // card is stored even when no page callback is set.
            if (cardInfo.getCardType() == 0) { //如果是人像面
                frontCardInfo = cardInfo;
            } else {
                backCardInfo = cardInfo;
            }
        }

        @Override
        public void onCaptureFail(int errorNum) {
            // Failures are only logged and the page callback is never invoked, so the page is not
            // told. Codes other than the three listed fall through without a log line.
            AppManagerDelegate.getInstance().removeActivity(OcrActivity.class);
            switch (errorNum) {
                case -701:
                    MADPLogger.d(TAG, "idCardCaptureCallback---onCaptureFail--->SDK授权失败,请检查授权码");
                    break;
                case -705: //-705代表：SDK不支持OCR识别
                    MADPLogger.d(TAG, "idCardCaptureCallback---onCaptureFail--->SDK不支持OCR识别");
                    break;
                case -706: //-706代表：SDK不支持离线OCR识别
                    MADPLogger.d(TAG, "idCardCaptureCallback---onCaptureFail--->SDK不支持离线OCR识别");
                    break;
            }
        }

        @Override
        public void onCaptureCancel() {
            //用户点击取消按钮时的回调
            AppManagerDelegate.getInstance().removeActivity(OcrActivity.class);
            // A cancel sends a JSON object with errorCode "-1" and a message, so the page can tell
            // it apart from the empty string used for permission denial.
            if (jsIDCallback != null) {
                JSONObject result = new JSONObject();
                result.put("errorCode", "-1");
                result.put("errorMsg", "操作被取消");
                jsIDCallback.invoke(result.toJSONString());
            }
            MADPLogger.d(TAG, "idCardCaptureCallback---onCaptureCancel--->用户取消识别");
        }
    };

    /**
     * 身份证识别结果处理回调
     */
    private IDCardOcrResultCallback idCardOcrResultCallback = new IDCardOcrResultCallback() {
        @Override
        public void onIDCardOcrDetFinished(IdCardInfo idCardInfo, String fileString) {
            // Unlike the capture callback there is no online or offline check here, so every call
            // builds and sends a result.
            AppManagerDelegate.getInstance().removeActivity(OcrActivity.class);
            MADPLogger.d(TAG, "onIDCardOcrDetFinished--->path:" + fileString);
            Bitmap idCardBitmap;
            if (TextUtils.isEmpty(Builder.getCwOcrConfig().getSaveRecogImage())) {
                //如果未设置保存路径（saveRecogImage("")），则通过此方式获得裁切图像JPG的原始数据
                idCardBitmap = BitmapFactory.decodeByteArray(idCardInfo.getJpgData(), 0, idCardInfo.getJpgData().length);
            } else {
                idCardBitmap = BitmapFactory.decodeFile(fileString);
            }
            String idCardBitmapBase64 = "";
            if (idCardBitmap != null) {
                byte[] idCardData = zoomToSize(idCardBitmap);
                idCardBitmapBase64 = Base64.encodeToString(idCardData, Base64.NO_WRAP);
            }
            // Every result carries path and base64. The card side then adds its own fields before
            // the single invoke.
            JSONObject result = new JSONObject();
            result.put("path", fileString);
            result.put("base64", idCardBitmapBase64);
            MADPLogger.d(TAG, "onIDCardOcrDetFinished--->idCardBitmapBase64 length:" + idCardBitmapBase64.length());
            //以下为H5支持调用形式
            if (idCardInfo.getCardType() == 0) {//如果是人像面
                idCardFrontInfo = idCardInfo;
                if (jsIDCallback != null) {
                    result.put("name", idCardFrontInfo.getName());
                    result.put("gender", idCardFrontInfo.getGender());
                    result.put("nation", idCardFrontInfo.getRace());
                    result.put("birth", idCardFrontInfo.getBirth());
                    result.put("address", idCardFrontInfo.getAddress());
                    result.put("idNumber", idCardFrontInfo.getId());
                    jsIDCallback.invoke(result.toJSONString());
                    MADPLogger.d(TAG, "onIDCardOcrDetFinished--->result keys:" + result.keySet());
                }
            } else {
                idCardBackInfo = idCardInfo;
                if (jsIDCallback != null) {
                    result.put("authority", idCardBackInfo.getAuthority());
                    result.put("validdate1", idCardBackInfo.getValiddate1());
                    result.put("validdate2", idCardBackInfo.getValiddate2());
                    // toString on a fastjson JSONObject also gives JSON text, so both sides send
                    // the same format.
                    jsIDCallback.invoke(result.toString());
                    MADPLogger.d(TAG, "onIDCardOcrDetFinished--->result keys:" + result.keySet());
                }
            }
        }
    };

    /**
     * 银行卡识别过程中回调
     */
    private final CardCaptureCallback bankCardCaptureCallback = new CardCaptureCallback() {
        @Override
        public void onCardCaptureCallback(CardInfo cardInfo, String fileString) {
            // Closes the scanning activity before the online check, as the ID card capture does.
            AppManagerDelegate.getInstance().removeActivity(OcrActivity.class);
            MADPLogger.d(TAG, "bankCardCaptureCallback---onCardCaptureCallback--->path:" + fileString);
            // Offline bank scans return here without storing the card or answering the page.
            if (!cwOcrConfig.isOnlineRecog()) {
                return;
            }
            // Stored before decoding, and only in online mode.
            onLineBankCardInfo = cardInfo;
            Bitmap bankCardBitmap;
            if (TextUtils.isEmpty(Builder.getCwOcrConfig().getSaveRecogImage())) {
                //如果未设置保存路径（saveRecogImage("")），则通过此方式获得裁切图像JPG的原始数据
                bankCardBitmap = BitmapFactory.decodeByteArray(cardInfo.getJpgData(), 0, cardInfo.getJpgData().length);
            } else {
                bankCardBitmap = BitmapFactory.decodeFile(fileString);
            }
            String bankCardBitmapBase64 = "";
            if (bankCardBitmap != null) {
                byte[] bankCardData = zoomToSize(bankCardBitmap);
                bankCardBitmapBase64 = Base64.encodeToString(bankCardData, Base64.NO_WRAP);
            }
            MADPLogger.d(TAG, "bankCardCaptureCallback--->onCardCaptureCallback--->bankCardBitmapBase64 length:" + bankCardBitmapBase64.length());
            // Only path and base64 are sent, with no card number or bank details.
            if (jsBankCallback != null) {
                //以下为H5支持调用形式
                JSONObject result = new JSONObject();
                result.put("path", fileString);
                result.put("base64", bankCardBitmapBase64);
                jsBankCallback.invoke(result.toJSONString());
                MADPLogger.d(TAG, "bankCardCaptureCallback---onCardCaptureCallback--->result keys:" + result.keySet());
            }
        }

        @Override
        public void onCaptureFail(int errorNum) {
            // Logged only, with no answer to the page, as for ID cards.
            AppManagerDelegate.getInstance().removeActivity(OcrActivity.class);
            switch (errorNum) {
                case -701:
                    MADPLogger.d(TAG, "bankCardCaptureCallback---onCaptureFail--->SDK授权失败,请检查授权码");
                    break;
                case -705: //-705代表：SDK不支持OCR识别
                    MADPLogger.d(TAG, "bankCardCaptureCallback---onCaptureFail--->SDK不支持OCR识别");
                    break;
                case -706: //-706代表：SDK不支持离线OCR识别
                    MADPLogger.d(TAG, "bankCardCaptureCallback---onCaptureFail--->SDK不支持离线OCR识别");
                    break;
            }
        }

        @Override
        public void onCaptureCancel() {
            //用户点击取消按钮时的回调
            AppManagerDelegate.getInstance().removeActivity(OcrActivity.class);
            // Cancel sends the same errorCode "-1" object as the ID card flow.
            if (jsBankCallback != null) {
                JSONObject result = new JSONObject();
                result.put("errorCode", "-1");
                result.put("errorMsg", "操作被取消");
                jsBankCallback.invoke(result.toJSONString());
            }
            MADPLogger.d(TAG, "bankCardCaptureCallback---onCaptureCancel--->用户取消识别");
        }
    };

    /**
     * 银行卡识别结果处理回调
     */
    private final BankOcrResultCallback bankCardOcrResultCallback = new BankOcrResultCallback() {
        @Override
        public void onBankOcrDetFinished(BankCardInfo bankCardInfo, String fileString) {
            AppManagerDelegate.getInstance().removeActivity(OcrActivity.class);
            MADPLogger.d(TAG, "onBankOcrDetFinished--->path:" + fileString);
            // Stored before decoding and read back below for the card number, bank name, card name
            // and card type.
            offLineBankCardInfo = bankCardInfo;
            Bitmap bankCardBitmap;
            if (TextUtils.isEmpty(Builder.getCwOcrConfig().getSaveRecogImage())) {
                //如果未设置保存路径（saveRecogImage("")），则通过此方式获得裁切图像JPG的原始数据
                bankCardBitmap = BitmapFactory.decodeByteArray(bankCardInfo.getJpgData(), 0, bankCardInfo.getJpgData().length);
            } else {
                bankCardBitmap = BitmapFactory.decodeFile(fileString);
            }
            String bankCardBitmapBase64 = "";
            if (bankCardBitmap != null) {
                byte[] bankCardData = zoomToSize(bankCardBitmap);
                bankCardBitmapBase64 = Base64.encodeToString(bankCardData, Base64.NO_WRAP);
            }
            MADPLogger.d(TAG, "onBankOcrDetFinished--->bankCardBitmapBase64 length:" + bankCardBitmapBase64.length());
            if (jsBankCallback != null) {
                //以下为H5支持调用形式
                //卡号、卡名、所属银行、卡类型等相关信息
                JSONObject result = new JSONObject();
                result.put("path", fileString);
                result.put("base64", bankCardBitmapBase64);
                result.put("cardNum", offLineBankCardInfo.getCardNumber());
                result.put("bankName", offLineBankCardInfo.getBankName());
                result.put("cardName", offLineBankCardInfo.getCardName());
                result.put("cardType", offLineBankCardInfo.getCardType());
                jsBankCallback.invoke(result.toJSONString());
                MADPLogger.d(TAG, "onBankOcrDetFinished--->result keys:" + result.keySet());
            }
        }
    };


    /**
     * Re-encodes the bitmap as JPEG, downsamples it by a whole-number factor and passes the result
     * to compressImage. The caller receives JPEG bytes ready for Base64.
     */
    public byte[] zoomToSize(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Size in whole kilobytes through integer division. Only output of at least 1025 KB is
        // re-encoded at quality 80.
        int photoSize = baos.toByteArray().length / 1024;
        final int MAX_PHOTO_EXCEED_SIZE = 1024;
        if (photoSize > MAX_PHOTO_EXCEED_SIZE) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        }
        // The bounds-only pass fills outWidth and outHeight without allocating pixels, and the
        // decoder returns null for it.
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int bitmapSrcWidth = newOpts.outWidth;
        int bitmapSrcHeight = newOpts.outHeight;
        float MAX_PHOTO_SIZE = 800f;
        float MIN_PHOTO_SIZE = 480f;
        // Landscape images wider than 480 divide width by 480, portrait images taller than 800
        // divide height by 800, and square or small images keep 1. For 1920x1080, 1920/480 gives
        // 4; for 1080x1920, 1920/800 = 2.4 truncates to 2.
        int be = 1;
        if (bitmapSrcWidth > bitmapSrcHeight && bitmapSrcWidth > MIN_PHOTO_SIZE) {
            be = (int) (newOpts.outWidth / MIN_PHOTO_SIZE);
        } else if (bitmapSrcWidth < bitmapSrcHeight && bitmapSrcHeight > MAX_PHOTO_SIZE) {
            be = (int) (newOpts.outHeight / MAX_PHOTO_SIZE);
        }
        // Keeps the sample size at least 1. The decoder also rounds a value such as 3 down to 2, a
        // power of two.
        if (be <= 0) {
            be = 1;
        }
        newOpts.inSampleSize = be;
        // The bounds pass has already read the first stream, so a new stream is built from the
        // same bytes before baos is closed.
        isBm = new ByteArrayInputStream(baos.toByteArray());
        closeStream(baos);
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        return compressImage(bitmap);
    }

    /**
     * 压缩图片
     *
     * @param image 待压缩的图片
     * @return 压缩后的JPEG数据
     */
    private byte[] compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Quality starts at 100. While output exceeds 100 KB, the loop re-encodes first at 100
        // again, then at 90, after which options reaches 80 and the loop breaks. So 90 is the
        // lowest quality tried: an image of 150 KB at 100 and 120 KB at 90 comes back at 120 KB.
        int options = 100;
        int maxPhotoSize = 100;
        while (baos.toByteArray().length / 1024 > maxPhotoSize) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
            if (options <= 80) {
                break;
            }
        }
        return baos.toByteArray();
    }

    /**
     * 关闭字节流
     *
     * @param baos 待关闭的输出流
     */
    private void closeStream(OutputStream baos) {
        // Null is ignored, and a failing close only prints the stack trace, so callers never see
        // an exception.
        if (baos != null) {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();

        // Replaces the config Builder holds with a new default one when the host activity is
        // destroyed. The module's own cwOcrConfig and licence stay set, and the next setLicence
        // registers cwOcrConfig with Builder again.
        Builder.setCwOcrConfig(new CwOcrConfig());
    }
}
