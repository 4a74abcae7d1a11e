/*
 * After the Weex screen is created, this resizes its window to a share of the display height and
 * pins it to the bottom. The share comes from the stage's x-heightScale parameter. Example: a
 * scale of 0.6 on a 2000 px tall display gives a 1200 px window.
 */
package tech.belnevex.core;

import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import tech.belnevex.core.utils.ColorUtil;

/**
 * The translucent Weex screen as a bottom window whose height is the stage's x-heightScale share
 * of the screen (half by default).
 */
public class TranslucentWithHeightActivity extends TranslucentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContextPool.MADContext madContext = ContextPool.sharedPool().getReferenceContext(this);
        // The window is left as it is when there is no pooled context or the screen is already
        // finishing.
        if (madContext == null || isFinishing()) {
            return;
        }
        // 0.5 is the fallback passed to parseFloat.
        float scale = ColorUtil.parseFloat(madContext.getParam("x-heightScale"), 0.5f);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = (int) (getResources().getDisplayMetrics().heightPixels * scale);
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
    }
}
