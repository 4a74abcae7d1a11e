// Stand-in for the vendor's native face-beauty SDK: no algorithm, frames pass through unchanged.
package cn.lansatec.sdk.sdk.beauty;

import cn.lansatec.sdk.entity.beauty.BeautyInputImage;
import cn.lansatec.sdk.entity.beauty.BeautyOutputImage;

public class BeautySdk {
    private static long sNextHandle = 1;

    public synchronized long createFaceBeauty(String modelPath, String arg1, String arg2, String arg3) {
        return sNextHandle++;
    }

    public void setFaceBeautyParam(long handle, String key, float value) {
    }

    public void destroyFaceBeauty(long handle) {
    }

    public BeautyOutputImage doFaceBeautyFrame(long handle, BeautyInputImage input, int ops) {
        return new BeautyOutputImage(input.getData(), input.getWidth(), input.getHeight());
    }
}
