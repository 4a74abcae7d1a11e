// Stand-in for the vendor's native OpenGL frame renderer: draws nothing.
package cn.lansatec.sdk.gldisplay;

public class CWGLDisplay {

    public void render(GLFrameSurface surface, int theta, boolean flipH, boolean flipV, byte[] data, int width, int height, int format) {
    }

    public void release() {
    }
}
