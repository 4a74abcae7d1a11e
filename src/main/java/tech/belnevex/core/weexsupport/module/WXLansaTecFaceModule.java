/*
 * Exposes a face liveness check to Weex JavaScript. A page first passes a licence through
 * setLicence, then calls startAliveCheck or startAliveCheckWithLiveCount with a callback. Each
 * start call stores that callback in the shared mJsCallback field and asks for camera and storage
 * permissions. On approval, startCheck builds a fresh CwLiveConfig from the licence and the
 * module's default config and launches the SDK's start activity. The SDK reports back through
 * frontDetectCallback, which closes the SDK screens and answers the stored callback with a JSON
 * string; every permission refusal path answers with an empty string instead.
 */
package tech.belnevex.core.weexsupport.module;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.lansatec.libproject.Builder;
import cn.lansatec.libproject.LiveActivity;
import cn.lansatec.libproject.LiveStartActivity;
import cn.lansatec.libproject.callback.FrontDetectCallback;
import cn.lansatec.libproject.code.CwLiveCode;
import cn.lansatec.libproject.config.CwLiveConfig;
import cn.lansatec.libproject.entity.LiveInfo;
import cn.lansatec.util.FileUtil;
import cn.lansatec.util.TimeUtil;
import cn.lansatec.util.Util;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tech.belnevex.core.AppManagerDelegate;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import tech.belnevex.core.utils.MADPLogger;

public class WXLansaTecFaceModule extends WXModule {
    private static final String TAG = "WXLansaTecFaceModule";


    /**
     * Only one callback is held at a time. Each start call replaces it, so a result that arrives
     * after a second start call goes to the newer callback. Every listener checks it for null
     * before invoking it.
     */
    private JSCallback mJsCallback;
    /**
     * Stays null until setLicence receives a non-empty value. Both start methods stop early while
     * it is null or empty.
     */
    private String licence = null;
    /**
     * Default SDK settings shared by the module. setLicence registers this object with Builder,
     * and startCheck copies its facing, action list, action count, randomness, timeouts and sound
     * setting into each new per-check config.
     */
    private CwLiveConfig cwLiveConfig = new CwLiveConfig();
    /**
     * Action count used when none is given or the given text cannot be parsed. startCheck also
     * treats this exact value as a sentinel meaning "use the count from cwLiveConfig".
     */
    private int defActionCount = 3;

    /**
     * Registers the shared default config with Builder before the input is checked, so that
     * happens even for an empty licence. A null or empty value is logged and ignored, which leaves
     * any licence stored earlier in place.
     */
    @JSMethod
    public void setLicence(String licence) {
        Builder.setCwLiveConfig(cwLiveConfig);
        MADPLogger.d("WXLansaTecFaceModule:setLicence:test Builder.licence accept");
        if (TextUtils.isEmpty(licence)) {
            MADPLogger.d("face setLicence: receive licence is empty");
            return;
        }
        this.licence = licence;
        MADPLogger.d("WXLansaTecFaceModule:setLicence:test Builder.licence set");
    }

    /**
     * Starts a check with defActionCount actions once permissions are granted. The callback is
     * stored before the licence check, but a missing licence only logs and returns, so the
     * callback is not invoked in that case and still replaces any earlier one.
     */
    @JSMethod
    public void startAliveCheck(JSCallback callback) {
        mJsCallback = callback;
        if (TextUtils.isEmpty(licence)) {
            MADPLogger.d(WXLansaTecFaceModule.class.getSimpleName(), "调用face前请先设定云从科技颁发的licence,设定方法参考face module里的方法:setLicence(String licence)");
            return;
        }

        // AndPermission reports the outcome to the listener below. onSucceed starts the SDK flow,
        // while onFailed and a cancelled rationale both answer the callback with an empty string.
        // Request code 100 is the same in both start methods.
        AndPermission.with(mWXSDKInstance.getContext())
                .requestCode(100)
                .permission(Permission.CAMERA, Permission.STORAGE)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        //同意了请求的权限
                        startCheck(defActionCount);
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        // For a permanently denied permission, a non-cancelable dialog tells the
                        // user to grant it in settings. Both of its buttons only log and answer
                        // the callback with an empty string; nothing in these handlers opens the
                        // settings screen.
                        if (AndPermission.hasAlwaysDeniedPermission(mWXSDKInstance.getContext(), deniedPermissions)) {
                            AlertDialog.newBuilder(mWXSDKInstance.getContext())
                                    .setCancelable(false)
                                    .setTitle("权限申请失败")
                                    .setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (mJsCallback != null) {
                                                MADPLogger.d(TAG + "::startAliveCheck::click::权限过程中用户点击了拒绝");
                                                mJsCallback.invoke("");
                                            }
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // 如果用户拒绝去设置：
                                            if (mJsCallback != null) {
                                                MADPLogger.d(TAG + "::startAliveCheck::negative::权限过程中用户点击了拒绝");
                                                mJsCallback.invoke("");
                                            }
                                        }
                                    })
                                    .show();
                        } else {
                            // An ordinary denial without the permanent flag answers at once with
                            // an empty string and shows no dialog.
                            if (mJsCallback != null) {
                                MADPLogger.d(TAG + "::startAliveCheck::negative::权限过程中用户点击了拒绝");
                                mJsCallback.invoke("");
                            }
                        }
                    }
                })
                .rationale(new RationaleListener() {
                    // Only the negative button of the library's rationale dialog is replaced. It
                    // answers with an empty string and then cancels the pending request through
                    // rationale.cancel().
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        // 自定义对话框
                        AndPermission.rationaleDialog(mWXSDKInstance.getContext(), rationale)
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (mJsCallback != null) {
                                            MADPLogger.d(TAG + "::startAliveCheck::权限过程中用户点击了拒绝");
                                            mJsCallback.invoke("");
                                        }
                                        rationale.cancel();
                                    }
                                })
                                .show();
                    }
                })
                .start();
    }

    /**
     * Runs the same permission flow as startAliveCheck, but the number of actions comes from the
     * string actionCount. That string is read only after permission is granted.
     */
    @JSMethod
    public void startAliveCheckWithLiveCount(String actionCount, JSCallback callback) {
        mJsCallback = callback;
        if (TextUtils.isEmpty(licence)) {
            MADPLogger.d(WXLansaTecFaceModule.class.getSimpleName(), "调用face前请先设定云从科技颁发的licence,设定方法参考face module里的方法:setLicence(String licence)");
            return;
        }

        AndPermission.with(mWXSDKInstance.getContext())
                .requestCode(100)
                .permission(Permission.CAMERA, Permission.STORAGE)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        //同意了请求的权限
                        int count = defActionCount;
                        // Parsing falls back to defActionCount. Null, empty or non-numeric input
                        // such as "abc" leaves count at 3, while "5" gives 5. The parse exception
                        // is printed and swallowed, so the check still starts.
                        if (!TextUtils.isEmpty(actionCount)) {
                            try {
                                count = Integer.parseInt(actionCount);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The count is passed on without a range check, so zero or negative values
                        // reach startCheck and the SDK as they are; only the value 3 is rewritten
                        // there.
                        startCheck(count);
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        // Refusal handling here matches startAliveCheck; only the log tags differ.
                        if (AndPermission.hasAlwaysDeniedPermission(mWXSDKInstance.getContext(), deniedPermissions)) {
                            AlertDialog.newBuilder(mWXSDKInstance.getContext())
                                    .setCancelable(false)
                                    .setTitle("权限申请失败")
                                    .setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (mJsCallback != null) {
                                                MADPLogger.d(TAG + "::startAliveCheckWithLiveCount::click::权限过程中用户点击了拒绝");
                                                mJsCallback.invoke("");
                                            }
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // 如果用户拒绝去设置：
                                            if (mJsCallback != null) {
                                                MADPLogger.d(TAG + "::startAliveCheckWithLiveCount::negative::权限过程中用户点击了拒绝");
                                                mJsCallback.invoke("");
                                            }
                                        }
                                    })
                                    .show();
                        } else {
                            if (mJsCallback != null) {
                                MADPLogger.d(TAG + "::startAliveCheckWithLiveCount::negative::权限过程中用户点击了拒绝");
                                mJsCallback.invoke("");
                            }
                        }
                    }
                })
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        // 自定义对话框
                        AndPermission.rationaleDialog(mWXSDKInstance.getContext(), rationale)
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (mJsCallback != null) {
                                            MADPLogger.d(TAG + "::startAliveCheckWithLiveCount::权限过程中用户点击了拒绝");
                                            mJsCallback.invoke("");
                                        }
                                        rationale.cancel();
                                    }
                                })
                                .show();
                    }
                })
                .start();
    }

    /**
     * Builds a new config for each check rather than changing cwLiveConfig, then launches
     * LiveStartActivity on the Weex context. That context must be an Activity, or the cast throws
     * ClassCastException. Results come back through frontDetectCallback.
     */
    private void startCheck(int actionCount) {
        CwLiveConfig config = new CwLiveConfig();
        // In the actionCount argument, a requested count equal to defActionCount is replaced by
        // cwLiveConfig's own count, so passing 3 gives the default config's count rather than 3,
        // while 5 passes through as 5. Result pages are turned off, so control returns to the
        // callback as soon as detection ends. Images come back at compression ratio 50, without
        // action screenshots.
        config.licence(licence)
                //人脸检测朝向
                .facing(cwLiveConfig.getFacing())
                //防劫持模式
                .hackMode(1)
                //用户所需的检测动作数组
                .actionList(cwLiveConfig.getActionList())
                //随机动作个数
                .actionCount(actionCount == defActionCount ? cwLiveConfig.getActionCount() : actionCount)
                //动作是否随机
                .randomAction(cwLiveConfig.isRandomAction())
                //准备阶段超时时间
                .prepareStageTimeout(cwLiveConfig.getPrepareStageTimeout())
                //动作阶段超时时间
                .actionStageTimeout(cwLiveConfig.getActionStageTimeout())
                // 检测是否播放语音
                .playSound(cwLiveConfig.isPlaySound())
                // 是否显示成功结束页面
                .showSuccessResultPage(false)
                // 是否显示失败结束页面
                .showFailResultPage(false)
                // 是否显示引导页面
                .showReadyPage(true)
                // 否 返回动作截图
                .returnActionPic(false)
                // 活体检测返回图片压缩质量 (0-100)
                .imageCompressionRatio(50)
                //活体检测回调结果
                .frontDetectCallback(frontDetectCallback)
                //自定义底部文字
                .bottomTipsString("您正在使用人脸识别").startActivty((Activity) mWXSDKInstance.getContext(), LiveStartActivity.class);
    }

    /**
     * Each of the three outcomes first removes LiveActivity and LiveStartActivity through
     * AppManagerDelegate so the SDK screens close, then answers mJsCallback with a JSON string.
     */
    private final FrontDetectCallback frontDetectCallback = new FrontDetectCallback() {
        @Override
        public void onLivenessSuccess(LiveInfo info) {
            AppManagerDelegate.getInstance().removeActivity(LiveActivity.class);
            AppManagerDelegate.getInstance().removeActivity(LiveStartActivity.class);
            // A success with no info or with empty hack params is reported as a failure. Builder
            // records face result 2, and the JS side gets errorCode "20017" as a string, whereas
            // onLivenessFail puts the SDK's int code. The return keeps the success branch from
            // running.
            if (info == null || TextUtils.isEmpty(info.getHackParams())) {
                Builder.setFaceResult(mWXSDKInstance.getContext(), 2);
                if (mJsCallback != null) {
                    JSONObject result = new JSONObject();
                    result.put("errorCode", "20017");
                    result.put("errorMsg", "活体检测失败");
                    MADPLogger.d(TAG, "onLivenessSuccess--->result:" + result.toJSONString());
                    mJsCallback.invoke(result.toJSONString());
                }
                return;
            }
            // 获取base64数据
            String params = info.getHackParams();
            // A real success records face result 1 and sends only the hack params under the key
            // base64. None of the image lists in LiveInfo are forwarded to JavaScript.
            Builder.setFaceResult(mWXSDKInstance.getContext(), 1);
            if (mJsCallback != null) {
                JSONObject result = new JSONObject();
                result.put("base64", params);
                mJsCallback.invoke(result.toJSONString());
                MADPLogger.d(TAG, "onLivenessSuccess--->result:" +result.toJSONString());
            }

        }

        @Override
        public void onLivenessFail(int errorCode) {
            AppManagerDelegate.getInstance().removeActivity(LiveActivity.class);
            AppManagerDelegate.getInstance().removeActivity(LiveStartActivity.class);
            MADPLogger.d(TAG, "onLivenessFail--->errorCode:" + errorCode);
            if (mJsCallback != null) {
                JSONObject result = new JSONObject();
                // errorMsg is an empty string for any code that getErrorMsg does not map.
                result.put("errorCode", errorCode);
                result.put("errorMsg", getErrorMsg(errorCode));
                MADPLogger.d(TAG, "onLivenessFail--->result:" + result.toJSONString());
                mJsCallback.invoke(result.toJSONString());
            }
        }

        @Override
        public void onLivenessCancel(int resultCode) {
            AppManagerDelegate.getInstance().removeActivity(LiveActivity.class);
            AppManagerDelegate.getInstance().removeActivity(LiveStartActivity.class);
            MADPLogger.d(TAG, "onLivenessCancel--->resultCode:" + resultCode);
            if (mJsCallback != null) {
                JSONObject result = new JSONObject();
                result.put("errorCode", resultCode);
                // Only CwLiveCode.LIVE_START_CANCEL gets the preparation-page message. Every other
                // cancel code is labelled as a cancel on the action page.
                result.put("errorMsg", resultCode == CwLiveCode.LIVE_START_CANCEL ? "准备页面取消检测" : "动作页面取消检测");
                MADPLogger.d(TAG, "onLivenessCancel--->result:" + result.toJSONString());
                mJsCallback.invoke(result.toJSONString());
            }
        }

    };

    /**
     * Writes the images and hack params of one LiveInfo into a new folder named by the current
     * time. The folder sits under the package base directory, below Lansatec/SaveImage and one
     * fixed subfolder.
     */
    private void saveFaceInfo(LiveInfo info) {
        String dirPath = new StringBuilder(Util.getPackageFileBaseDir(mWXSDKInstance.getContext())).append(File.separator).append("Lansatec").append(File.separator)
                .append("SaveImage").append(File.separator).append("活体检测").append(File.separator).append(TimeUtil.getNowString()).toString();
        // mkdirs is tried only when the folder is missing. A false return ends the method before
        // any file is written, so a partial save cannot start.
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            boolean status = dirFile.mkdirs();
            if (!status) {
                MADPLogger.d(TAG, "saveFaceInfo--->创建文件夹失败，取消存图");
                return;
            }
        }
        // Files are numbered by list index, so a list of two face images becomes bestface_0.jpg
        // and bestface_1.jpg. Null or empty lists are skipped, and the clip list below uses the
        // same scheme with a clipface_ prefix.
        ArrayList<byte[]> faceDataList = info.getFaceDataList();
        //最佳人脸图
        if (faceDataList != null && !faceDataList.isEmpty()) {
            for (int k = 0; k < faceDataList.size(); k++) {
                //保存最佳人脸图
                FileUtil.writeByteArrayToFile(faceDataList.get(k), dirPath + File.separator + "bestface_" + k + ".jpg");
            }
        }
        //最佳人脸头部裁剪图
        ArrayList<byte[]> faceClipDataList = info.getFaceClipDataList();
        if (faceClipDataList != null && !faceClipDataList.isEmpty()) {
            for (int k = 0; k < faceClipDataList.size(); k++) {
                //保存最佳人脸头部裁剪图
                FileUtil.writeByteArrayToFile(faceClipDataList.get(k), dirPath + File.separator + "clipface_" + k + ".jpg");
            }
        }

        //保存最佳人脸大图（带水印）
        if (info.getWatermaskBestface() != null) {
            // The watermarked image is written only when the SDK supplied one; a missing one
            // leaves no file.
            FileUtil.writeByteArrayToFile(info.getWatermaskBestface(), dirPath + File.separator + "watermask.jpg");
        }
        // base64数据示例
        if (!TextUtils.isEmpty(info.getHackParams())) {
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            FileUtil.writeByteArrayToFile(info.getHackParams().getBytes(), dirPath + File.separator + "hackparams.txt");
        }
    }


    /**
     * Releases the SDK builder state when the host Weex activity is destroyed, passing true to
     * Builder.clear, after the base class cleanup has run.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        Builder.clear(true);
    }


    /**
     * Maps SDK failure codes to user-facing text for onLivenessFail. The default branch leaves msg
     * as it was set, so an unknown code gives an empty string rather than null, and JS callers get
     * errorMsg "" with that code.
     */
    private String getErrorMsg(int errorCode) {
        String msg = "";
        switch (errorCode) {
            case CwLiveCode.NO_FACE:
                msg = "没有检测到人脸";
                break;
            case CwLiveCode.MULTIPLE_FACE:
                msg = "检测到多个人";
                break;
            case CwLiveCode.CHANGE_FACE:
                msg = "检测到换人";
                break;
            case CwLiveCode.TIME_OUT:
                msg = "检测超时";
                break;
            case CwLiveCode.ACTION_NOT_STANDARD:
                msg = "检测到做了要求以外的其他动作";
                break;
            case CwLiveCode.RESTART_LIVE:
                msg = "检测过程中锁屏或退出后台";
                break;
            case CwLiveCode.FAIL:
                msg = "活体验证失败";
                break;
            case CwLiveCode.HIJACK:
                msg = "检测到劫持";
                break;
            case CwLiveCode.OTHER_ATTACK:
                msg = "其他攻击";
                break;
            case CwLiveCode.UNSAFE_ENVIRONMENT:
                msg = "设备存在安全隐患";
                break;
            case CwLiveCode.NOT_CAMERA_PERMISSION:
                msg = "没有相机权限";
                break;
            case CwLiveCode.LIVE_START_CANCEL:
                msg = "引导页面用户主动取消检测";
                break;
            case CwLiveCode.LIVE_CANCEL:
                msg = "活体页面用户主动取消检测";
                break;
            case CwLiveCode.NETWORK_ERR:
                msg = "网络请求错误";
                break;
            case CwLiveCode.INIT_FAIL:
                msg = "SDK初始化失败_授权码失败";
                break;
            case CwLiveCode.LIVE_INIT_MODEL_FAIL:
                msg = "SDK初始化失败_加载模型失败";
                break;
            case CwLiveCode.LIVE_INIT_OTHER_FAIL:
                msg = "SDK初始化失败_其他失败";
                break;
            case CwLiveCode.UI_NOT_SUPPORT:
                msg = "UI不被支持";
                break;
            case CwLiveCode.PACKAGE_NAME_NOT_SUPPORT:
                msg = "包名未授权";
                break;
            default:
                break;
        }
        return msg;
    }

}
