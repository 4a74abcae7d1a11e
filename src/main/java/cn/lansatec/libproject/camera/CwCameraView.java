/*
 * Wraps a CwSurfaceCamera as its ICameraView. The constructor adds it at full size, routes its
 * bridge events back to this view and applies the XML attributes. The owner must call start and
 * stop, as OcrActivity does in onResume and onPause. Subclasses receive frames by overriding
 * onPreviewCallback. On every camera open, auto focus is reapplied and the opened listener runs.
 */
package cn.lansatec.libproject.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.example.amakeaar.R;

/**
 * Camera preview container. It holds a {@link CwSurfaceCamera} and hands each preview frame to
 * {@link #onPreviewCallback}. XML attributes: cwFacing, cwAutoFocus, cwPreviewSize ("width:height").
 */
public class CwCameraView extends FrameLayout {

    /** What the camera reports to its view. */
    public interface CallbackBridge {
        void onCameraOpened();

        void onCameraClosed();

        void onPictureTaken(byte[] data);

        void onPreviewFrame(byte[] data, int width, int height, int format, int angle, int mirror);
    }

    /**
     * Every public method delegates to this one camera. It is set once in the constructor.
     */
    private final ICameraView mImpl;
    private final boolean mAutoFocus;
    /**
     * Not cleared after it runs, so it fires again on every reopen.
     */
    private Runnable mOpenedListener;

    public CwCameraView(Context context) {
        this(context, null);
    }

    public CwCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CwCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CwSurfaceCamera camera = new CwSurfaceCamera(context);
        addView(camera, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mImpl = camera;
        // Only the open and frame events do anything here. The closed and picture-taken events are
        // ignored.
        mImpl.setCallbackBridge(new CallbackBridge() {
            @Override
            public void onCameraOpened() {
                // Focus can only be set once the camera is open; a reopen keeps it.
                mImpl.setAutoFocus(mAutoFocus);
                if (mOpenedListener != null) {
                    mOpenedListener.run();
                }
            }

            @Override
            public void onCameraClosed() {
            }

            @Override
            public void onPictureTaken(byte[] data) {
            }

            @Override
            public void onPreviewFrame(byte[] data, int width, int height, int format, int angle, int mirror) {
                // Frames go straight to the overridable hook on whichever thread the camera
                // delivers them.
                onPreviewCallback(data, width, height, format, angle, mirror);
            }
        });

        // The defaults are the front camera and auto focus on. defStyleAttr can supply values the
        // XML leaves out.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CwCameraView, defStyleAttr, 0);
        mImpl.setFacing(a.getInt(R.styleable.CwCameraView_cwFacing, Camera.CameraInfo.CAMERA_FACING_FRONT));
        mAutoFocus = a.getBoolean(R.styleable.CwCameraView_cwAutoFocus, true);
        String previewSize = a.getString(R.styleable.CwCameraView_cwPreviewSize);
        if (previewSize != null) {
            // cwPreviewSize is parsed by Size.parse from the form "width:height", e.g. "640:480".
            mImpl.setResolutionSize(Size.parse(previewSize));
        }
        // The TypedArray must not be read after recycle, so every attribute is read above.
        a.recycle();
    }

    /**
     * Opens the camera through the wrapped view. Call stop to release it.
     */
    public void start() {
        mImpl.start();
    }

    public void stop() {
        mImpl.stop();
    }

    /**
     * Replaces the facing taken from cwFacing in the constructor.
     */
    public void setFacing(int facing) {
        mImpl.setFacing(facing);
    }

    /** Runs each time the camera has opened, once its preview size is chosen. */
    public void setOnCameraOpenedListener(Runnable listener) {
        mOpenedListener = listener;
    }

    /** The preview size the open camera uses. */
    public Size getPreviewSize() {
        // Returns the size only once the camera has opened, which is why CwBaseLiveFragment reads
        // it from the opened listener.
        return mImpl.getResolutionSize();
    }

    /** Called for each preview frame (format 5 = NV21) with the SDK's angle and mirror codes. */
    protected void onPreviewCallback(byte[] yuv, int width, int height, int format, int angle, int mirror) {
    }
}
