// Stand-in for the vendor beauty SDK's output frame (plain data holder).
package cn.lansatec.sdk.entity.beauty;

public class BeautyOutputImage {
    private final byte[] data;
    private final int width;
    private final int height;

    public BeautyOutputImage(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
