/*
 * Shows the camera preview with face beautification drawn on top of it. cwInit creates a native
 * beauty handle, sets smoothing and whitening to the current level, and adds a full-size
 * GLFrameSurface child. Each preview frame is first handled by the parent. It is then run through
 * BeautySdk with the current ops value and drawn by CWGLDisplay onto that surface. Frames are
 * beautified only after cwInit succeeds; before that, or after cwRelease, they reach only the
 * parent.
 */
package cn.lansatec.libproject.camera.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.lansatec.libproject.camera.CwCameraView;
import cn.lansatec.sdk.entity.beauty.BeautyInputImage;
import cn.lansatec.sdk.entity.beauty.BeautyOutputImage;
import cn.lansatec.sdk.gldisplay.CWGLDisplay;
import cn.lansatec.sdk.gldisplay.GLFrameSurface;
import cn.lansatec.sdk.sdk.beauty.BeautySdk;

/**
 * 带美颜的相机预览
 */
public class CwBeautyCameraView extends CwCameraView {

    private GLFrameSurface glFrameSurface;
    /**
     * Native beauty handle. 0 means none was created or it has been destroyed, and the frame path
     * checks it before use.
     */
    private long handle;
    private int ops = 6;
    /**
     * Intensity for both smoothing and whitening. It is kept even before cwInit, so a level set
     * earlier is applied when init runs.
     */
    private int level = 2;
    private BeautySdk beautySDK;
    private CWGLDisplay cwglDisplay;

    public CwBeautyCameraView(Context context) {
        super(context);
    }

    public CwBeautyCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CwBeautyCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean cwInit(String modelPath) {
        beautySDK = new BeautySdk();
        handle = beautySDK.createFaceBeauty(modelPath, null, null, null);
        // A handle of 0 means creation failed. beautySDK is dropped, so setBeautyLevel only
        // records levels and frames skip beautification.
        if (handle == 0) {
            beautySDK = null;
            return false;
        }
        beautySDK.setFaceBeautyParam(handle, "smooth_intensity", level);
        beautySDK.setFaceBeautyParam(handle, "whiten_intensity", level);

        glFrameSurface = new GLFrameSurface(getContext());
        cwglDisplay = new CWGLDisplay();
        this.addView(glFrameSurface, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return true;
    }

    public void cwRelease() {
        if (cwglDisplay != null) {
            cwglDisplay.release();
            cwglDisplay = null;
        }

        // Both checks stop a repeated call, or a call after a failed cwInit, from destroying a
        // handle twice or using a null SDK.
        if (handle != 0 && beautySDK != null) {
            beautySDK.destroyFaceBeauty(handle);
            handle = 0;
        }
    }

    /**
     * 根据ops 最终执行美颜的项目
     *
     * @param ops 美颜项目
     */
    public void setBeautyOps(int ops) {
        this.ops = ops;
    }

    public void setBeautyLevel(int level) {
        // An equal level returns early, so the native params are written only when the level
        // changes.
        if (this.level == level) {
            return;
        }
        this.level = level;
        // 美颜未初始化时只记录等级，初始化时再设置
        if (beautySDK == null) {
            return;
        }
        beautySDK.setFaceBeautyParam(handle, "smooth_intensity", level);
        beautySDK.setFaceBeautyParam(handle, "whiten_intensity", level);
    }

    @Override
    protected void onPreviewCallback(byte[] yuv, int width, int height, int format, int angle, int mirror) {
        super.onPreviewCallback(yuv, width, height, format, angle, mirror);
        // If any piece is missing (before cwInit, after cwRelease or after a failed init), the
        // frame is left to the parent alone.
        if (handle == 0 || beautySDK == null || glFrameSurface == null || cwglDisplay == null) {
            return;
        }

        BeautyInputImage beautyInputImage = new BeautyInputImage();
        beautyInputImage.setData(yuv);
        beautyInputImage.setWidth(width);
        beautyInputImage.setHeight(height);
        beautyInputImage.setDataLen(yuv.length);
        beautyInputImage.setFormat(format);
        beautyInputImage.setOutputFormat(1);
        // Keeps only the last six digits of the millisecond clock, e.g. 12345678 % 1000000 =
        // 345678.
        beautyInputImage.setTimestamp(System.currentTimeMillis() % 1000000);
        beautyInputImage.setDataMirror(mirror);
        beautyInputImage.setDataAngle(angle);

        BeautyOutputImage beautyOutputImage = beautySDK.doFaceBeautyFrame(handle, beautyInputImage, ops);
        // If there is no output or the buffer is empty, nothing is drawn for this frame.
        if (beautyOutputImage == null || beautyOutputImage.getData() == null || beautyOutputImage.getData().length == 0) {
            return;
        }

        int theta;
        // Angle codes 0 to 3 become degrees, e.g. 2 gives 180. Any other value is passed on
        // unchanged as degrees.
        switch (angle) {
            case 0:
                theta = 0;
                break;
            case 1:
                theta = 90;
                break;
            case 2:
                theta = 180;
                break;
            case 3:
                theta = 270;
                break;
            default:
                theta = angle;
                break;
        }

        // Mirror 1 flips left to right, 2 flips top to bottom, and any other value draws the image
        // unflipped.
        boolean ifh = mirror == 1 ? true : false;
        boolean ifv = mirror == 2 ? true : false;
        cwglDisplay.render(glFrameSurface, theta,// 角度
                ifh,// 左右镜像
                ifv, // 上下镜像
                beautyOutputImage.getData(),//图像数据
                beautyOutputImage.getWidth(),//图像数据宽
                beautyOutputImage.getHeight(),//图像数据高
                1);//图像数据格式
    }
}
