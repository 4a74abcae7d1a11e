// Stand-in for the Weex SDK's page instance: runs no JavaScript; renderByUrl reads the bundle at the
// URL (asset, file or http) and reports a plain page view and success, or an exception.
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.ui.component.NestedContainer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;

public class WXSDKInstance {
    private final Context context;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final Map<String, WXModule> modules = new HashMap<>();
    private RenderContainer renderContainer;
    private IWXRenderListener renderListener;
    private volatile boolean destroyed;

    public interface NestedInstanceInterceptor {
        void onCreateNestInstance(WXSDKInstance instance, NestedContainer container);
    }

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setRenderContainer(RenderContainer container) {
        renderContainer = container;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        renderListener = listener;
    }

    // No nested pages, no component tracking: these settings change nothing here.
    public void setNestedInstanceInterceptor(NestedInstanceInterceptor interceptor) {
    }

    public void setBundleUrl(String url) {
    }

    public void setTrackComponent(boolean track) {
    }

    /** The module registered under the name, created for this instance on first use (the page's way to a module). */
    public WXModule getModule(String name) {
        WXModule module = modules.get(name);
        Class<? extends WXModule> cls = WXSDKEngine.getModuleClass(name);
        if (module == null && cls != null) {
            try {
                module = cls.newInstance();
            } catch (Exception e) {
                return null;
            }
            module.mWXSDKInstance = this;
            modules.put(name, module);
        }
        return module;
    }

    /** Reads the bundle off the main thread, then reports on it; a destroyed instance reports nothing. */
    public void renderByUrl(String pageName, final String url, Map<String, Object> options, String jsonInitData, WXRenderStrategy strategy) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String errCode = null;
                String msg = null;
                try {
                    if (readBundle(url).length == 0) {
                        errCode = "wx_empty_bundle";
                        msg = "bundle is empty: " + url;
                    }
                } catch (SSLException e) {
                    errCode = "wx_network_error";
                    msg = "通讯异常,证书不合法";
                } catch (Exception e) {
                    errCode = "wx_network_error";
                    msg = String.valueOf(e);
                }
                final String code = errCode;
                final String message = msg;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        report(code, message);
                    }
                });
            }
        }, "weex-render").start();
    }

    /**
     * onRenderSuccess gets the root's size at this moment, which is 0 by 0 for a view not yet laid
     * out, whereas Weex reports the size of the laid-out page.
     */
    private void report(String errCode, String msg) {
        IWXRenderListener listener = renderListener;
        if (destroyed || listener == null) {
            return;
        }
        if (errCode != null) {
            listener.onException(this, errCode, msg);
            return;
        }
        View page = new View(context);
        View root = page;
        if (renderContainer != null) {
            renderContainer.addView(page);
            root = renderContainer;
        }
        listener.onViewCreated(this, root);
        listener.onRenderSuccess(this, root.getWidth(), root.getHeight());
    }

    /**
     * A network bundle is fetched here with URL.openStream, and the HTTP adapter given to
     * WXSDKEngine.initialize is never used, unlike Weex, which downloads bundles through that
     * adapter.
     */
    private byte[] readBundle(String url) throws IOException {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String path = uri.getPath();
        InputStream in;
        if (scheme == null && path != null && !path.startsWith("/")) {
            in = context.getAssets().open(path);
        } else if ((scheme == null || "file".equals(scheme)) && path != null && path.startsWith("/android_asset/")) {
            in = context.getAssets().open(path.substring("/android_asset/".length()));
        } else if (scheme == null || "file".equals(scheme)) {
            in = new FileInputStream(path);
        } else {
            in = new URL(url).openStream();
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public boolean onBackPressed() {
        // No page script is running that could take the back event.
        return false;
    }

    public void onActivityCreate() {
    }

    /**
     * Resume, pause and stop reach no module in this stub, unlike Weex, which passes each
     * lifecycle call on to the instance's modules, as onActivityDestroy does here.
     */
    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
        for (WXModule module : modules.values()) {
            module.onActivityDestroy();
        }
    }

    /**
     * Permission and activity results go to no module here, unlike Weex, which hands them to the
     * instance's modules.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void destroy() {
        destroyed = true;
        modules.clear();
        renderListener = null;
    }
}
