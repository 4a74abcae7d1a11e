// Stand-in for the vendor face-detect SDK's frame (plain data holder).
package cn.lansatec.sdk.entity.live;

public class FaceDetectFrame {
    private final byte[] data;
    private final int dataLen;
    private final int width;
    private final int height;
    private final int mirror;
    private final int format;
    private final int angle;
    private final int ops;
    private final int param1;
    private final int param2;
    private FaceInfo.FaceRect faceRect;

    public FaceDetectFrame(byte[] data, int dataLen, int width, int height, int mirror, int format, int angle, int ops, int param1, int param2) {
        this.data = data;
        this.dataLen = dataLen;
        this.width = width;
        this.height = height;
        this.mirror = mirror;
        this.format = format;
        this.angle = angle;
        this.ops = ops;
        this.param1 = param1;
        this.param2 = param2;
    }

    public void setFaceRect(FaceInfo.FaceRect faceRect) {
        this.faceRect = faceRect;
    }
}
