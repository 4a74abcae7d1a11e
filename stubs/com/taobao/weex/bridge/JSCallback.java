// Stand-in for the Weex SDK's JSCallback: the page's callback a module answers.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
