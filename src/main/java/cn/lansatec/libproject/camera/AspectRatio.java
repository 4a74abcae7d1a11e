/*
 * Built only through of(), which divides both parts by their gcd, so equals and hashCode can
 * compare the stored parts directly.
 */
package cn.lansatec.libproject.camera;

/**
 * Immutable aspect ratio, kept reduced so that 4:3 and 640:480 are equal.
 */
public class AspectRatio {

    private final int mX;
    private final int mY;

    private AspectRatio(int x, int y) {
        mX = x;
        mY = y;
    }

    public static AspectRatio of(int x, int y) {
        // Example: of(1920, 1080) finds gcd 120 and stores 16:9, so it equals of(1280, 720).
        int gcd = gcd(x, y);
        return new AspectRatio(x / gcd, y / gcd);
    }

    /**
     * Euclid's algorithm: repeat (a, b) → (b, a mod b) until b is 0, then a is the gcd.
     */
    private static int gcd(int a, int b) {
        while (b != 0) {
            int c = b;
            b = a % b;
            a = c;
        }
        return a;
    }

    public float toFloat() {
        return (float) mX / mY;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AspectRatio)) {
            return false;
        }
        AspectRatio ratio = (AspectRatio) o;
        return mX == ratio.mX && mY == ratio.mY;
    }

    @Override
    public int hashCode() {
        // mX's two 16-bit halves are swapped before the XOR so that 3:4 (hash 196612) and 4:3
        // (hash 262147) differ.
        return mY ^ ((mX << (Integer.SIZE / 2)) | (mX >>> (Integer.SIZE / 2)));
    }

    @Override
    public String toString() {
        return mX + ":" + mY;
    }
}
