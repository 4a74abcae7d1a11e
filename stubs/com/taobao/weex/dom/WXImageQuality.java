// Stand-in for the Weex SDK's image quality enum.
package com.taobao.weex.dom;

public enum WXImageQuality {
    /**
     * Only ORIGINAL exists here, unlike Weex, which also has LOW, NORMAL, HIGH and AUTO.
     */
    ORIGINAL
}
