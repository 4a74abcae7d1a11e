/*
 * Operations a camera view offers: open and close, focus, capture, and settings for facing, aspect
 * ratio, resolution, autofocus and display orientation.
 */
package cn.lansatec.libproject.camera;

public interface ICameraView {
    void setCallbackBridge(CwCameraView.CallbackBridge bridge);

    boolean start();

    void stop();

    void focus();

    boolean isCameraOpened();

    void setFacing(int facing);

    int getFacing();
    boolean setAspectRatio(AspectRatio ratio);

    boolean setResolutionSize(Size size);
    Size getResolutionSize();

    void setAutoFocus(boolean autoFocus);

    boolean getAutoFocus();

    void takePicture();

    void setDisplayOrientation(int displayOrientation);
}
