// Stand-in for the Weex SDK's component style map.
package com.taobao.weex.dom;

import java.util.HashMap;

public class WXStyle extends HashMap<String, Object> {
    public float getBorderRadius() {
        Object radius = get("borderRadius");
        try {
            return radius == null ? 0f : Float.parseFloat(radius.toString());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
