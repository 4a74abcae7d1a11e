// Stand-in for the Weex SDK's render strategy enum.
package com.taobao.weex.common;

public enum WXRenderStrategy {
    /**
     * Only APPEND_ASYNC exists here, unlike Weex, which also has APPEND_ONCE.
     */
    APPEND_ASYNC
}
