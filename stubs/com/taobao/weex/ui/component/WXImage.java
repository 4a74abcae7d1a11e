// Stand-in for the Weex SDK's image component: holds the image's styles.
package com.taobao.weex.ui.component;

import com.taobao.weex.dom.WXStyle;

public class WXImage {
    private final WXStyle styles;

    public WXImage(WXStyle styles) {
        this.styles = styles;
    }

    public WXStyle getStyles() {
        return styles;
    }
}
