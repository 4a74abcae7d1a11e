// Stand-in for the Weex SDK's image view: an ImageView that knows its image component.
package com.taobao.weex.ui.view;

import android.content.Context;
import android.widget.ImageView;

import com.taobao.weex.ui.component.WXImage;

public class WXImageView extends ImageView {
    private final WXImage component;

    public WXImageView(Context context, WXImage component) {
        super(context);
        this.component = component;
    }

    public WXImage getComponent() {
        return component;
    }
}
