/*
 * Configures an open camera in one call: it picks the closest supported preview size, sets NV21,
 * then turns the preview to match the display and returns the degrees it applied.
 */
package cn.lansatec.libproject.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.WindowManager;

import java.util.List;

/**
 * Applies the preview parameters of an open camera.
 */
public class CameraConfigurationManager {

    private final Context mContext;

    public CameraConfigurationManager(Context context) {
        mContext = context;
    }

    /**
     * Sets the supported preview size nearest to width x height, NV21 frames and the display
     * orientation that shows the preview upright.
     *
     * @return the display orientation in clockwise degrees (0, 90, 180 or 270)
     */
    public int setCameraParametersForPreviewCallBack(Camera camera, int facing, int width, int height) {
        Camera.Parameters params = camera.getParameters();
        Camera.Size best = null;
        for (Camera.Size size : params.getSupportedPreviewSizes()) {
            // Nearness is the sum of the width and height differences, and ties keep the earlier
            // size. Example: for 1280x720, 1280x960 scores 240 and 960x720 scores 320.
            if (best == null || distance(size, width, height) < distance(best, width, height)) {
                best = size;
            }
        }
        if (best != null) {
            params.setPreviewSize(best.width, best.height);
        }
        params.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(params);

        int orientation = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The first camera with the requested facing supplies the sensor orientation. If none
        // matches, it stays 0.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                orientation = info.orientation;
                break;
            }
        }
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // getRotation returns 0 to 3 in quarter turns, so multiplying by 90 gives degrees.
        int screen = wm.getDefaultDisplay().getRotation() * 90;
        int degrees;
        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is mirrored, so the rotation is reversed.
            degrees = (360 - (orientation + screen) % 360) % 360;
        } else {
            // Example: back camera, sensor 90, screen 90 gives (90 - 90 + 360) % 360 = 0.
            degrees = (orientation - screen + 360) % 360;
        }
        camera.setDisplayOrientation(degrees);
        return degrees;
    }

    private static int distance(Camera.Size size, int width, int height) {
        return Math.abs(size.width - width) + Math.abs(size.height - height);
    }
}
