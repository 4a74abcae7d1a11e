// Stand-in for the Weex SDK's WXSDKEngine: keeps the application, adapters and registered modules.
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXModule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXSDKEngine {
    private static volatile Application application;
    private static IWXImgLoaderAdapter imgAdapter;
    private static IWXHttpAdapter httpAdapter;
    private static final Map<String, Class<? extends WXModule>> modules = new ConcurrentHashMap<>();

    /**
     * Only the application and adapters are kept here; Weex's engine setup also starts its
     * JavaScript framework, which this stub never loads.
     */
    public static void initialize(Application app, IWXImgLoaderAdapter imgLoaderAdapter, IWXHttpAdapter iwxHttpAdapter) {
        imgAdapter = imgLoaderAdapter;
        httpAdapter = iwxHttpAdapter;
        application = app;
    }

    public static boolean isInitialized() {
        return application != null;
    }

    public static Application getApplication() {
        return application;
    }

    public static IWXImgLoaderAdapter getIWXImgLoaderAdapter() {
        return imgAdapter;
    }

    /**
     * Weex's registerModule is declared to throw WXException; this one throws nothing and answers
     * false on a null name or class.
     */
    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) {
        if (moduleName == null || moduleClass == null) {
            return false;
        }
        modules.put(moduleName, moduleClass);
        return true;
    }

    static Class<? extends WXModule> getModuleClass(String moduleName) {
        return modules.get(moduleName);
    }
}
