/*
 * Sets up one process-wide worker runtime and routes app calls to it. In the main process,
 * initEnvironment sets up dispatcher listeners, the Weex SDK and router routes, and fills a shared
 * Environ with paths, app values and device values. It then starts two pool tasks: one builds the
 * ServiceWorker from that Environ and settles the device ID, and the other waits for a current
 * activity before pulling worker events forever and passing each one to the Dispatcher. The other
 * public methods act on the static serviceWorker: while it is null, getters return a fallback and
 * setters start a thread that polls until it exists. The fatal-error, update-error and
 * resource-index registrations stop the defaults from being set if called before initEnvironment,
 * while initGrayListener only acts after initEnvironment has run with a non-zero grayType.
 */
package tech.belnevex.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.taobao.weex.adapter.IWXHttpAdapter;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import tech.belnevex.core.crash.CrashGuard;
import tech.belnevex.core.crash.CrashListener;
import tech.belnevex.core.dispatch.Dispatcher;
import tech.belnevex.core.gray.GrayUIListener;
import tech.belnevex.core.interfaces.FatalErrorListener;
import tech.belnevex.core.interfaces.UpdateErrorListener;
import tech.belnevex.core.resindex.ResourceIndexingListener;
import tech.belnevex.core.utils.Bootstrapper;
import tech.belnevex.core.utils.MADConfig;
import tech.belnevex.core.utils.MADPLogger;
import tech.belnevex.core.weexsupport.WeexInitializer;
import tech.belnevex.core.weexsupport.device.DeviceInfo;

import worker.ApiResponse;
import worker.CustomEncryptioner;
import worker.Environ;
import worker.Event;
import worker.ServiceWorker;
import worker.Worker;

/**
 * 环境引擎，支持管理环境地初始化，worker的创建等。
 */
public final class Engine {

    /**
     * Activity lifecycle callbacks shared by the whole process. initEnvironment registers them
     * with the application, and initWorkerEnv hands them the worker once it exists.
     */
    private static final LifecycleCallbacks mCallbacks = new LifecycleCallbacks(null);

    /**
     * Set by every initEnvironment call before the main-process check, so it holds the last flag
     * passed in any process.
     */
    private static boolean openLog;

    /**
     * Application context, set by every initEnvironment call in any process and later used to read
     * version and operator values into the Environ.
     */
    private static Context context;

    /**
     * 判断ui模块是否自定义fatalError页面
     */
    private static boolean mIsFatalErrorDialogCustom = false;
    /**
     * True only when the last main-process initEnvironment call had a non-zero grayType;
     * initGrayListener drops its listener while this is false.
     */
    private static boolean mIsGrayCustom = false;
    /**
     * Set by initResIndexListener; when true, initEnvironment does not install the null
     * resource-index listener in the SYNC model.
     */
    private static boolean mIsResIndexCustom = false;
    /**
     * True when the launch model resolved in initEnvironment is SYNC, which includes a null model
     * because null is turned into SYNC first.
     */
    private static boolean useSyncLaunchModel = false;

    /**
     * 判断是否自定义更新失败页面
     */
    private static boolean mIsUpdateErrorDialogCustom = false;

    /**
     * Private constructor: every member is static, so no instance is needed.
     */
    private Engine() {
    }

    @Deprecated
    public static void initEnvironment(Application application) {
        // Same as the three-argument form with logging on and no gray type, proxy or HTTP adapter.
        initEnvironment(application, true, null);
    }

    @Deprecated
    public static void initEnvironment(Application application, InitEnvCallback initEnvCallback) {
        initEnvironment(application, true, initEnvCallback);
    }

    public static void initEnvironment(Application application, boolean openLog, InitEnvCallback initEnvCallback) {
        // Ends in the full form with an empty proxy, the Cockroach crash guard on, no port
        // service, the SYNC model, grayType 0 and no HTTP adapter.
        initEnvironment(application, openLog, "", initEnvCallback);
    }

    public static void initEnvironment(Application application, boolean openLog, String httpProxy, InitEnvCallback initEnvCallback) {
        initEnvironment(application, openLog, true, httpProxy, 0, initEnvCallback);
    }

    public static void initEnvironment(Application application, boolean openLog, boolean enableCockroach, InitEnvCallback initEnvCallback) {
        // Lets the caller turn the crash guard off; the proxy stays empty and grayType stays 0.
        initEnvironment(application, openLog, enableCockroach, "", 0, initEnvCallback);
    }

    public static void initEnvironment(Application application, boolean openLog, boolean enableCockroach, MADConfig.LaunchModel launchModel,
        InitEnvCallback initEnvCallback) {
        // Keeps the caller's launch model, which the full form replaces with SYNC if null; port
        // service off, empty proxy, grayType 0.
        initEnvironment(application, openLog, enableCockroach, false, launchModel, "", 0, null, initEnvCallback);
    }

    public static void initEnvironment(Application application, boolean openLog, boolean enableCockroach, boolean usePortService,
        InitEnvCallback initEnvCallback) {
        // Fixes the SYNC model, so the default resource-index listener is installed unless a
        // custom one was registered first.
        initEnvironment(application, openLog, enableCockroach, usePortService, MADConfig.LaunchModel.SYNC, "", 0, null, initEnvCallback);
    }

    public static void initEnvironment(Application application, boolean openLog, int grayType, InitEnvCallback initEnvCallback) {
        // Any non-zero grayType marks the gray UI as custom. No default gray listener is set, and
        // a later initGrayListener then takes effect.
        initEnvironment(application, openLog, true, "", grayType, initEnvCallback);
    }

    public static void initEnvironment(Application application, boolean openLog, boolean enableCockroach, String httpProxy, int grayType,
        InitEnvCallback initEnvCallback) {
        // Chooses usePortService false and the SYNC model; on a device below Lollipop the port
        // service is still forced on by the full form.
        initEnvironment(application, openLog, enableCockroach, false, MADConfig.LaunchModel.SYNC, httpProxy, grayType, null, initEnvCallback);
    }

    public static void initEnvironment(Application application, boolean openLog, boolean enableCockroach, boolean usePortService,
        MADConfig.LaunchModel launchModel, String httpProxy, int grayType, InitEnvCallback initEnvCallback) {
        initEnvironment(application, openLog, enableCockroach, usePortService, launchModel, httpProxy, grayType, null, initEnvCallback);
    }

    /**
     * 初始化引擎环境
     * @param application Application实例
     */
    public static void initEnvironment(final Application application, boolean openLog, boolean enableCockroach, boolean usePortService,
                                       MADConfig.LaunchModel launchModel, String httpProxy, int grayType, IWXHttpAdapter iwxHttpAdapter,
                                       InitEnvCallback initEnvCallback) {
        // The package name is compared with the current process name below. Only the main process,
        // whose name equals the package name, does the full setup; other processes only get the
        // port-service flags, context and log flag.
        String host = application.getPackageName();
        System.out.println("Engine::getPackageName:" + host);

            String clientProcessName = AppUtils.getProcessName(application, android.os.Process.myPid());
        System.out.println("Engine::clientProcessName:" + clientProcessName);
        // portServiceEnabled keeps the caller's choice, while usePortService is the value actually
        // applied and written into the Environ.
        MADConfig.portServiceEnabled = usePortService;
        // below Lollipop the port service is always used
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            MADConfig.usePortService = true;
        } else {
            MADConfig.usePortService = usePortService;
        }
        context = application.getApplicationContext();
        Engine.openLog = openLog;
        if (host.equals(clientProcessName)) {                                  //主进程
            MADPLogger.setIsDebug(openLog);
            // Only prints the SDK build number from a raw resource and a permissions note; it does
            // not change any setup state.
            getSDKBuildVersion(application);
            // context
            Router.sharedRouter().setContext(application.getApplicationContext());
            // 页面生命周期回调
            application.registerActivityLifecycleCallbacks(mCallbacks);

            if (launchModel == null) {
                launchModel = MADConfig.LaunchModel.SYNC;
            }
            // The null case was turned into SYNC just above, so a caller passing null counts as
            // sync here.
            useSyncLaunchModel = MADConfig.LaunchModel.SYNC.equals(launchModel);

            Dispatcher.getInstance().prepare();

            if (!mIsFatalErrorDialogCustom) {
                //注册默认的fatalError页面
                Dispatcher.getInstance().setFatalErrorListener(false, null);
            }
            // grayType 0 installs the default gray listener and clears the custom flag. Example:
            // grayType 1 sets mIsGrayCustom true and installs nothing, so a later
            // initGrayListener(l) calls setGrayListener(true, l).
            if (grayType == 0) {
                mIsGrayCustom = false;
                Dispatcher.getInstance().setGrayListener(false, null);
            } else {
                mIsGrayCustom = true;
            }
            // The null resource-index listener is set only in the SYNC model, and only if
            // initResIndexListener was not called first; in other models nothing is set here.
            if (useSyncLaunchModel && !mIsResIndexCustom) {
                Dispatcher.getInstance().setResIndexListener(null);
            }

            // Skipped when initUpdateErrorListener ran earlier, so the custom page is not
            // overwritten by the default.
            if (!mIsUpdateErrorDialogCustom) {
                //注册默认的UpdateError页面
                Dispatcher.getInstance().setUpdateErrorListener(false, null);
            }

            //初始WeexSDK
            WeexInitializer.create(application, iwxHttpAdapter).init();

            // register module activity
            Router.sharedRouter().map("weex", WeexActivity.class);
            Router.sharedRouter().map("translucent", TranslucentActivity.class);
            Router.sharedRouter().map("heightScale", TranslucentWithHeightActivity.class);
            Router.sharedRouter().map("web", WebActivity.class);

            // The callback runs before the Environ is built and before either worker task starts,
            // so it cannot rely on serviceWorker existing yet.
            if (initEnvCallback != null) {
                initEnvCallback.doInitFinish();
            }
            // Directories come from the application context; TmpDir gets the same cache directory
            // as CacheDir.
            final String DataDir = application.getApplicationContext().getFilesDir().toString();
            final String CacheDir = application.getApplicationContext().getCacheDir().toString();
            final String TmpDir = application.getApplicationContext().getCacheDir().toString();
            // A null proxy is stored as an empty string in the Environ.
            final String finalHttpProxy = httpProxy == null ? "" : httpProxy;
            env = Worker.newEnviron();
            // A new environment gets its own worker, made once from it by getServiceWorker.
            serviceWorker = null;
            env.setEnv("DataDir", DataDir);
            env.setEnv("CacheDir", CacheDir);
            env.setEnv("TmpDir", TmpDir);
            // launchModel is never null here; its text form is lower-cased before it is stored.
            env.setEnv("launchModel", launchModel.toString().toLowerCase());

            env.setEnv("versionName", AppUtils.getVersionName(context));
            env.setEnv("versionCode", AppUtils.getVersionCode(context));
            env.setEnv("OSType", "android");
            env.setEnv("Brand", Build.BRAND);  // 品牌： eg. HUAWEI
            env.setEnv("OSVersion", Build.VERSION.RELEASE);
            env.setEnv("OSVersionCode", Build.VERSION.SDK);
            env.setEnv("DeviceModel", Build.MODEL);
            // The mask keeps only the size bits of screenLayout. Example: an xlarge screen (4) is
            // at least large (3), so it reports Android PAD; small and normal screens report
            // Android Phone.
            env.setEnv("DeviceType",(application.getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "Android PAD" : "Android Phone");
            env.setEnv("OperatorNumber", DeviceInfo.getOperatorNumber(context));

            env.setEnv("OpenLog", openLog?"true":"false");
            env.setEnv("ApplicationID", application.getApplicationContext().getPackageName());
            env.setEnv("PackageName", application.getApplicationContext().getPackageName());
            env.setEnv("httpProxy", finalHttpProxy);
            // Writes the applied flag, not the caller's, so below Lollipop this is always true.
            env.setEnv("usePortService", !MADConfig.usePortService ? "false" : "true");


            // With no braces, the if covers only initCockroach; Bootstrapper.init runs whether or
            // not the crash guard is enabled.
            if (enableCockroach)
                // init cockroach
                initCockroach(application);
            Bootstrapper.init(application);

            //同步启动
                 new AsyncTask<Void,Void,Void>(){
                     @Override
                     protected Void doInBackground(Void... params) {
                         MADPLogger.d("Engine::loopWorkerEvent::sync model");
                         // Polls every 20 ms until some activity is current, then enters
                         // loopWorkerEvent, which never returns. This pool thread is therefore
                         // held for the life of the process. It runs whatever launch model was
                         // chosen.
                         while (true){
                             Activity activity= AppManagerDelegate.getInstance().currentActivity();
                             MADPLogger.d("Engine" , "syncStart wait activity=" + activity);
                             if(activity !=null){
                                 loopWorkerEvent(application);
                                 return null;
                             }
                             try {
                                 // An interrupt is only printed, and the loop goes on polling.
                                 Thread.sleep(20);
                             } catch (InterruptedException e) {
                                 e.printStackTrace();
                             }
                         }
                     }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

             new AsyncTask<Void,Void,Void>(){

                @Override
                protected Void doInBackground(Void... params) {
                    // params is an array, so its reference is logged rather than its contents.
                    MADPLogger.d("Engine::initWorkerEnv::params = [" + params + "]");
                    // This is the only place in the init path that creates serviceWorker. startup,
                    // secureSetString, sessionSetString, launchStage and registryCustomEncryption
                    // poll until it is non-null. It runs in parallel with the event-loop task
                    // above.
                    initWorkerEnv(env, application, openLog);
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    /**
     * Has an empty body, so calling it changes nothing.
     */
    public static void initCQBConfig(Application application, String abDeveloperToken, String abProductToken) {
    }

    /**
     * If called before initEnvironment, the default fatal-error page is never installed; if called
     * after, the custom listener is set after the default.
     */
    public static void initFatalErrorListener(FatalErrorListener fatalErrorListener) {
        //init 自定义fatalError页面
        Dispatcher.getInstance().setFatalErrorListener(true, fatalErrorListener);
        mIsFatalErrorDialogCustom = true;
    }
    /**
     * Does nothing unless initEnvironment has already run in the main process with a non-zero
     * grayType; a call made earlier is dropped, not saved.
     */
    public static void initGrayListener(GrayUIListener grayUIListener) {
        if (mIsGrayCustom) {
            Dispatcher.getInstance().setGrayListener(true, grayUIListener);
        }
    }

    /**
     * Unlike the other registrations it takes no custom flag. Calling it before initEnvironment
     * stops the SYNC-model default from being set.
     */
    public static void initResIndexListener(ResourceIndexingListener resIdxListener) {
        Dispatcher.getInstance().setResIndexListener(resIdxListener);
        mIsResIndexCustom = true;
    }

    /**
     * If called before initEnvironment, the default update-error page is never installed.
     */
    public static void initUpdateErrorListener(UpdateErrorListener updateErrorListener) {
        Dispatcher.getInstance().setUpdateErrorListener(true, updateErrorListener);
        mIsUpdateErrorDialogCustom = true;
    }

    /**
     * 输出版本号
     */
    private static void getSDKBuildVersion(Context context){
        Properties props = new Properties();

        // Any failure to open or read the raw resource is only logged, so environment setup
        // carries on.
        try {
            props.load(context.getResources().openRawResource(R.raw.madpversion));
            if (props.containsKey("build.number")) {
                System.out.println("SDK Build Number: " + props.getProperty("build.number"));
            } else {
                MADPLogger.d("Engine::BuildVersion::无版本标识(版本号自359开始添加)");
            }
        } catch (Exception e) {
            MADPLogger.d("Engine::BuildVersion::异常(版本号自359开始添加)::ex:" + e.getMessage());
        }
        MADPLogger.d("请注意：为保证SDK清单文件中权限最小化输出，除了基础权限外，其他权限均需要应用层手动添加到对应清单文件（AndroidManifest.xml）中，具体请参阅SDK中的清单文件！");
    }


    /**
     * 监听到达事件
     */
    private static void loopWorkerEvent(Application application){
            // Never returns. After a null event or any exception, eventGet is called again at
            // once, so the calling pool thread stays in this loop.
            while (true) {
                try {
                    Event evt = Worker.eventGet();
                    if (evt == null) {
                        continue;
                    }
                    // Counts every non-null event before dispatch, including events whose dispatch
                    // then throws.
                    Dispatcher.getInstance().setEventCount(Dispatcher.getInstance().getEventCount() + 1);
                    MADPLogger.i("New Event: ", evt.getCommand());
                    MADPLogger.i("Command Module: ", evt.getModule());
                    MADPLogger.i("Command Name: ", evt.getName());
                    MADPLogger.i("Command Path: ", evt.getPath());
                    MADPLogger.i("Command Tag: ", evt.getTag());
                    // Passes the current serviceWorker field as it stands, so an event read before
                    // initWorkerEnv has run is dispatched with a null worker.
                    Dispatcher.getInstance().dispatchEvent(application, serviceWorker, evt, env);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    }

    /**
     * 初始化Work
     */
    private static void initWorkerEnv(Environ env, Application application, boolean isOpenLog) {
        // getServiceWorker returns the existing worker if another caller created it first; the
        // lifecycle callbacks get that same instance.
        serviceWorker = getServiceWorker();
        mCallbacks.setServiceWorker(serviceWorker);
        String deviceId = Settings.Secure.getString(application.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    // The system Android ID is kept unless it is null, shorter than 15 characters
                    // or equal to the fixed value listed. In those cases the ID saved under
                    // __DeviceID in the worker's secure store is tried instead.
                    if (deviceId == null || deviceId.equals("9774d56d682e549c") || deviceId.length() < 15) {
                        deviceId = serviceWorker.secureGetString("__DeviceID");
            // Example: on first launch with an unusable Android ID, nothing is saved, so a fresh
            // random ID is made and stored. Later launches read it back from the store.
            if (deviceId == null || deviceId.length() < 15) {
                SecureRandom rnd = new SecureRandom();
                // 64 random bits as 16 hex digits, leading zeros kept, so the saved ID passes the
                // length check above on every later launch.
                deviceId = String.format("%016x", new BigInteger(64, rnd));
                serviceWorker.secureSetString("__DeviceID", deviceId);
            }
        }
                    // The same ID goes under three keys, so DeviceID, IDFA and UniqueID always
                    // match.
                    env.setEnv("DeviceID", deviceId);
        env.setEnv("IDFA", deviceId);
        env.setEnv("UniqueID", deviceId);
    }

    /**
     * 启动页调用
     */
    public static void startup() {

        // Returns at once. The thread polls every 500 ms until serviceWorker is set, starts it,
        // then reads app_info from the central config.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(serviceWorker == null){
        try {
                        MADPLogger.d("Engine::startup::waiting ServiceWorker newServiceWorker");
            Thread.currentThread().sleep(500);
        } catch (Exception e) {
                        MADPLogger.d("Engine::startup::error:" + e.getMessage());
                    }
                }
                serviceWorker.startup();

        // Read only after startup() has run on the worker, so it reflects whatever startup loaded.
        String appInfo = serviceWorker.getCentralString("app_info");
                if (!TextUtils.isEmpty(appInfo)){
                    MADPLogger.d("central appInfo found");
            try {
                JSONObject jsonObject = new JSONObject(appInfo);
                // optString and optBoolean give an empty string and false for missing keys, so a
                // partial app_info still reaches startBurialPointWithHost.
                String clientId = jsonObject.optString("client_id");
                String appId = jsonObject.optString("app_id");
                String url = jsonObject.optString("behavior_url");
                boolean behaviorEncryptMode = jsonObject.optBoolean("behavior_encryptmode");
                String appSecret = jsonObject.optString("app_secretkey");
                    startBurialPointWithHost(url,clientId,appId,appSecret,behaviorEncryptMode);

                // The app secret is masked as *** in this log line.
                MADPLogger.d("url = "+url+" appid = "+appId+" clientId = "+clientId+" appSecret = "+"***"+" behaviorEncryptMode = "+behaviorEncryptMode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
                }else {
                    MADPLogger.e("central appInfo is null");
                    // When app_info is empty, the hook is still called, with empty values and
                    // encryption off.
                    startBurialPointWithHost("","","","",false);
        }

            }
}).start();


            }

    /**
     * Has an empty body, so the values passed in are not used.
     */
    public static void startBurialPointWithHost(String url,String clientId,String appId,String appSecret,boolean behaviorEncryptMode) {
    }

    public interface InitEnvCallback {
        void doInitFinish();
    }

    /**
     * Only stores the host in contlyServer and logs it.
     */
    public static void startBurialPointWithHost(String contlyServer) {
        Engine.contlyServer = contlyServer;
        MADPLogger.d("Magician--[Engine:startBurialPointWithHost]--host: = " + contlyServer);
    }

    /**
     * 初始化触碰Android底层异常处理,详见
     *
     * @see CrashListener
     */
    private static void initCockroach(Application application) {
        MADPLogger.d("Engine::initCockroach");
        // The previous default handler is captured before CrashGuard.install, so the black-screen
        // case can still pass a crash to it.
        final Thread.UncaughtExceptionHandler sysExcepHandler = Thread.getDefaultUncaughtExceptionHandler();
        CrashGuard.install(application.getApplicationContext(), new CrashListener() {
            @Override
            protected void onUncaughtExceptionHappened(Thread thread, Throwable throwable) {
                // Uncaught and bandage exceptions are only logged and printed; this listener does
                // not rethrow them.
                MADPLogger.e("Engine::onUncaughtExceptionHappened");
                throwable.printStackTrace();
            }

            @Override
            protected void onBandageExceptionHappened(Throwable throwable) {
                MADPLogger.e("Engine::onBandageExceptionHappened");
                throwable.printStackTrace();
            }

            @Override
            protected void onEnterSafeMode() {
            }

            @Override
            protected void onMayBeBlackScreen(Throwable e) {
                MADPLogger.d("Engine::onMayBeBlackScreen");
                // A synthetic black-screen exception is reported against the main thread to the
                // handler captured before install.
                Thread thread = Looper.getMainLooper().getThread();
                sysExcepHandler.uncaughtException(thread, new RuntimeException("black screen"));
            }
        });

    }

    /**
     * 获取当前代理服务的地址
     */
    public static String proxyGetAddress() {
        // There is no null check here, unlike the store getters, so serviceWorker must already
        // exist when this is called.
        return serviceWorker.proxyGetAddress();
    }

    /**
     * 获取代理服务ip地址
     */
    public static String proxyGetHost() {
        return serviceWorker.proxyGetHost();
    }

    /**
     * 获取代理服务端口
     */
    public static int proxyGetPort() {
        // The worker's port value is narrowed to int.
        return (int) serviceWorker.proxyGetPort();
    }

    /**
     * Returns null while the worker has not been created yet.
     */
    public static String secureGetString(String key) {
        if (serviceWorker != null) {
            return serviceWorker.secureGetString(key);
        }
        return null;
    }

    /**
     * Returns at once. The write happens on a new thread once serviceWorker exists, polled every
     * 50 ms, so a secureGetString made straight after may not see the value yet.
     */
    public static void secureSetString(final String key, final String value) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                while(serviceWorker == null){
                    try {
                        MADPLogger.d("Engine::secureSetString::waiting ServiceWorker newServiceWorker");
                        Thread.currentThread().sleep(50);
                    } catch (Exception e) {
                        MADPLogger.d("Engine::secureSetString::error:" + e.getMessage());
                    }
                }
                serviceWorker.secureSetString(key, value);
            }
        }).start();

    }

    /**
     * Returns null while the worker has not been created yet.
     */
    public static String sessionGetString(String key) {
        if (serviceWorker != null) {
            return serviceWorker.sessionGetString(key);
        }
        return null;
    }

    /**
     * Same deferred write as secureSetString, against the session store.
     */
    public static void sessionSetString(final String key, final String value) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                while(serviceWorker == null){
                    try {
                        MADPLogger.d("Engine::sessionSetString::waiting ServiceWorker newServiceWorker");
                        Thread.currentThread().sleep(50);
                    } catch (Exception e) {
                        MADPLogger.d("Engine::sessionSetString::error:" + e.getMessage());
                    }
                }
                serviceWorker.sessionSetString(key, value);
            }
        }).start();

    }

    /**
     * Returns an empty string rather than null before the worker exists; the log shows *** for a
     * non-empty token and never the token itself.
     */
    public static String getAuthToken() {
        String authToken = "";
        if (serviceWorker != null) {
            authToken = serviceWorker.getAuthToken();
        }
        MADPLogger.d("Engine::authToken=" + (TextUtils.isEmpty(authToken) ? "" : "***"));
        return authToken;
    }

    /**
     * 注册Activity
     */
    public static void registerModule(String name, Class<? extends Activity> clz) {
        Router.sharedRouter().map(name, clz);
    }

    public static void registerModule(String name, Router.RouterCallback callback) {
        Router.sharedRouter().map(name, callback);
    }

    /**
     * Holds the last bundle passed to setBundle; it stays null until then.
     */
    private static Bundle mBundle = null;

    public static void setBundle(Bundle bundle) {
        mBundle = bundle;
    }

    public static Bundle getBundle() {
        // The null check changes nothing: null is returned either way.
        if (mBundle != null) {
            return mBundle;
        }
        return null;
    }

    /**
     * Returns 1 while the worker does not exist; otherwise the worker's own result is returned.
     */
    public static long refreshCentral() {
        if (serviceWorker != null) {
            return serviceWorker.refreshCentral();
        }
        return 1;
    }

    public static long refreshRepo(String repoName) {
        if (serviceWorker != null) {
            // A null repo name is sent to the worker as an empty string.
            if (repoName == null) {
                repoName = "";
            }
            return serviceWorker.refreshRepo(repoName);
        }
        return 1;
    }

    /**
     * Returns at once; the stage is launched once the worker exists, polled every 500 ms rather
     * than the 50 ms the store setters use.
     */
    public static void launchStage(final String stageid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(serviceWorker == null){
        try {
                        MADPLogger.d("Engine::launchStage::waiting ServiceWorker newServiceWorker");
            Thread.currentThread().sleep(500);
        } catch (Exception e) {
                        MADPLogger.d("Engine::launchStage::error:" + e.getMessage());
                    }
                }
                serviceWorker.launchStage(stageid);
            }
        }).start();
    }


    /**
     * 资源网络请求
     */
    public static ApiResponse resourceApi(String URL, String method, String body, Map<String, String> headers, boolean needRedirect) {
        MADPLogger.d("NetWork::resourceApi::url = [" + URL + "], method = [" + method + "], body = [" + body + "], header = [" + headers + "], needRedirect = [" + needRedirect + "]");
        // The caller's map may be changed here: a null map becomes a new one, and
        // X-AuthToken-Local and stage-type are added only when absent. Example: {a=1} before init
        // gains an empty token and stage-type web.
        if (headers == null) {
            headers = new HashMap<>();
        }
        if (!headers.containsKey("X-AuthToken-Local")) {
            headers.put("X-AuthToken-Local", getAuthToken());
        }
        if (!headers.containsKey("stage-type")) {
            headers.put("stage-type", "web");
        }
        // The map is turned into a JSON string with fastjson and handed to the string overload.
        return resourceApi(URL, method, body, com.alibaba.fastjson.JSONObject.toJSONString(headers), needRedirect);
    }

    /**
     * 重载资源网络请求
     */
    public static ApiResponse resourceApi(String URL, String method, String body, String headers, boolean needRedirect) {
        // The local auth token is masked in the log, as getAuthToken does.
        MADPLogger.d("NetWork::resourceApi::url = [" + URL + "], method = [" + method + "], body = [" + body + "], header = ["
                + (headers == null ? null : headers.replaceAll("(\"X-AuthToken-Local\"\\s*:\\s*\")[^\"]+", "$1***")) + "], needRedirect = [" + needRedirect + "]");
        // Returns null while the worker does not exist.
        if (serviceWorker != null) {
            ApiResponse response = serviceWorker.resourceApi(URL, method, body, headers, needRedirect);
            // When the response carries no header text, setHeader is called with an empty name and
            // value before the response is returned.
            if (TextUtils.isEmpty(response.getHeader())) {
                response.setHeader("", "");
                MADPLogger.d("NetWork::resourceApi::response:: headers is null");
            }
            MADPLogger.d("NetWork::resourceApi::response::url = [" + URL + "], stateCode = [" + response.getCode()
                    + "], header = [" + response.getHeader() + "], body = [" + response.getBody() + "]");
            return response;
        }
        return null;
    }

    /**
     * Before the worker exists, an error is logged and an empty string is returned.
     */
    public static String getMappedUrl(String targetUrl) {
        if (serviceWorker != null) {
            return serviceWorker.getMappedUrl(targetUrl);
        } else {
            MADPLogger.e("ServiceWorker is null");
            return "";
        }
    }

    public static String getDNS(String hostname) {
        if (serviceWorker != null) {
            return serviceWorker.getDNS(hostname);
        } else {
            return "0.0.0.0";
        }
    }

    /**
     * 自定义加密
     */
    public static void registryCustomEncryption(final CustomEncryptioner customEncryptioner, final int encryptionType){

        // Returns at once; the registration runs later on a new thread, so a
        // cancelCustomEncryption called straight after may run before it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(serviceWorker == null){
        try {
                        MADPLogger.d("Engine::registryCustomEncryption::waiting ServiceWorker newServiceWorker");
            Thread.currentThread().sleep(500);
        } catch (Exception e) {
                        MADPLogger.d("Engine::registryCustomEncryption::error:" + e.getMessage());
                    }
                }
                serviceWorker.registryCustomEncryption(customEncryptioner,encryptionType);
            }
        }).start();
    }

    /**
     * 取消加密
     */
    public static void cancelCustomEncryption(){
        // Does not wait for the worker the way registryCustomEncryption does; without it this only
        // logs.
        if(serviceWorker!=null){
            MADPLogger.d("Engine::cancelCustomEncryption");
            serviceWorker.cancelCustomEncryption();
        }else{
            MADPLogger.d("Engine::cancelCustomEncryption::worker is null");
    }
    }

    /**
     * Stays null until getServiceWorker runs; each main-process initEnvironment sets it back to
     * null before the background task builds a new one.
     */
    private static ServiceWorker serviceWorker;
    /**
     * Built by initEnvironment in the main process and read by the worker tasks, getServiceWorker
     * and event dispatch; it stays null in other processes.
     */
    private static Environ env;
    /**
     * Written only by the one-argument startBurialPointWithHost.
     */
    private static String contlyServer;

    /**
     * Creates the worker from env on first use if the background init has not yet done so. env is
     * set only by initEnvironment in the main process. Synchronized with the background init,
     * which takes its worker from here, so only one worker is ever created.
     */
    public static synchronized ServiceWorker getServiceWorker() {
        if(serviceWorker == null) {
            serviceWorker = Worker.newServiceWorker(env);
        }
        return serviceWorker;
    }
}
