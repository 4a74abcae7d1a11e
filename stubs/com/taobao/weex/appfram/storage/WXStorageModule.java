// Stand-in for the Weex SDK's storage module: items persist in the app's SharedPreferences.
package com.taobao.weex.appfram.storage;

import android.content.Context;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class WXStorageModule extends WXModule {
    public static final String STORE = "WXStorage";

    /**
     * Weex's storage module keeps items through its storage adapter, a SQLite database by default,
     * not in SharedPreferences.
     */
    public void setItem(String key, String value, JSCallback callback) {
        Context context = mWXSDKInstance != null ? mWXSDKInstance.getContext() : WXSDKEngine.getApplication();
        boolean saved = key != null && value != null && context != null
                && context.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit().putString(key, value).commit();
        if (callback != null) {
            Map<String, Object> result = new HashMap<>();
            result.put("result", saved ? "success" : "failed");
            result.put("data", "undefined");
            callback.invoke(result);
        }
    }
}
