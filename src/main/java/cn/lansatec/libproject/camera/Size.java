package cn.lansatec.libproject.camera;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * Immutable class for describing width and height dimensions.
 * 不可变的尺寸类（方便分辨率的相关操作）
 */
public class Size implements Parcelable, Comparable< Size > {

    /**
     * 宽
     */
    private final int mWidth;

    /**
     * 高
     */
    private final int mHeight;

    /**
     * Create a new immutable Size instance.
     *
     * @param width  The width of the size, in pixels
     * @param height The height of the size, in pixels
     */
    public Size (int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Parses the specified string as a size value.
     * <p/>
     * The character ':' is recognized as the separator between the width and height.
     * <p/>
     * For any {@code Size s}: {@code Size.parse(s.toString()).equals(s)}.
     *
     * @param string A size string in the form {@code width:height}
     * @return The size value represented by {@code string}.
     */
    public static Size parse(String string) {
        // Splits at the first ':' only, so "640:480:1" fails on "480:1". Any non-numeric part is
        // rethrown as IllegalArgumentException.
        int position = string.indexOf(':');
        if (position == -1) {
            throw new IllegalArgumentException("Malformed preview size: " + string);
        }
        try {
            int width = Integer.parseInt(string.substring(0, position));
            int height = Integer.parseInt(string.substring(position + 1));
            return new Size(width, height);
        }
        catch (NumberFormatException ex) {
            throw new IllegalArgumentException("Malformed preview size: " + string, ex);
        }
    }

    /**
     * Get the width of the Size (in pixels)
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * Get the height of the Size (in pixels)
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * Test for equality.
     *
     * @param obj the object to test against {@code this}
     * @return {@code true} if {@code obj} is an instance of {@code Size} and both
     * {@link #getWidth()} and {@link #getHeight()} are equal between the two Size objects.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        else if (this == obj) {
            return true;
        }
        else if (obj instanceof Size) {
            Size lhs = (Size) obj;
            return mWidth == lhs.mWidth && mHeight == lhs.mHeight;
        }
        return false;
    }

    @Override
    public String toString() {
        // A fixed locale keeps the output in plain digits, so parse can read back what this method
        // writes.
        return String.format(Locale.CHINA, "%d:%d", mWidth, mHeight);
    }

    /**
     * Float division, so a zero height gives infinity or NaN instead of throwing. For example,
     * 1920x1080 gives about 1.778.
     */
    public float toFloat() {
        return (float) mWidth / (float) mHeight;
    }

    /**
     * Width is rotated by 16 bits and XORed with height. For 640x480, 640<<16 is 41943040, and XOR
     * 480 gives 41943520.
     */
    @Override
    public int hashCode() {
        /* assuming most sizes are <2^16, doing a rotate will give us perfect hashing */
        return mHeight ^ ((mWidth << (Integer.SIZE / 2)) | (mWidth >>> (Integer.SIZE / 2)));
    }

    /**
     * buffer Size 比较整个面积
     *
     * @param another the object to compare this instance with.
     * @return a negative integer if this instance is less than {@code another}; a positive integer
     * if this instance is greater than {@code another}; {@code 0} if this instance has the
     * same order as {@code another}.
     */
    @Override
    public int compareTo(final Size another) {
        // Orders by area only. 640x480 and 480x640 compare as 0 although equals is false, so a
        // sorted set keeps only one of them.
        return mWidth * mHeight - another.mWidth * another.mHeight;
    }

    /**
     * 反转（颠倒）尺寸
     *
     * @return
     */
    public Size inverse() {
        return new Size(mHeight, mWidth);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Width is written before height. createFromParcel must read them back in the same order.
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
    }

    public static final Creator< Size > CREATOR = new Creator< Size >() {

        @Override
        public Size createFromParcel(Parcel source) {
            int width = source.readInt();
            int height = source.readInt();
            return new Size(width, height);
        }

        @Override
        public Size[] newArray(int size) {
            return new Size[size];
        }
    };
}
