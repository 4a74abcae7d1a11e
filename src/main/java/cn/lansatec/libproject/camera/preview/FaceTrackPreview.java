/*
 * Adds face tracking on top of the beauty preview. setLicence initialises the detector on a
 * background thread and reports the outcome through initResult. Once the detector is ready,
 * preview frames after the first ten are pushed to it, and results come back through onFaceDetect.
 * Each result feeds two listener streams: count changes, filtered by face height and the quality,
 * clarity and occlusion thresholds, and status codes, which are throttled and de-duplicated.
 * release, which also runs on detach, disconnects the listener and frees both the detector and the
 * beauty engine.
 */
package cn.lansatec.libproject.camera.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import cn.lansatec.libproject.code.CwLiveCode;
import cn.lansatec.sdk.callback.CwFaceDetectCallback;
import cn.lansatec.sdk.callback.CwNativeErrorCallback;
import cn.lansatec.sdk.entity.live.FaceDetectFrame;
import cn.lansatec.sdk.entity.live.FaceInfo;
import cn.lansatec.sdk.sdk.live.FaceDetectSdk;
import cn.lansatec.util.ThreadManager;

import java.util.Locale;

/**
 * Feeds preview frames to the face detector and reports to the listener when the number of
 * detected faces changes, and each frame's status as doFaceStatus filters it.
 */
public class FaceTrackPreview extends CwBeautyCameraView implements CwFaceDetectCallback {
    private static final String TAG = "CwTrackPreview";

    public static final int FACE_ENTRY = 1;//多了一张脸 人脸进入
    public static final int FACE_REMOVE = 2; //少了一张脸

    private static final int OP_DEFAULT = 2;

    /**
     * 最小人脸
     */
    private static final int DEFAULT_MIN_FACE = 160;

    /**
     * 人脸质量分阈值
     */
    private static final float DEFAULT_FACE_QUALITY_SCORE = 0.75f;
    /**
     * 人脸里清晰度分阈值
     */
    private static final float DEFAULT_FACE_CLARITY_SCORE = 0.88f;
    /**
     * 默认遮挡阈值，遮挡程度不高于设置阈值才能检测通过
     */
    private static final float DEFAULT_FACE_OCCLUSION_SCORE = 0.5f;


    /**
     * Thresholds read by doFaceCountChange. The setters may change them at any time, and the next
     * count change uses the new values.
     */
    private float qualityScoreYuz = DEFAULT_FACE_QUALITY_SCORE;
    private float clarityScoreYuz = DEFAULT_FACE_CLARITY_SCORE;
    private float occlusionScoreYuz = DEFAULT_FACE_OCCLUSION_SCORE;

    /**
     * Counts frames dropped after the detector is ready. It grows only to 10 and is never reset,
     * so only the first ten frames are skipped.
     */
    private int mFrameCount;
    /** Set only once the detector is initialised, so frames never reach one that is not. */
    private volatile FaceDetectSdk faceDetectSdk;
    /**
     * 上一次回调人脸的数量
     */
    private volatile int lastFaceNum = -1;
    /**
     * Last status sent to faceStatus. An equal status is not sent again.
     */
    private int lastResult;
    private FaceTrackCallback faceTrackCallback;
    /**
     * Time of the last status report. It limits SUCCESS reports to at most one every two seconds.
     */
    private long time;

    /**
     * 人脸回调
     */
    public interface FaceTrackCallback {

        /**
         * 初始化结果
         *
         * @param code 初始化结果，0 成功，20008 人脸检测器初始化失败
         */
        void initResult(int code);

        /**
         * SDK 检测到人脸数量变化回调
         *
         * @param face     人脸信息
         * @param number   检测到的人脸数量, 用于判断人脸进入及移除
         * @param frame    检测到的人脸的图片信息
         * @param newCount 人脸变化 FACE_ENTRY、FACE_REMOVE 或 FACE_QUALITY_TOO_LOW
         */
        void faceCountChange(FaceInfo face, int number, FaceDetectFrame frame, int newCount);

        /**
         * 人脸流程的通知消息，{@link CwLiveCode},请使用faceCountChange(FaceInfo,int,FaceDetectFrame,newCount)
         *
         * @param status 状态码
         * @param frame  检测到的人脸的图片信息
         */
        @Deprecated
        void faceStatus(int status, FaceDetectFrame frame);
    }

    public static final int FACE_QUALITY_TOO_LOW = 3;


    public FaceTrackPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 启动检测
     *
     * @param licence SDK激活码
     */
    public boolean setLicence(final String licence) {
        // Initialisation runs off the caller's thread, so true only means it was scheduled. The
        // real outcome arrives through initResult.
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                initSdk(licence);
            }
        });
        return true;
    }

    /**
     * 设置模型文件路径，并开启美颜
     */
    public boolean enableBeauty(String modelPath) {
        return super.cwInit(modelPath);
    }

    /**
     * 设置人脸质量分
     */
    public void setQualityScoreYuz(float qualityScoreYuz) {
        this.qualityScoreYuz = qualityScoreYuz;
    }

    /**
     * 设置人脸清晰度分
     */
    public void setClarityScoreYuz(float clarityScoreYuz) {
        this.clarityScoreYuz = clarityScoreYuz;
    }

    /**
     * 设置人脸遮挡程度阈值，遮挡程度不高于设置阈值才能检测通过
     */
    public void setOcclusionScoreYuz(float occlusionScoreYuz) {
        this.occlusionScoreYuz = occlusionScoreYuz;
    }

    /**
     * 设置人脸监听器
     */
    public void setFaceTrackCallback(FaceTrackCallback faceTrackCallback) {
        this.faceTrackCallback = faceTrackCallback;
    }

    /**
     * 人脸刷新
     */
    public void refreshFace() {
        // -1 can never equal a real count, so the next detection result is reported as a count
        // change even if the count is unchanged.
        lastFaceNum = -1;
    }

    public void release() {
        // The listener is cleared first, so no result reaches it while the detector is torn down.
        // cwRelease runs even when no detector exists, so the beauty engine is still freed.
        if (faceDetectSdk != null) {
            setFaceTrackCallback(null);
            faceDetectSdk.cwSetPushFrame(false);
            faceDetectSdk.cwRelease();
            faceDetectSdk = null;
        }
        cwRelease();
    }

    private void initSdk(String licence) {
        // The detector is configured in a local variable and stored in the volatile field only at
        // the end. This way onPreviewCallback sees null until setup is complete.
        FaceDetectSdk faceDetectSdk = new FaceDetectSdk();
        faceDetectSdk.cwSetResultCallback(this);
        faceDetectSdk.cwSetErrorCallback(
                new CwNativeErrorCallback() {
                    @Override
                    public void onNativeErrorCallback(int sdkType, int errorCode, String jniMethodName, String algoMethodName) {
                        Log.e(
                                "onNativeErrorCallback",
                                String.format(
                                        Locale.CHINA,
                                        "native error info: sdk type = %d,errorCode = %d,jniMethodName = %s, algoMethodName = %s",
                                        sdkType,
                                        errorCode,
                                        jniMethodName,
                                        algoMethodName
                                )
                        );
                    }
                }
        );
        // On failure the detector is released, the field stays null and 20008 is reported, so
        // frames are never pushed.
        if (!faceDetectSdk.cwInit(getContext(), licence)) {
            faceDetectSdk.cwRelease();
            if (faceTrackCallback != null) {
                faceTrackCallback.initResult(20008);
            }
            return;
        }

        // Starts the status timer, so the first SUCCESS status comes no earlier than two seconds
        // after init.
        time = System.currentTimeMillis();
        faceDetectSdk.cwSetPushFrame(true);
        faceDetectSdk.cwSetParams("min_face", 96f);
        faceDetectSdk.cwSetParams("max_face", 350f);
        faceDetectSdk.cwSetParams("maxFaceNumPerImg", 5f);
        faceDetectSdk.cwSetParams("max_brightness", 0.9f);
        faceDetectSdk.cwSetParams("flow_thres", 0.5f);

        this.faceDetectSdk = faceDetectSdk;
        if (faceTrackCallback != null) {
            faceTrackCallback.initResult(0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
        setFaceTrackCallback(null);
        release();
    }

    @Override
    protected void onPreviewCallback(final byte[] yuv, final int width, final int height, int format, int angle, int mirror) {
        if (faceDetectSdk != null) {
            // The first ten frames after the detector is ready return here without calling super.
            // They are neither detected nor passed on for beautification.
            if (mFrameCount < 10) {
                mFrameCount++;
                return;
            }
            FaceDetectFrame detectFrame = new FaceDetectFrame(
                    yuv, // 图片数据
                    yuv.length, // 图片数据长度
                    width, // 图片宽
                    height, // 图片高
                    mirror, // 数据镜像对齐
                    format, // 数据格式
                    angle, // 数据方向
                    OP_DEFAULT, //  需要检测的项
                    8,
                    5
            );
            // Each frame is pushed to the detector before super handles it.
            faceDetectSdk.cwPushFrame(detectFrame);
        }
        super.onPreviewCallback(yuv, width, height, format, angle, mirror);
    }

    @Override
    public void onFaceDetect(int errorCode, int status, int number, FaceInfo[] faceInfos, FaceDetectFrame detectFrame) {

        // With no listener nothing is processed, so lastFaceNum and lastResult stay as they were.
        if (faceTrackCallback == null) {
            return;
        }
        doFaceCountChange(faceInfos, number, detectFrame);
        doFaceStatus(errorCode, detectFrame);
    }

    private void doFaceCountChange(FaceInfo[] faceInfos, int number, FaceDetectFrame detectFrame) {
        // Only a change in count is handled. For example, after 2 has been reported, further
        // results of 2 produce no callback.
        if (lastFaceNum == number) {
            return;
        }
        // Only the first face is checked. A null array, a null first entry or a count of 0 goes to
        // the else branch, which reports FACE_REMOVE with no face info.
        if (faceInfos != null && faceInfos[0] != null && number != 0) {
            FaceInfo faceInfo = faceInfos[0];
            detectFrame.setFaceRect(faceInfo.getRect());

            // The face passes if its box is at least 160 high, its confidence and clarity are not
            // below their thresholds, and its occlusion is not above its threshold. For example,
            // with the defaults a clarity of 0.87 fails.
            if (faceInfo.getRect().getHeight() >= DEFAULT_MIN_FACE && !(faceInfo.getQuality().getConfidence() < qualityScoreYuz) && !(faceInfo.getQuality().getClarity() < clarityScoreYuz) && !(faceInfo.getQuality().getOcclusion() > occlusionScoreYuz)) {
                // Fewer faces than last time gives FACE_REMOVE; otherwise the result is
                // FACE_ENTRY. Because lastFaceNum starts at -1, the first accepted face is always
                // an entry. For example, last 2 and now 1 gives FACE_REMOVE.
                if (number < lastFaceNum) {
                    lastFaceNum = number;
                    faceTrackCallback.faceCountChange(faceInfo, lastFaceNum, detectFrame, FACE_REMOVE);
                } else {
                    lastFaceNum = number;
                    faceTrackCallback.faceCountChange(faceInfo, lastFaceNum, detectFrame, FACE_ENTRY);
                }
            } else {
                // A failed check still updates lastFaceNum, so the same count is not checked again
                // on later frames, even if the face improves, until refreshFace resets it.
                lastFaceNum = number;
                faceTrackCallback.faceCountChange(faceInfo, lastFaceNum, detectFrame, FACE_QUALITY_TOO_LOW);
            }
        } else {
            lastFaceNum = number;
            faceTrackCallback.faceCountChange(null, lastFaceNum, detectFrame, FACE_REMOVE);
        }
    }

    private void doFaceStatus(int errorCode, FaceDetectFrame detectFrame) {
        long currTime = System.currentTimeMillis();
        // Error code 0 is sent as SUCCESS at most once every two seconds. Code -7 and any other
        // nonzero code are sent at once and restart the two-second wait.
        if (errorCode == 0 || errorCode == -7) {
            if (errorCode == -7) {
                time = currTime;
                onFaceStatus(errorCode, detectFrame);
            } else if (currTime - time > 2 * 1000) {
                // 正常检测结果每两秒回调一次
                time = currTime;
                onFaceStatus(CwLiveCode.SUCCESS, detectFrame);
            }
        } else {
            time = currTime;
            onFaceStatus(errorCode, detectFrame);
        }
    }

    private void onFaceStatus(int result, FaceDetectFrame detectFrame) {
        // Repeated codes are dropped, so each status change is sent once. A result of 1 is never
        // sent and does not replace lastResult.
        if (lastResult == result) {
            return;
        }
        if (result == 1) {
            return;
        }
        lastResult = result;
        faceTrackCallback.faceStatus(lastResult, detectFrame);
    }

}
