// Stand-in for the Weex SDK's HTTP adapter interface (an app's network adapter; no member is called).
package com.taobao.weex.adapter;

/**
 * This interface is empty here, unlike Weex's interface, which declares sendRequest.
 */
public interface IWXHttpAdapter {
}
