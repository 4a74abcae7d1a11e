// Stand-in for the Weex SDK's nested-page container type.
package com.taobao.weex.ui.component;

public interface NestedContainer {
}
