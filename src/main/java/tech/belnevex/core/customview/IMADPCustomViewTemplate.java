/*
 * Called with the activity and the stage's pooled context, so the app can build a close view that
 * fits the stage and add it to the given container.
 */
package tech.belnevex.core.customview;

import android.app.Activity;
import android.view.ViewGroup;

import tech.belnevex.core.ContextPool;

/**
 * An app's own close button: it fills the right bar's close-view container.
 */
public interface IMADPCustomViewTemplate {
    void customCloseContainerChildView(Activity activity, ContextPool.MADContext context, ViewGroup container);
}
