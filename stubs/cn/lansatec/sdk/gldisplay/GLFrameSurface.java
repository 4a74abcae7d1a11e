// Stand-in for the vendor's GL surface view that shows beautified frames: a plain empty view.
package cn.lansatec.sdk.gldisplay;

import android.content.Context;
import android.view.View;

public class GLFrameSurface extends View {

    public GLFrameSurface(Context context) {
        super(context);
    }
}
