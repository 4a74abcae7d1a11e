/*
 * create() captures the application and an optional HTTP adapter. init() passes them, with a new
 * ImageHttpsAdapter, to WXSDKEngine.initialize and then registers the two modules. Only init()
 * touches the engine, so nothing happens until it is called.
 */
package tech.belnevex.core.weexsupport;

import android.app.Application;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.adapter.IWXHttpAdapter;

import tech.belnevex.core.utils.MADPLogger;
import tech.belnevex.core.weexsupport.image.ImageHttpsAdapter;
import tech.belnevex.core.weexsupport.module.WXLansaTecFaceModule;
import tech.belnevex.core.weexsupport.module.WXLansaTecOCRModule;

/**
 * Starts the Weex engine with the app's image adapter and its modules.
 */
public class WeexInitializer {
    private final Application application;
    private final IWXHttpAdapter httpAdapter;

    private WeexInitializer(Application application, IWXHttpAdapter httpAdapter) {
        this.application = application;
        this.httpAdapter = httpAdapter;
    }

    /** A null httpAdapter leaves the engine's own network access in use. */
    public static WeexInitializer create(Application application, IWXHttpAdapter httpAdapter) {
        return new WeexInitializer(application, httpAdapter);
    }

    public void init() {
        WXSDKEngine.initialize(application, new ImageHttpsAdapter(), httpAdapter);
        // The string is the name a Weex page asks for; renaming it breaks pages that use the old
        // name.
        WXSDKEngine.registerModule("WXLansaTecFaceModule", WXLansaTecFaceModule.class);
        WXSDKEngine.registerModule("WXLansaTecOCRModule", WXLansaTecOCRModule.class);
        MADPLogger.d("WeexInitializer::Weex engine initialised");
    }
}
