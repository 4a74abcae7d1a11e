/*
 * Holds, process-wide, at most one close-view template and one error-page template set by the app,
 * and screens read them through the getters. Setting null returns to the state with no custom
 * view.
 */
package tech.belnevex.core.customview;

/**
 * The custom views an app registers for its screens; null when it registered none.
 */
public class MADPCustomViewManager {
    private static final MADPCustomViewManager INSTANCE = new MADPCustomViewManager();
    private IMADPCustomViewTemplate customViewTemplate;
    private CustomErrorPageTemplate customErrorPageTemplate;

    public static MADPCustomViewManager getInstance() {
        return INSTANCE;
    }

    public IMADPCustomViewTemplate getCustomViewTemplate() {
        return customViewTemplate;
    }

    public void setCustomViewTemplate(IMADPCustomViewTemplate template) {
        customViewTemplate = template;
    }

    public CustomErrorPageTemplate getCustomErrorPageTemplate() {
        return customErrorPageTemplate;
    }

    public void setCustomErrorPageTemplate(CustomErrorPageTemplate template) {
        customErrorPageTemplate = template;
    }
}
