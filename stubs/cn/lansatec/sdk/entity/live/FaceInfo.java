// Stand-in for the vendor face-detect SDK's face result (plain data holder with its rect and quality).
package cn.lansatec.sdk.entity.live;

public class FaceInfo {
    private final FaceRect rect;
    private final FaceQuality quality;

    public FaceInfo(FaceRect rect, FaceQuality quality) {
        this.rect = rect;
        this.quality = quality;
    }

    public FaceRect getRect() {
        return rect;
    }

    public FaceQuality getQuality() {
        return quality;
    }

    public static class FaceRect {
        private final int height;

        public FaceRect(int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }
    }

    public static class FaceQuality {
        private final float confidence;
        private final float clarity;
        private final float occlusion;

        public FaceQuality(float confidence, float clarity, float occlusion) {
            this.confidence = confidence;
            this.clarity = clarity;
            this.occlusion = occlusion;
        }

        public float getConfidence() {
            return confidence;
        }

        public float getClarity() {
            return clarity;
        }

        public float getOcclusion() {
            return occlusion;
        }
    }
}
