/*
 * Shows an Android camera preview on this SurfaceView and passes each preview frame, each captured
 * picture and each open or close event to a CwCameraView.CallbackBridge. start() opens the camera
 * that matches mFacing, records its supported preview sizes and starts the preview, and stop()
 * stops the preview and releases the camera. Changing the facing, aspect ratio or resolution while
 * the camera is open restarts it, so startCameraPreview() picks a new size. The bridge must be set
 * before start(), because start() calls it and an exception there releases the camera and returns
 * false.
 */
package cn.lansatec.libproject.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.lansatec.util.DeviceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.concurrent.atomic.AtomicBoolean;

public class CwSurfaceCamera extends SurfaceView implements Camera.PreviewCallback, SurfaceHolder.Callback, ICameraView
 {

    /**
     * The requested facing; chooseCamera may overwrite it with camera 0's facing when no camera
     * matches.
     */
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private Camera mCamera;
    private AspectRatio mAspectRatio;
    private boolean mPreviewing;
    private CwCameraView.CallbackBridge mCameraBridge;
    private boolean mAutoFocus;
    private Camera.Parameters mCameraParams;
    /**
     * Holds the requested size until a preview starts, then the size the camera actually uses;
     * frame dimensions are read from it.
     */
    private Size previewSize;
    private int mAngle;
    private int mMirror;
    private CameraConfigurationManager mCameraManager;
    private int mDisplayOrientation;
    /**
     * Filled in start() with every supported preview size; adjustPreviewSize looks sizes up in it
     * by aspect ratio.
     */
    private final SizeMap mPreviewSizeMap = new SizeMap();

    public CwSurfaceCamera (Context context) {
        super(context);
    }

    public CwSurfaceCamera (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CwSurfaceCamera (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    public void setCallbackBridge(CwCameraView.CallbackBridge bridge) {
        mCameraBridge = bridge;
    }

    @Override
    public boolean start() {

        if (mCamera != null) {
            return false;
        }

        try {
            mCamera = Camera.open(chooseCamera(mFacing));

            mCameraManager = new CameraConfigurationManager(getContext());
            getHolder().addCallback(this);
            List< Camera.Size > cameraSupportedSize = mCamera.getParameters().getSupportedPreviewSizes();
            for (Camera.Size size : cameraSupportedSize) {
                mPreviewSizeMap.add(new Size(size.width, size.height));
            }

            // With mPreviewing still set, only a new layout is requested; otherwise the preview is
            // started here directly.
            if (mPreviewing) {
                requestLayout();
            } else {
                startCameraPreview();
            }
            mCameraBridge.onCameraOpened();
            return true;
        } catch (Exception e) {
            // A camera opened before the error is released, so a later start() can open it again.
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            mPreviewing = false;
            return false;
        }
    }

    @Override
    public void stop() {

        if (mCamera == null) {
            return;
        }
        stopCameraPreview();
        mCamera.release();
        mCamera = null;
        mCameraBridge.onCameraClosed();
    }

    private final AtomicBoolean isFocusInProgress = new AtomicBoolean(false);

    @Override
    public void focus() {
        if (!isCameraOpened()) {
            return;
        }

        if (!getAutoFocus()) {
            return;
        }

        // getAndSet keeps a single focus request in flight. The flag is cleared in the focus
        // callback, when the request fails, or when stopping the preview cancels it.
        if (!isFocusInProgress.getAndSet(true)) {
            try {
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        isFocusInProgress.set(false);
                        mCamera.cancelAutoFocus();
                    }
                });
            } catch (Exception e) {
                isFocusInProgress.set(false);
            }
        }
    }

    @Override
    public boolean isCameraOpened() {
        return mCamera != null;
    }

    /**
     * When the camera is open, it is stopped and reopened so that chooseCamera runs with the new
     * facing.
     */
    @Override
    public void setFacing(int facing) {
        if (mFacing == facing) {
            return;
        }

        mFacing = facing;

        if (mCamera == null) {
            return;
        }
        stop();
        start();
    }

    @Override
    public int getFacing() {
        return mFacing;
    }

    @Override
    public boolean setAspectRatio(AspectRatio ratio) {

        if (ratio == null) {
            return false;
        }

        // An equal ratio changes nothing and still reports success without restarting the camera.
        if (mAspectRatio != null && mAspectRatio.equals(ratio)) {
            return true;
        }

        mAspectRatio = ratio;
        if (isCameraOpened()) {
            stop();
            start();
        }
        return true;
    }

    @Override
    public boolean setResolutionSize(Size size) {

        // compareTo compares areas, so a new size with the same area counts as unchanged: 480x640
        // against a current 640x480 gives 307200 - 307200 = 0 and is ignored.
        if (this.previewSize != null && this.previewSize.compareTo(size) == 0) {
            return true;
        }

        previewSize = size;
        // The restart makes adjustPreviewSize run again; it uses this size only when no aspect
        // ratio is set.
        if (isCameraOpened()) {
            stop();
            start();
        }
        return true;
    }

    @Override
    public Size getResolutionSize() {
        return previewSize;
    }

    @Override
    public void setAutoFocus(boolean autoFocus) {
        if (mAutoFocus == autoFocus) {
            return;
        }

        // The parameters are applied only when the camera is open and has loaded parameters;
        // otherwise setAutoFocusInternal stores false.
        if (setAutoFocusInternal(autoFocus)) {
            mCamera.setParameters(mCameraParams);
        }
    }

    @Override
    public boolean getAutoFocus() {
        return mAutoFocus;
    }

    /** Whether picture capturing is in progress */
    private final AtomicBoolean isPictureCaptureInProgress = new AtomicBoolean(false);

    @Override
    public void takePicture() {

        if (!isCameraOpened()) {
            return;
        }

        try {
            // A pending focus is cancelled, then one focus pass runs and the capture starts in its
            // callback whether or not focus succeeded.
            if (getAutoFocus()) {
                mCamera.cancelAutoFocus();
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        takePictureInternal();
                    }
                });
            } else {
                takePictureInternal();
            }
        } catch (Exception e) {

        }
    }

    void takePictureInternal() {
        // Only one capture runs at a time; the flag is cleared when the picture arrives.
        if (!isPictureCaptureInProgress.getAndSet(true)) {
            // The callback is passed as the JPEG callback of Camera.takePicture, so data holds the
            // JPEG image.
            mCamera.takePicture(null, null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(final byte[] data, final Camera camera) {
                    isPictureCaptureInProgress.set(false);
                    mCameraBridge.onPictureTaken(data);
                    //此保证 camera 悬停在拍照的情景
                    camera.cancelAutoFocus();
                    // Capturing stops the preview, so the frame callback is set again and the
                    // preview restarted here.
                    mCamera.setPreviewCallback(CwSurfaceCamera.this);
                    camera.startPreview();
                }
            });
        }
    }

    /**
     * This rewrites {@link #mCameraParams} and {@link #mAutoFocus}. The caller is responsible for
     * applying the parameters to the camera.
     */
    private boolean setAutoFocusInternal(boolean autoFocus) {
        // Modes are tried in order: continuous-picture, then fixed, then infinity; when autofocus
        // is off or none of these is supported, the first supported mode is used.
        if (isCameraOpened() && mCameraParams != null) {
            List< String > modes = mCameraParams.getSupportedFocusModes();
            if (autoFocus && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                mCameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (autoFocus && modes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
                mCameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
            } else if (autoFocus && modes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
                mCameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
            } else {
                mCameraParams.setFocusMode(modes.get(0));
            }
            mAutoFocus = autoFocus;
            return true;
        } else {
            mAutoFocus = false;
            return false;
        }
    }

    @Override
    public void setDisplayOrientation(int displayOrientation) {
        if (mDisplayOrientation == displayOrientation) {
            return;
        }

        // The stored value only affects adjustMirror on the next startCameraPreview.
        mDisplayOrientation = displayOrientation;
    }

    public void startCameraPreview() {

        if (mCamera == null) {
            return;
        }

        try {
            mPreviewing = true;
            mCamera.setPreviewDisplay(getHolder());
            //具体的预览大小，由传入的和硬件最接近的值
            //设置预览时的角度
            //设置了预览时的参数（比如聚焦）
            previewSize = adjustPreviewSize();
            // The configuration manager gets the requested size and returns a rotation in degrees,
            // which adjustAngle turns into a code.
            int degree = mCameraManager.setCameraParametersForPreviewCallBack(mCamera, mFacing, previewSize.getWidth(), previewSize.getHeight());
            adjustAngle(degree);
            adjustMirror(mDisplayOrientation);
            mCameraParams = mCamera.getParameters();
            // The parameters are read back so previewSize holds the size the camera really
            // applied, which can differ from the one requested.
            Camera.Size tMaxPreviewSize = mCameraParams.getPreviewSize();
            //自动对焦
            if (setAutoFocusInternal(mAutoFocus)) {
                mCamera.setParameters(mCameraParams);
            }
            previewSize = new Size(tMaxPreviewSize.width, tMaxPreviewSize.height);
            mCamera.startPreview();
            mCamera.setPreviewCallback(this);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopCameraPreview() {

        if (mCamera == null) {
            return;
        }
        mPreviewing = false;
        // Cancelling focus and clearing the flag lets the next focus() send a new request after a
        // restart.
        mCamera.cancelAutoFocus();
        isFocusInProgress.set(false);
        // The frame callback is removed before stopping, so onPreviewFrame gets no frames from a
        // stopped preview.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();

    }

    @Override
    public void surfaceCreated(final SurfaceHolder surfaceHolder) {

    }

    @Override
    public void surfaceChanged(final SurfaceHolder surfaceHolder, final int format, final int width, final int height) {
        if (surfaceHolder.getSurface() == null) {
            return;
        }
        // The preview is restarted so the camera renders to the changed surface.
        stopCameraPreview();
        startCameraPreview();
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
        // Only the preview stops here; the camera stays open until stop().
        stopCameraPreview();
    }

    @Override
    public void onPreviewFrame(final byte[] bytes, final Camera camera) {
        // previewSize holds the camera's applied size, so width and height describe the delivered
        // frame.
        mCameraBridge.onPreviewFrame(bytes, previewSize.getWidth(), previewSize.getHeight(), 5, mAngle, mMirror);
    }

    private int chooseCamera(int facing) {
        final int numberOfCameras = Camera.getNumberOfCameras();
        // Returns the id of the first camera with the requested facing, or -1 when the device has
        // no camera. When no camera matches, camera 0 is used and its facing is kept.
        if (numberOfCameras == 0) {
            // With no camera, -1 is returned as the id for Camera.open.
            return -1;
        }
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        final int count = Camera.getNumberOfCameras();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                return i;
            }
        }
        Camera.getCameraInfo(0, cameraInfo);
        mFacing = cameraInfo.facing;
        return 0;
    }

    /**
     * Maps 90 to 3, 180 to 2, 270 to 1 and any other value to 0.
     */
    private void adjustAngle(final int degrees) {
        switch (degrees) {
            case 90:
                mAngle = 3;
                break;
            case 180:
                mAngle = 2;
                break;
            case 270:
                mAngle = 1;
                break;
            default:
                mAngle = 0;
                break;
        }
    }

    /**
     * Yields 0 for the listed models when the device has one camera, 1 for front facing, 2 for
     * back facing with orientation 0, and 1 otherwise.
     */
    private void adjustMirror(int orientation) {
        if (Camera.getNumberOfCameras() == 1 && ("ATH-AL00".equals(DeviceUtil.getSystemModel()) ||
                "ATH-TL00H".equals(DeviceUtil.getSystemModel()))) {
            mMirror = 0;
            return;
        }
        if (getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mMirror = 1;
            return;
        }
        if (orientation == 0) {
            mMirror = 2;
            return;
        }
        mMirror = 1;
    }

    private Size adjustPreviewSize() {
        // Without an aspect ratio the requested size is kept, or 640x480 when none was set.
        if (mAspectRatio == null) {
            if (previewSize == null) {
                return new Size(640, 480);
            }
            return previewSize;
        }
        final SortedSet< Size > sizes = mPreviewSizeMap.sizes(mAspectRatio);
        if (sizes != null) {
            // An exact ratio match returns the last size in that ratio's sorted set.
            return sizes.last();
        }
        final Set< AspectRatio > ratios = mPreviewSizeMap.ratios();
        final ArrayList< AspectRatio > renewList = new ArrayList< AspectRatio >(ratios);
        int index = 0;
        // Picks the supported ratio nearest the requested one, keeping the earlier on ties: for a
        // 16:9 target (1.778), 4:3 is 0.444 away and 5:3 is 0.111 away, so 5:3 wins.
        for (int i = 1; i < renewList.size(); i++) {
            int compare = Float.compare(Math.abs(renewList.get(index).toFloat() - mAspectRatio.toFloat()), Math.abs(renewList.get(i).toFloat() - mAspectRatio.toFloat()));
            if (compare == 1) {
                index = i;
            }
        }
        final SortedSet< Size > nearestSizes = mPreviewSizeMap.sizes(renewList.get(index));
        return nearestSizes.last();
    }
}
