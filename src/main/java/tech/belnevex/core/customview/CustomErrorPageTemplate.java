/*
 * Lets an app draw its own page into the screen's root view, and it is also given the activity and
 * the MADWebView.
 */
package tech.belnevex.core.customview;

import android.app.Activity;
import android.view.ViewGroup;

import tech.belnevex.core.MADWebView;

/**
 * An app's own error page for web screens, shown in place of the default one.
 */
public interface CustomErrorPageTemplate {
    void showWebErrorPage(Activity activity, ViewGroup rootView, MADWebView webView);
}
