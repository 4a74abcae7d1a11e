/*
 * Hosts one Weex page inside an Android screen. onCreate resolves a madContext from the shared
 * ContextPool, shapes the window and status bar from that context's x- parameters, and renders the
 * bundle at the context's path into a FrameLayout container. While the page loads, a placeholder
 * image and an optional top close bar sit over the content; onRenderSuccess removes both, and
 * onException removes only the placeholder. Lifecycle, permission, activity-result and Back events
 * are forwarded to the current WXSDKInstance. A configuration-change receiver stashes the launch
 * Bundle in Engine so a recreated screen can reuse the same pool entry, and releaseResources tears
 * state down from onStop when finishing or from onDestroy.
 */
package tech.belnevex.core;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.RenderContainer;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.appfram.storage.WXStorageModule;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.ui.component.NestedContainer;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

import tech.belnevex.core.customview.IMADPCustomViewTemplate;
import tech.belnevex.core.customview.MADPCustomViewManager;
import tech.belnevex.core.glide.ImageLoadCallback;
import tech.belnevex.core.http.CSIIHttpUtils;
import tech.belnevex.core.http.HttpRequestTask;
import tech.belnevex.core.http.HttpResultCallback;
import tech.belnevex.core.interfaces.JsApiCallback;
import tech.belnevex.core.rightbar.RightBar;
import tech.belnevex.core.splash.CustomSplashUtil;
import tech.belnevex.core.statusbar.StatusBarManager;
import tech.belnevex.core.utils.ActivityWindowUtils;
import tech.belnevex.core.utils.ColorUtil;
import tech.belnevex.core.utils.DensityUtil;
import tech.belnevex.core.utils.KeyboardUtil;
import tech.belnevex.core.utils.MADPLogger;
import tech.belnevex.core.weexsupport.placeholder.PlaceholderImageLoader;

/**
 * Acts as its own render listener and nested-instance interceptor; reload and setPlaceholderTag
 * are overrides from the implemented callback interfaces.
 */
public class WeexActivity extends AppCompatActivity implements Handler.Callback, IWXRenderListener, WXSDKInstance.NestedInstanceInterceptor, ImageLoadCallback, JsApiCallback {
    /**
     * Handed to helpers and async callbacks in place of this; get() returns this activity until it
     * is collected.
     */
    private WeakReference<WeexActivity> mActivityRef;

    private WXSDKInstance mInstance;
    private ViewGroup mContainer;

    private Uri mUri;

    private ContextPool.MADContext madContext;
    private Bundle bundle;

    private RightBar mRightBar;
    private ImageView placeHolderImageView;
    /**
     * True until the first render succeeds or fails, and never set back to true. Asset and HTTP
     * placeholder loads check it, so an image arriving after the page has rendered is not shown.
     */
    private boolean pageLoading = true;
    /**
     * Identity object that marks the placeholder view so removePlaceHolderComponent can find it;
     * setPlaceholderTag can replace it.
     */
    private Object placeHolderTag = new Object();

    private HttpRequestTask httpTask;
    private DelayedTaskHandler mHandler;

    private GestureDetector mDetector;
    private GestureListener mGestureListener;
    /**
     * Cleared by configReceiver so releaseResources keeps this screen's pool entry for the
     * recreated screen, unless the activity is finishing.
     */
    private boolean shouldRemoveFromPool = true;

    //防止重复注销广播
    private boolean receiverUnregistered = false;

    /**
     * Created lazily on the first configuration change and then reused.
     */
    private WXStorageModule storageModule = null;

    /**
     * Starts true, is set false while a placeholder is attached, and set true again on removal;
     * onBackPressed reads it when x-loadingCanBack is "no".
     */
    private boolean placeHolderLayerRemoved = true;

    public WeexActivity() {
        mActivityRef = new WeakReference<WeexActivity>(this);
    }

    @Override
    public void onCreateNestInstance(WXSDKInstance instance, NestedContainer container) {
        // Only logs; nested instances get no extra setup here.
        MADPLogger.d(WeexActivity.class.getSimpleName(), "Nested Instance created." );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before anything else because loadWeex posts its retries through this handler.
        mHandler = new DelayedTaskHandler();
        // Restore path: taken only when Engine holds a stashed Bundle and the screen is being
        // recreated. The stashed Bundle finds the pool entry, and Engine's slot is cleared so a
        // later fresh launch falls through to the else branch.
        if (Engine.getBundle() != null && savedInstanceState != null) {
            MADPLogger.d("WeexActivity Engine.getBundle is not null");
            bundle = Engine.getBundle();
            madContext = ContextPool.sharedPool().get(bundle);
            Engine.setBundle(null);
        } else {
            MADPLogger.d("WeexActivity Engine.getBundle is null");
            // Fresh launch: the intent extras are kept in bundle so configReceiver can stash them,
            // and the pool entry is looked up by this activity.
            bundle = getIntent().getExtras();
            madContext = ContextPool.sharedPool().get(this);
        }
        // Intent data is only a fallback; a non-null madContext path replaces it below.
        mUri = getIntent().getData();
        // Without a context there is nothing to configure, so the screen finishes before any view
        // is built.
        if (madContext == null) {
            MADPLogger.d("WeexActivity--[onCreate]--无法载入该功能:[ctx=null,path=" + (bundle == null ? null : bundle.getString("__Path"))
                    + " ,name=" + (bundle == null ? null : bundle.getString("__Name")));
            this.finish();
            return;
        }

        String bundleUrl = madContext.getPath();
        MADPLogger.i(WeexActivity.class.getSimpleName(), "bundleUrl==" + bundleUrl);// 获取bundle路径
        if (bundleUrl != null) {
            mUri = Uri.parse(bundleUrl);
        }

        if (mUri == null) {
            MADPLogger.d("WeexActivity--[onCreate]--无法载入该功能:[mUri=null,path=" + bundle.getString("__Path") + " ,name=" + bundle.getString("__Name"));
            this.finish();
            return;
        }

        // Order matters: mContainer must exist before processSkeletonImage sets its background,
        // and setContentView must run before the placeholder and right bar are added to
        // android.R.id.content, so they stack above the container, with the bar on top.
        this.configureWindow();
        mContainer = new FrameLayout(this);
        //bgImage
        this.processSkeletonImage();
        this.applySecureFlag();
        this.applyHorizontalScreen();
        this.configureStatusBar();

        // 亮屏
        this.applyBrightness();
        setContentView(mContainer);
        processPlaceHolderImage();
        // 右上角关闭按钮
        this.setupRightButton();
        // Called before and after loadWeex. If WXSDKEngine is not initialized yet, loadWeex only
        // schedules a retry and mInstance is still null, so the second call also takes the
        // no-instance branch.
        initSplash(null);
        loadWeex(mUri.toString());
        initSplash(mInstance);

        // 窗体大小 - x-fixedHeight
        if ("yes".equals(madContext.getParam("x-fixedHeight"))) {
            // With x-fixedHeight set to "yes", the window height is fixed through
            // ActivityWindowUtils with an argument of 0.
            ActivityWindowUtils.fixWindowHeight(this, 0);
        }

        // Registered on the application context, so releaseResources must unregister it on that
        // same context.
        registerConfigReceiver();

        mGestureListener = new GestureListener();
        // dispatchTouchEvent feeds every touch to this detector, so it has to exist before the
        // first touch arrives.
        mDetector = new GestureDetector(this, mGestureListener);
    }

    /**
     * Does nothing unless x-splash is "yes" and a splash callback is registered; a null instance
     * selects the overload without an instance.
     */
    private void initSplash(WXSDKInstance instance) {
        if ("yes".equals(madContext.getParam("x-splash"))) {
            String seconds = madContext.getParam("x-splashSeconds");
            // Only the image parameter goes through getMappedUrl; the seconds and stage URL are
            // passed as given.
            String imgUrl = madContext.getMappedUrl(madContext.getParam("x-splashImgUrl"));
            String stageUrl = madContext.getParam("x-splashStageUrl");
            MADPLogger.d("WeexActivity::initSplash::seconds:" + seconds);
            MADPLogger.d("WeexActivity::initSplash::imgUrl:" + imgUrl);
            MADPLogger.d("WeexActivity::initSplash::stageUrl:" + stageUrl);
            if (CustomSplashUtil.getInstance().getSplashCallBack() != null) {
                if (instance == null) {
                    CustomSplashUtil.getInstance().getSplashCallBack().initSplashView(mActivityRef.get(), seconds, imgUrl, stageUrl);
                } else {
                    CustomSplashUtil.getInstance().getSplashCallBack().initSplashView(mActivityRef.get(), instance, seconds, imgUrl, stageUrl);
                }
            }
        }
    }

    /**
     * Gray is set first and then replaced in every branch: by the parsed x-backgroundColor when it
     * matches, otherwise by defaultBackgroundColor.
     */
    private void configureWindow() {
        // 设置Window背景色
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.GRAY));
        // 设置Window背景色 - x-backgroundColor
        MADPLogger.d("WeexActivity--[onCreate]--x-backgroundColor:" + madContext.getParam("x-backgroundColor"));

        if (!TextUtils.isEmpty(madContext.getParam("x-backgroundColor"))) {
            String backgroundColor = madContext.getParam("x-backgroundColor");
            // Accepts only "#RRGGBB" or "#AARRGGBB". For example, "#80FF0000" passes and parses to
            // half-transparent red, while "#FFF" or "red" fail and fall back to the default color.
            String colorRegex = "^#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})$";
            if (Pattern.matches(colorRegex, backgroundColor)) {
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(backgroundColor)));
            } else {
                MADPLogger.d("WeexActivity--[onCreate]--x-backgroundColor[" + backgroundColor + "] format mismatch");
                getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.defaultBackgroundColor)));
            }
        } else {
            getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.defaultBackgroundColor)));
        }
    }

    private void processSkeletonImage() {
        // An empty or missing x-skeletonImage skips the whole step, leaving the container without
        // a background image.
        if (!TextUtils.isEmpty(madContext.getParam("x-skeletonImage"))) {
            final String skeletonImage = madContext.getParam("x-skeletonImage");
            MADPLogger.d("WeexActivity--[onCreate]--" + "x-skeletonImage:" + skeletonImage);
            String imgUrl = null;
            // A value containing "/" is treated as a path and mapped through getMappedUrl;
            // anything else is treated as a drawable name.
            if (skeletonImage.indexOf("/") > -1) {
                imgUrl = madContext.getMappedUrl(skeletonImage);
                MADPLogger.d("WeexActivity--[onCreate]--" + "x-skeletonImage : " + "imgUrl=" + imgUrl);
            } else {
                try {
                    String skeletonImageName = skeletonImage;
                    if (skeletonImage.indexOf(".") > 0)
                        skeletonImageName = skeletonImage.substring(0, skeletonImage.indexOf("."));
                    imgUrl = "android.resource://" + getPackageName() + "/drawable/" + skeletonImageName;
                } catch (Exception e) {
                    MADPLogger.d("WeexActivity--[onCreate]--skeletonImageName::read assets file fail, ex :" + e.getMessage());
                }
            }
            // 使用Glide加载图片
            // The image is not written to the disk cache but may use the memory cache. It becomes
            // the background of mContainer, behind the Weex views.
            Glide.with(this)
                    .asBitmap()
                    .load(imgUrl)
                    .apply(RequestOptions.skipMemoryCacheOf(false).diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(new SimpleTarget() {
                        @Override
                        public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                            // The raw SimpleTarget hands over an Object; asBitmap() guarantees it
                            // is a Bitmap, so the cast holds.
                            setSkeletonBitmap((Bitmap) resource, transition);
                        }

                        public void setSkeletonBitmap(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            MADPLogger.d("WeexActivity--[onCreate]--skeletonImage download complete from:" + skeletonImage);
                            mContainer.setBackground(new BitmapDrawable(resource));
                        }
                    });
        } // end x-skeletonImage
    }

    /**
     * Runs only for x-rightButton "yes". A registered custom view template takes over the close
     * area and returns early, skipping the default images and the finish-on-click listener.
     */
    private void setupRightButton() {
        // 右上角关闭按钮 - x-rightButton
        if ("yes".equals(madContext.getParam("x-rightButton"))) {
            ViewGroup contentView = getWindow().getDecorView().findViewById(android.R.id.content);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 假如使用透明状态栏设置，会覆盖整个屏幕顶部，就要设置toplayout的顶部margin，
            mRightBar = new RightBar(this);
            // With a full-screen transparent status bar the content starts at the very top, so a
            // top margin equal to the status bar height keeps the bar below it.
            if ("yes".equals(madContext.getParam("x-fullscreen"))) {
                int statusBarHeight = mRightBar.getStatusBarHeight(this);
                MADPLogger.d("statusBarHeight = " + statusBarHeight);
                params.topMargin = statusBarHeight;
            }

            // 应用层自定义关闭按钮流程
            IMADPCustomViewTemplate customViewTemplate = MADPCustomViewManager.getInstance().getCustomViewTemplate();
            if (customViewTemplate != null) {
                MADPLogger.d("执行应用层自定义关闭按钮流程");
                mRightBar.prepareCloseViewContainer();
                customViewTemplate.customCloseContainerChildView(this, madContext, mRightBar.getCloseViewContainer());
                mRightBar.setProgressBarVisibility(false);
                contentView.addView(mRightBar, params);
                return;
            }

            // 右上角关闭按钮背景图片 - x-rightButtonBackgroundResourceName
            if (!TextUtils.isEmpty(madContext.getParam("x-rightButtonBackgroundResourceName"))) {
                // getIdentifier returns 0 when no drawable has that name, and that 0 is passed on
                // as it is.
                int X_rightButtonBGResourceId = getResources().getIdentifier(
                        madContext.getParam("x-rightButtonBackgroundResourceName"), "drawable", getBaseContext().getPackageName());
                mRightBar.setRightBackground(X_rightButtonBGResourceId);
            }
            // 右上角关闭按钮上面的关闭图片 - x-closeImageBackgroundResourceName
            if (!TextUtils.isEmpty(madContext.getParam("x-closeImageBackgroundResourceName"))) {
                MADPLogger.d("x-closeImageBackgroundResourceName " + madContext.getParam("x-closeImageBackgroundResourceName"));
                // A value with "/" is loaded remotely by Glide into the close image view;
                // otherwise it names a local drawable.
                if (madContext.getParam("x-closeImageBackgroundResourceName").indexOf("/") > -1) {
                    String url = madContext.getMappedUrl(madContext.getParam("x-closeImageBackgroundResourceName"));
                    MADPLogger.d("x-closeImageBackgroundResourceName " + url);
                    Glide.with(this).load(url).
                            apply(RequestOptions.skipMemoryCacheOf(false).diskCacheStrategy(DiskCacheStrategy.NONE))
                            .into(mRightBar.getCloseImageView());
                } else {
                    int X_closeImageResourceId = getResources().getIdentifier(
                            madContext.getParam("x-closeImageBackgroundResourceName"), "drawable", getBaseContext().getPackageName());
                    mRightBar.setCloseImage(X_closeImageResourceId);
                }
            } else {
                // Without x-closeImageBackgroundResourceName, the mad_close drawable is used.
                int X_closeImageResourceId = getResources().getIdentifier(
                        "mad_close", "drawable", getBaseContext().getPackageName());
                mRightBar.setCloseImage(X_closeImageResourceId);
            }
            mRightBar.setRightItemClickListener(new RightBar.ItemClickListener() {
                @Override
                public void onItemClick() {
                    // The close button finishes this activity directly, unlike Back, which goes
                    // through madContext.finish().
                    finish();
                }

            });
            mRightBar.setProgressBarVisibility(false);
            contentView.addView(mRightBar, params);
        } // end x-rightButton
    }


    /**
     * Tries three placeholder sources in order, and the first one configured wins: a drawable
     * resource name, an asset file, then a remote image fetched as bytes. Each loads into
     * placeHolderImageView, which addPlaceHolderComponent has just attached.
     */
    private void processPlaceHolderImage() {
        // placeholderImage
        this.addPlaceHolderComponent();
        // Called again from reload(), which shows the placeholder again.
        if (!TextUtils.isEmpty(madContext.getParam("x-placeholderImageResourceName"))) {
            // 本地drawable加载
            MADPLogger.d("WeexActivity--[onCreate]--" + "processPlaceHolderImage:start process drawable placeholderImageResourceName,pageloading:" + pageLoading);
            int X_placeholderImageResourceId = getResources().getIdentifier(
                    madContext.getParam("x-placeholderImageResourceName"), "drawable", getBaseContext().getPackageName());
            // A name that resolves to no drawable gives id 0, and control falls through to the
            // asset and remote options.
            if (X_placeholderImageResourceId != 0) {
                PlaceholderImageLoader.loadFromResource(this, placeHolderImageView, madContext.getParam("x-placeholderImageWidth"),
                        madContext.getParam("x-placeholderImageHeight"),
                        madContext.getParam("x-placeholderImageScaleType"), X_placeholderImageResourceId);
                return;
            }
        }

        // asset placeholderlogo
        if (!TextUtils.isEmpty(madContext.getParam("x-placeholderImageName"))) {
            // assets加载
            try {
                // The whole asset is read into memory, sized from available(), before being handed
                // to the loader.
                InputStream is = getResources().getAssets().open(madContext.getParam("x-placeholderImageName"));
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                MADPLogger.d("WeexActivity--[onCreate]--processPlaceHolderImage:"
                        + "start process assets placeHolderImage,pageloading:" + pageLoading);
                // The asset read is synchronous, so on first launch pageLoading is still true.
                // After a render it is false, and a reload skips the image.
                if (pageLoading) {
                    PlaceholderImageLoader.loadFromBytes(this, placeHolderImageView, buffer,
                            madContext.getParam("x-placeholderImageName"), madContext.getParam("x-placeholderImageWidth"),
                            madContext.getParam("x-placeholderImageHeight"), madContext.getParam("x-placeholderLogoBottomMarginDP"), madContext.getParam("x-placeholderIsLogo"),
                            madContext.getParam("x-placeholderLogoWidthDP"), madContext.getParam("x-placeholderLogologoHeighDP"));
                }
            } catch (FileNotFoundException ex) {
                MADPLogger.d("WeexActivity--[onCreate]--processPlaceHolderImage:" + "file not found in assets , ex:" + ex.getMessage());
            } catch (Exception e) {
                MADPLogger.d("WeexActivity--[onCreate]--processPlaceHolderImage::read assets file fail, ex :" + e.getMessage());
            }
            // Returns even when the asset read fails, so a configured asset name stops the remote
            // options from being tried.
            return;
        }

        // placeholder server logo
        if (TextUtils.isEmpty(madContext.getParam("x-placeholderImage")) && TextUtils.isEmpty(madContext.getParam("x-placeholderLogo"))) {
            return;
        }
        MADPLogger.d("WeexActivity--[onCreate]--" + "x-placeholderImage:" + madContext.getParam("x-placeholderImage"));
        // The logo URL is used only when x-placeholderLogo is non-empty and x-placeholderIsLogo is
        // exactly "true". For example, a logo with IsLogo "yes" falls back to the mapped
        // x-placeholderImage, which may be empty and is then skipped below.
        String imgUrl = !TextUtils.isEmpty(madContext.getParam("x-placeholderLogo")) && "true".equals(madContext.getParam("x-placeholderIsLogo")) ?
                madContext.getMappedUrl(madContext.getParam("x-placeholderLogo")) :
                madContext.getMappedUrl(madContext.getParam("x-placeholderImage"));
        MADPLogger.d("WeexActivity--[onCreate]--" + "x-placeholderImage:getMappedUrl:" + imgUrl);
        if (!TextUtils.isEmpty(imgUrl)) {
            // The task is kept so releaseResources can cancel it. Its callback can arrive after
            // release or after the page renders, which is why madContext and pageLoading are
            // checked inside.
            httpTask = CSIIHttpUtils.getInstance().requestGetByte(imgUrl, new HttpResultCallback() {
                @Override
                public void onResponse(Object response) {
                    if (response != null && ((byte[]) response).length >= 0) {
                        if (madContext != null) {
                            System.out.println("response = [" + response + "] length:" + ((byte[]) response).length);
                            MADPLogger.d("WeexActivity--[onHttpFinish]--" + "x-placeholderImage:[200]");
                            if (pageLoading) {
                                // Repeats the logo-or-image choice made for the URL, so the name
                                // passed to the loader matches the bytes fetched.
                                String byteImageName = !TextUtils.isEmpty(madContext.getParam("x-placeholderLogo")) &&
                                        "true".equals(madContext.getParam("x-placeholderIsLogo")) ? madContext.getParam("x-placeholderLogo") : madContext.getParam("x-placeholderImage");

                                PlaceholderImageLoader.loadFromBytes(mActivityRef.get(), placeHolderImageView, (byte[]) response,
                                        byteImageName, madContext.getParam("x-placeholderImageWidth"),
                                        madContext.getParam("x-placeholderImageHeight"), madContext.getParam("x-placeholderLogoBottomMarginDP"), madContext.getParam("x-placeholderIsLogo"),
                                        madContext.getParam("x-placeholderLogoWidthDP"), madContext.getParam("x-placeholderLogologoHeighDP"));
                                MADPLogger.d("WeexActivity--[onHttpFinish]--" + "x-placeholderImage:setImageBitmap bitmap");
                            } else {
                                MADPLogger.d("WeexActivity--[onHttpFinish]--" + "x-placeholderImage:setImageBitmap 页面已经加载完成");
                            }
                        }
                    }
                }

                @Override
                public void onException(int code, Throwable throwable) {
                    MADPLogger.d("WeexActivity--[onHttpFinish]--" + "x-placeholderImage:get image failed errorcode:" + code + ",msg:" + throwable.getMessage());
                }
            });
        }
    }

    // 防止空白
    private void addPlaceHolderComponent() {
        // The view is created once and reused across reloads; its tag lets
        // removePlaceHolderComponent find it.
        if (placeHolderImageView == null) {
            placeHolderImageView = new ImageView(mActivityRef.get());
            placeHolderImageView.setTag(placeHolderTag);//设置代表状态的tag
        }
        ViewGroup content = getWindow().getDecorView().findViewById(android.R.id.content);
        // A reload before the first render finds the placeholder still shown.
        if (placeHolderImageView.getParent() == null) {
            // Added last to the content frame, so it covers mContainer.
            content.addView(placeHolderImageView);
        }
        placeHolderLayerRemoved = false;
    }

    private void removePlaceHolderComponent() {
        ViewGroup content = getWindow().getDecorView().findViewById(android.R.id.content);
        // The lookup uses the current placeHolderTag, which setPlaceholderTag also gives the view.
        if (null != content.findViewWithTag(placeHolderTag)) {
            MADPLogger.d("removePlaceHolderComponent:执行删除imageView");
            content.removeView(placeHolderImageView);
        }
        placeHolderLayerRemoved = true;
    }

    private void removeRightButtonComponent() {
        ViewGroup content = getWindow().getDecorView().findViewById(android.R.id.content);
        // mRightBar exists only when x-rightButton was "yes".
        if (null != mRightBar) {
            MADPLogger.d("removeRightButtonComponent:执行删除rightBar");
            content.removeView(mRightBar);
        }
    }


    // x-secure - 截屏
    private void applySecureFlag() {
        // Either the page parameter or the secure-stored client-secure value turns the flag on;
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        if ("yes".equals(madContext.getParam("x-secure")) || "yes".equals(madContext.secureGetString("client-secure"))) {
            MADPLogger.d("client-secure " + madContext.secureGetString("client-secure"));
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    // x-bright - 亮屏
    private void applyBrightness() {
        if ("yes".equals(madContext.getParam("x-bright"))) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Full brightness. It applies only while this window is shown.
            params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
            getWindow().setAttributes(params);
        }
    }

    // x-horizontalScreen - 横屏
    private void applyHorizontalScreen() {
        if ("yes".equals(madContext.getParam("x-horizontalScreen"))) {
            // setRequestedOrientation is called only when the requested orientation differs from
            // landscape.
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns false, so no message is consumed here.
        return false;
    }

    /**
     * Polls every 1000 ms, with no retry limit, until WXSDKEngine is initialized. For example, an
     * engine ready after 2.5 s is rendered on the third retry, about 3 s in.
     */
    private void loadWeex(final String bundleUrl) {
        if (!WXSDKEngine.isInitialized()) {
            MADPLogger.d(WeexActivity.class.getSimpleName(), "loadWXfromService() wait WXSDKEngine init complete...");
            mHandler.runDelayed(new Runnable() {
                @Override
                public void run() {
                    loadWeex(bundleUrl);
                }
            }, 1000L);
        } else {
            renderBundle(bundleUrl);
        }
    }

    @Override
    public void reload() {
        // Re-attaches the placeholder and renders the same URI again; onConfigurationChanged
        // relies on this.
        if (mUri != null) {
            processPlaceHolderImage();
            loadWeex(mUri.toString());
        }
    }

    private void renderBundle(String bundleUrl) {
        // The old instance is destroyed before a new one is built. Each call appends a fresh
        // RenderContainer to mContainer.
        if (mInstance != null) {
            mInstance.destroy();
        }

        // 创建目标RenderContainer容器
        RenderContainer container = new RenderContainer(this);
        mContainer.addView(container);
        // 创建实例
        mInstance = new WXSDKInstance(this);
        // The splash callback sees the new instance before it is configured or starts rendering.
        if (CustomSplashUtil.getInstance().getSplashCallBack() != null) {
            CustomSplashUtil.getInstance().getSplashCallBack().renderBegin(mInstance);
        }
        mInstance.setRenderContainer(container);
        mInstance.registerRenderListener(this);
        mInstance.setNestedInstanceInterceptor(this);
        mInstance.setBundleUrl(bundleUrl);
        mInstance.setTrackComponent(true);
        // onActivityCreate is sent before renderByUrl. Results then arrive asynchronously through
        // onViewCreated, onRenderSuccess and onException.
        mInstance.onActivityCreate();
        mInstance.renderByUrl(WeexActivity.class.getSimpleName(), bundleUrl, null, null,
                WXRenderStrategy.APPEND_ASYNC);
    }

    @Override
    protected void onDestroy() {
        MADPLogger.d("WeexActivity--[onDestroy]--" + "activity:" + this + " ,isDestroyed：" + isDestroyed());
        super.onDestroy();
        //直接finish，不走onPause，onStop了
        if (isDestroyed()) {
            // releaseResources may already have run from onStop. Its null checks and the
            // receiverUnregistered flag turn the guarded steps into no-ops on a second call.
            releaseResources();
        }
    }

    @Override
    public void finish() {
        MADPLogger.d("WeexActivity--[onDestroy]--" + "activity:" + this);
        super.finish();
    }

    private void releaseResources() {
        MADPLogger.d("WeexActivity--[releaseResouces]--" + "activity:" + this);
        // A configuration change keeps the context for the recreated screen, but not once this one
        // finishes.
        if (shouldRemoveFromPool || isFinishing()) {
            ContextPool.sharedPool().remove(this);
        }
        if (httpTask != null) {
            // Only a task that has not finished is cancelled, with interruption allowed.
            if (httpTask != null && httpTask.getStatus() != AsyncTask.Status.FINISHED)
                httpTask.cancel(true);
            httpTask = null;
        }
        if (mHandler != null) {
            // mHandler carries the delayed loadWeex retries posted while the engine was
            // initializing.
            mHandler.cancelAll(null);
        }
        if (mContainer != null) {
            mContainer.removeAllViews();
            mContainer = null;
        }
        if (mInstance != null) {
            // 释放
            mInstance.onActivityDestroy();
            mInstance.registerRenderListener(null);
            mInstance.setNestedInstanceInterceptor(null);
            mInstance.destroy();
            mInstance = null;
        }
        // destroy translucent status bar
        final StatusBarManager statusBarManager = StatusBarManager.with(this);
        statusBarManager.release();

        if (null != madContext) {
            // The context's back-reference to this activity is cleared before the field is
            // dropped.
            if (null != madContext.mActivity) {
                madContext.mActivity = null;
            }
            madContext = null;
        }
        if (!receiverUnregistered) {
            MADPLogger.d("WeexActivity unregisterReceiver ");
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, for example when onCreate finished early; that is caught and logged.
                getApplicationContext().unregisterReceiver(configReceiver);
            } catch (Exception e) {
                MADPLogger.e("WeexActivity--[releaseResouces]--unregisterReceiver:" + e);
            }
            // Also clears any Bundle stashed in Engine, and the flag stops this block from running
            // twice.
            Engine.setBundle(null);
            receiverUnregistered = true;
        }
    }

    @Override
    public void onBackPressed() {
        // With x-loadingCanBack "no", Back is ignored while the placeholder is still attached.
        if ("no".equals(madContext.getParam("x-loadingCanBack"))) {
            if (!placeHolderLayerRemoved) {
                return;
            }
        }

        // The Weex page gets the first chance to handle Back. If it does not, the context is
        // finished. super.onBackPressed() is never called. With no instance yet, the context is
        // finished too.
        if (mInstance == null || !mInstance.onBackPressed()) {
            madContext.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mInstance != null) {
            // Each forwarding override below null-checks mInstance, because it is null before the
            // first render and after release.
            mInstance.onActivityResume();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mInstance != null) {
            mInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mInstance != null) {
            mInstance.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        MADPLogger.d("into--[onViewCreated]");
        // Adding a view that already has a parent throws IllegalStateException, so the root view
        // is added only when it is detached.
        if (view.getParent() == null) {
            mContainer.addView(view);
        }
        mContainer.requestLayout();
        MADPLogger.d("WARenderListener", "onViewCreated");
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        MADPLogger.d("WARenderListener", "onRenderSuccess");
        // 页面onRenderSuccess后，移除占位图和右上角按钮
        pageLoading = false;
        removePlaceHolderComponent();
        removeRightButtonComponent();
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
        MADPLogger.d("WARenderListener", "onRefreshSuccess");
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        // 页面onException后，移除占位图
        pageLoading = false;
        removePlaceHolderComponent();
        MADPLogger.d("WARenderListener", "onException errCode:" + errCode + " Render ERROR:" + msg);
        // 通信异常且msg：证书不合法，退出APP
        if ("通讯异常,证书不合法".equals(msg) &&
                AppManagerDelegate.getInstance().currentActivity() != null) {
            // The dialog is built on the app's current activity, which need not be this one.
            AlertDialog.Builder build = new AlertDialog.Builder(AppManagerDelegate.getInstance().currentActivity(), R.style.ErrorDialogTheme);
            build.setTitle("错误");
            build.setMessage(msg);
            build.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppManagerDelegate.getInstance().exitApp();
                }
            });
            AlertDialog errDialog = build.create();
            // Neither Back nor an outside touch dismisses it; the only way out is the exit button.
            errDialog.setCancelable(false);
            errDialog.setCanceledOnTouchOutside(false);
            errDialog.show();
            // 进行设置
            Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); //为获取屏幕宽、高
            Window dialogWindow = errDialog.getWindow();
            WindowManager.LayoutParams p = dialogWindow.getAttributes(); //获取对话框当前的参数值
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Width is 85% of the display width; for example, 1080 px gives 918 px.
            p.width = (int) (d.getWidth() * 0.85);
            dialogWindow.setAttributes(p);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 当页面中有editview的时候，这里检查键盘是否展示，是则关闭键盘
        if (KeyboardUtil.isKeyboardShown(mActivityRef.get())) {
            KeyboardUtil.hideKeyboard(mActivityRef.get());
        }
        if (mInstance != null) {
            mInstance.onActivityPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mInstance != null) {
            mInstance.onActivityStop();
        }
        // A finishing activity releases here rather than waiting for onDestroy.
        if (isFinishing()) {
            releaseResources();
        }
    }


    /**
     * The navigation bar is disabled unless x-navigationBarEnable is "yes"; when enabled, its
     * alpha is parsed with 0f as the fallback argument. Full screen gives a transparent status bar
     * without fitsSystemWindows; otherwise the bar is white and content fits below it. Dark status
     * bar text is used unless x-statusBarDarkFont is "no".
     */
    private void configureStatusBar() {
        StatusBarManager statusBarManager = StatusBarManager.with(this);
        if (!"yes".equals(madContext.getParam("x-navigationBarEnable"))) {
            statusBarManager.navigationBarEnable(false);
        } else {
            statusBarManager.navigationBarEnable(true);
            String barcolor = madContext.getParam("x-navigationBarColor");
            statusBarManager.navigationBarColor(barcolor);
            String alpha = madContext.getParam("x-navigationBarAlpha");
            float fAlpha = ColorUtil.parseFloat(alpha, 0f);
            statusBarManager.navigationBarAlpha(fAlpha);
        }
        statusBarManager.statusBarEnable(true);
        if ("yes".equals(madContext.getParam("x-fullscreen"))) {
            // 电池栏
            statusBarManager.transparentStatusBar();
            statusBarManager.fitsSystemWindows(false);
        } else {
            statusBarManager.statusBarColor("#ffffff");
            statusBarManager.fitsSystemWindows(true);
        }
        if ("no".equals(madContext.getParam("x-statusBarDarkFont"))) {
            statusBarManager.statusBarFontColor("#ffffff");
            statusBarManager.statusBarDarkFont(false, 0.2f);
        } else {
            statusBarManager.statusBarFontColor("#000000");
            statusBarManager.statusBarDarkFont(true, 0.2f);
        }

        // The settings above are collected on the manager and take effect only here.
        statusBarManager.apply();
    }

    @Override
    public void setPlaceholderTag(Object tag) {
        placeHolderTag = tag;
        if (placeHolderImageView != null) {
            placeHolderImageView.setTag(tag);
        }
    }

    /**
     * On any configuration-change broadcast, this screen's pool entry is kept and the launch
     * Bundle is stashed in Engine, so onCreate's restore path can find the same context.
     */
    private BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                MADPLogger.e("WeexActivity 监听系统字体改变");
                shouldRemoveFromPool = false;
                Engine.setBundle(bundle);
            }
        }
    };

    public void registerConfigReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        getApplicationContext().registerReceiver(configReceiver, intentFilter);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event passes through the detector before normal dispatch, and the method returns
        // false whatever super returns.
        mDetector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        return false;

    }

    /**
     * Any vertical drag hides an open keyboard; a purely horizontal move, where both Y values are
     * equal, returns false.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        // 滑动
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // For example, a drag from y=500 to y=420 gives 80 > 0 and counts as an upward swipe.
            if (e1.getY() - e2.getY() > 0) { //上滑
                MADPLogger.i("GestureDetector::onScroll::上滑");
                if (KeyboardUtil.isKeyboardShown(mActivityRef.get())) {
                    KeyboardUtil.hideKeyboard(mActivityRef.get());
                }
                return true;
            }
            if (e2.getY() - e1.getY() > 0) { //下滑
                MADPLogger.i("GestureDetector::onScroll::下滑");
                if (KeyboardUtil.isKeyboardShown(mActivityRef.get())) {
                    KeyboardUtil.hideKeyboard(mActivityRef.get());
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // The down event is passed to KeyboardUtil only while the keyboard is shown.
            if (KeyboardUtil.isKeyboardShown(mActivityRef.get())) {
                KeyboardUtil.onTouchDown(e, mActivityRef.get());
            }
            return true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Unless x-ConfigurationChanged is "no", the new screen width in pixels is written to Weex
        // storage under CurrentScreenWidth, IsTabPage is set to "yes", and the page is reloaded.
        if(!"no".equals(madContext.getParam("x-ConfigurationChanged"))){
            MADPLogger.d("WeexActivity--[onConfigurationChanged]--"+"newConfig.screenHeightDp:"+newConfig.screenHeightDp+", newConfig.screenWidthDp"+newConfig.screenWidthDp);

            if (null == storageModule) {
                // One storage module is created on first use and reused; setItem is called with a
                // null callback.
                storageModule = new WXStorageModule();
            }
            storageModule.setItem("CurrentScreenWidth", String.valueOf(DensityUtil.dpToPx(this, newConfig.screenWidthDp)), null);
            storageModule.setItem("IsTabPage", "yes", null);

            MADPLogger.d("screenInfo", "width = " + DensityUtil.dpToPx(this,newConfig.screenWidthDp));
            MADPLogger.d("screenInfo", "height = " + DensityUtil.dpToPx(this,newConfig.screenHeightDp));
            // The reload shows the placeholder again and re-renders. pageLoading stays false, so
            // asset and remote placeholder images are skipped.
            reload();
        }
    }

    @Override
    public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        // Only logs; no state changes when the top-resumed status changes.
        MADPLogger.d("WeexActivity::onTopResumedActivityChanged::" + "isTopResumedActivity-->" + isTopResumedActivity);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Only logs after the base class handles the multi-window change.
        MADPLogger.d("WeexActivity::onMultiWindowModeChanged::" + "isInMultiWindowMode-->" + isInMultiWindowMode);
    }
}
