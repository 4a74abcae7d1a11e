/*
 * Keeps a process-wide registry of MADContext wrappers keyed by a context ID. It finds the right
 * wrapper for a screen by reading the "__ContextID" string from a Bundle or from an Activity's
 * intent extras. Callers register a worker.Context with put and look it up later with get, which
 * also attaches the bundle and, for activities, a weak reference to the activity. They drop the
 * entry with remove or release. The map is static, so every ContextPool instance shares it, and
 * MADContext reads path and parameters from the attached bundle while passing everything else to
 * the wrapped worker.Context.
 */
package tech.belnevex.core;

import android.app.Activity;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import tech.belnevex.core.utils.MADPLogger;

import worker.Context;
import worker.CustomEncryptioner;

/**
 * 管理 MADP 的 Context，以及对 Context 的操作
 */
public class ContextPool {
    // 全局 context 池，以 contextId 区分
    private static ContextPool _pool = new ContextPool();
    /**
     * Static, so getPools and every lookup see the same map whichever ContextPool instance is
     * used; a later put with an existing ID replaces the earlier entry.
     */
    private static final Map<String, MADContext> _pools = new HashMap<>();

    /**
     * Returns the instance created once at class load; the implicit constructor is public, so
     * other instances can exist but they still share _pools.
     */
    public static ContextPool sharedPool() {
        return _pool;
    }

    /**
     * Hands out the live map itself, so changes made through it affect all later lookups.
     */
    public Map<String, MADContext> getPools() {
        return _pools;
    }

    public void put(String contextId, Context aContext) {
        // The new wrapper starts with no bundle and no activity; only the get methods attach
        // those.
        MADContext madContext = new MADContext(aContext);
        _pools.put(contextId, madContext);
    }

    /**
     * 根据 bundle 获取对应的 MADContext，并记录该 bundle
     *
     * @param bundle
     * @return MADContext
     */
    public MADContext get(Bundle bundle) {
        if (bundle == null) return null;
        // A bundle without this key, or with an ID that was never put or has already been removed,
        // yields null rather than an exception.
        String contextID = bundle.getString("__ContextID");
        if (contextID == null) return null;
        MADContext context = _pools.get(contextID);
        if (context == null) return null;

        // Overwrites any earlier bundle, so getPath and getParam afterwards read from the bundle
        // passed most recently to either get method.
        context.mBundle = bundle;

        return context;
    }

    /**
     * 根据 activity 获取对应的 MADContext
     *
     * @param activity
     * @return MADContext
     */
    public MADContext getReferenceContext(Activity activity) {
        if (activity == null) return null;
        // The extras are read again on every call, so an activity whose intent carries no extras
        // never matches an entry.
        Bundle bd = activity.getIntent().getExtras();
        if (bd == null) return null;

        String contextID = bd.getString("__ContextID");
        if (contextID == null) return null;

        // Lookup only: unlike get(Activity), this leaves mActivity and mBundle as they were.
        return _pools.get(contextID);
    }

    /**
     * 根据 activity 获取对应的 MADContext，并和 MADContext 建立弱引用
     *
     * @param activity
     * @return MADContext
     */
    public MADContext get(Activity activity) {
        // Does the same lookup as getReferenceContext, then binds the entry to this activity.
        // Holding the activity weakly means the static pool does not keep it from being garbage
        // collected.
        if (activity == null) return null;
        Bundle bd = activity.getIntent().getExtras();
        if (bd == null) return null;

        String contextID = bd.getString("__ContextID");
        if (contextID == null) return null;

        MADContext context = _pools.get(contextID);
        if (context == null) return null;

        // 建立弱引用
        context.mActivity = new WeakReference<>(activity);
        // Same effect as in get(Bundle): later path and param reads use these extras.
        context.mBundle = bd;

        return context;
    }

    public void remove(Activity activity) {
        if (activity == null) return;
        Bundle bd = activity.getIntent().getExtras();
        if (bd == null) return;

        String contextID = bd.getString("__ContextID");
        if (contextID == null) return;

        // Clears the links before dropping the entry, so code still holding this MADContext no
        // longer reaches the activity or its bundle; rawContext is left as it is.
        MADContext madContext = _pools.get(contextID);
        if (madContext != null) {
            madContext.mActivity = null;
            madContext.mBundle = null;
        }

        // Removing an ID that is not in the map does nothing.
        _pools.remove(contextID);

        MADPLogger.d("ContextPool--[remove]--activity:" + activity);
    }

    public String findContextIDforActivity(Activity activity) {
        // Returns the ID without checking whether the pool holds an entry for it; returns null
        // when the intent has no extras or no such key.
        Bundle bd = activity.getIntent().getExtras();
        if (bd == null) return null;
        return bd.getString("__ContextID");

    }

    public void release(String contextID) {
        // Drops the entry by ID only and does not clear mActivity or mBundle the way
        // remove(Activity) does.
        _pools.remove(contextID);
    }

    /**
     * 对 Context 的操作，增加实际对应的 activity 的弱引用，更新 Path 等
     */
    public class MADContext {
        /**
         * Set by the pool's get methods and cleared by remove(Activity); it is the first place
         * getPath and getParam look.
         */
        public Bundle mBundle;
        public WeakReference<? extends Activity> mActivity;
        /**
         * Target of every delegating method below, set once by the one-argument constructor.
         */
        public worker.Context rawContext;

        /**
         * Leaves rawContext null until it is assigned through the public field.
         */
        public MADContext() {
        }

        public MADContext(worker.Context aContext) {
            rawContext = aContext;
        }

        // 获取附加在bundle中的当前的 Stage 的 Path
        public String getPath() {
            if (mBundle != null) {
                // Gives null if the attached bundle lacks "__Path", but "" when no bundle is
                // attached at all.
                return mBundle.getString("__Path");
            }
            return "";
        }

        // 获取 Param 值，优先从 bundle 中读取
        // param Param 对应的 key
        public String getParam(String param) {
            if (mBundle != null) {
                // A bundle value wins over rawContext: with "city" set to "A" in the bundle and
                // "B" in rawContext, the result is "A".
                String value = mBundle.getString(param);
                if (value != null) {
                    return value;
                }
            }
            // Reached only when no bundle is attached or the bundle has no value for this key.
            return rawContext.getParam(param);
        }

        // 获取传递过来的附加数据
        public String getExtra() {
            // From here on, each method passes its arguments and result straight to rawContext
            // without touching the bundle or the activity.
            return rawContext.getExtra();
        }

        // 进行跳转到下一个 Stage
        public void next() {
            rawContext.next();
        }

        // Finish 当前 Stage
        public void finish() {
            // Forwards only; mActivity, mBundle and the pool entry stay as they were.
            rawContext.finish();
        }

        // 运行新的 Stage
        public void launchStage(String stageName) {
            rawContext.launchStage(stageName);
        }

        // 替换当前的 Stage
        public void replaceStage(String stageName) {
            rawContext.replaceStage(stageName);
        }

        // 获取安全保存的数据
        public String secureGetString(String key) {
            return rawContext.secureGetString(key);
        }

        // 安全保存数据
        public void secureSetString(String key, String raw) {
            rawContext.secureSetString(key, raw);
        }

        // 以 SM4 算法获取 secure 数据
        public String secureGetSm4(String key) {
            return rawContext.secureGetSm4(key);
        }

        // 以 SM4 算法 secure 保存数据
        public void secureSetSm4(String key, String raw) {
            rawContext.secureSetSm4(key, raw);
        }

        // 获取当前 session 中保存的数据
        public String sessionGetString(String key) {
            return rawContext.sessionGetString(key);
        }

        // 在当前 session 中保存数据
        public void sessionSetString(String key, String raw) {
            rawContext.sessionSetString(key, raw);
        }

        // 设置 token
        public long setToken(String token) {
            return rawContext.setToken(token);
        }

        // 抹除 token
        public void clearToken() {
            rawContext.clearToken();
        }

        // 校验 token 状态
        public long checkToken() {
            return rawContext.checkToken();
        }

        // 获取 token 中对应 key 的数据
        public String getTokenClaimString(String key) {
            return rawContext.getTokenClaimString(key);
        }

        public String getTimestamp() {
            return rawContext.getTimestamp();
        }

        public void setTimestamp(String tm) {
            rawContext.setTimestamp(tm);
        }

        public String getTokenClaimKeys() {
            return rawContext.getTokenClaimKeys();
        }

        public String envGet(String key) {
            return rawContext.envGet(key);
        }

        public String hashSHA256(String input) {
            return rawContext.hashSHA256(input);
        }

        public String getMappedFileUrl(String url) {
            return rawContext.getMappedFileUrl(url);
        }

        // 处理二维码
        public long handleQRCode(String code) {
            return rawContext.handleQRCode(code);
        }

        /**
         * The pool entry stays registered after this call until remove or release is called.
         */
        public void shutdown() {
            rawContext.shutdown();
        }

        // 获取设备签名
        public String deviceSignature() {
            return rawContext.deviceSignature();
        }

        // 刷新仓库
        public long refreshRepo(String input) {
            return rawContext.refreshRepo(input);
        }

        // 刷新中心仓库
        public long refreshCentral() {
            return rawContext.refreshCentral();
        }

        // 判断某个 Stage 是否可用
        public long isStageAvailable(String stageName) {
            return rawContext.isStageAvailable(stageName);
        }

        // 获取映射后的 URL
        public String getMappedUrl(String url) {
            return rawContext.getMappedUrl(url);
        }

        // 获取注册表中的字符串
        public String getRegistryString(String input) {
            return rawContext.getRegistryString(input);
        }

        // 获取环境的 key 列表
        public String getEnvKeys() {
            return rawContext.getEnvKeys();
        }

        public void switchEnv(String env) {
            rawContext.switchEnv(env);
        }

        public String proxyGetAddress() {
            return rawContext.proxyGetAddress();
        }

        public String proxyGetHost() {
            return rawContext.proxyGetHost();
        }

        public long proxyGetPort() {
            return rawContext.proxyGetPort();
        }

        public void recordEvent(String eventActionType, String customEventContent) {
            rawContext.recordEvent(eventActionType, customEventContent);
        }

        public long handleGray(String version) {
            return rawContext.handleGray(version);
        }

        // 注册自研加密/解密逻辑，handler 为空时直接返回 0
        public long registryCustomEncryption(CustomEncryptioner handler, int type) {
            // A non-null handler is passed on with type unchanged, and the result comes from
            // rawContext.
            if (handler == null) return 0;
            return rawContext.registryCustomEncryption(handler, type);
        }

        // 取消自研加解密
        public long cancelCustomEncryption() {
            return rawContext.cancelCustomEncryption();
        }

        // 用某个值来结束当前Stage
        public void finishWithReturnValue(String value) {
            rawContext.finishWithReturnValue(value);
        }

        // 获取返回值
        public String getReturnValue() {
            return rawContext.getReturnValue();
        }

        // 通过context获取appinfo
        public String getAppInfo() {
            return rawContext.getAppInfo();
        }

        // 结束到指定的 Stage
        public void finishTo(String stageName) {
            rawContext.finishTo(stageName);
        }

        // 获取当前导航信息
        public String navigationGetCurrent() {
            return rawContext.navigationGetCurrent();
        }

        // 获取用户分组
        public String getUserGroup() {
            return rawContext.getUserGroup();
        }
    }
}
