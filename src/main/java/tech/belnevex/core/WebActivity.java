/*
 * Hosts one web page in a MADWebView and configures it from the "x-" parameters of a page context
 * taken from ContextPool. onCreate finds that context, applies window, status bar and background
 * settings, and loads the "__Path" URL. It then puts a placeholder image, an optional right bar
 * and an optional splash over the content. Web view callbacks drive the progress bar and
 * placeholder removal, and after the first page finish they start a repeating timeout check that
 * shows an error page while the page title is still empty. Lifecycle events go to the web view and
 * PageController, and releaseResources tears everything down when the activity is finishing or
 * destroyed.
 */
package tech.belnevex.core;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import tech.belnevex.core.page.EventListener;
import tech.belnevex.core.page.PageController;
import tech.belnevex.core.customview.CustomErrorPageTemplate;
import tech.belnevex.core.customview.IMADPCustomViewTemplate;
import tech.belnevex.core.customview.MADPCustomViewManager;
import tech.belnevex.core.glide.ImageLoadCallback;
import tech.belnevex.core.http.CSIIHttpUtils;
import tech.belnevex.core.http.HttpRequestTask;
import tech.belnevex.core.http.HttpResultCallback;
import tech.belnevex.core.interfaces.JsApiCallback;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import tech.belnevex.core.rightbar.RightBar;
import tech.belnevex.core.splash.CustomSplashUtil;
import tech.belnevex.core.statusbar.StatusBarManager;
import tech.belnevex.core.utils.ActivityWindowUtils;
import tech.belnevex.core.utils.ColorUtil;
import tech.belnevex.core.utils.MADPLogger;
import tech.belnevex.core.weexsupport.util.NumberChecker;
import tech.belnevex.core.weexsupport.placeholder.PlaceholderImageLoader;

public class WebActivity extends AppCompatActivity implements MADWebView.WebViewCallback, EventListener, ImageLoadCallback, JsApiCallback {
	private static final String logTag = "WebActivity";
	private MADWebView webView;
	private ContextPool.MADContext pageContext;
	private ImageView placeholderView;
	/**
	 * Cleared by onPageFinished and never set back to true in this class. Once the first page has
	 * finished, including after reloadPage, the asset and network placeholder bitmaps are no
	 * longer applied.
	 */
	private boolean pageLoading = true; //页面是否正在加载
	private Bundle launchBundle;
	/**
	 * Marks placeholderView so removePlaceholder can find it in the content root. The view gets
	 * the tag only when it is first created, but removePlaceholder searches by whatever object
	 * this field holds when it runs.
	 */
	private Object placeholderTag = new Object();
	/**
	 * Set to false by configReceiver. When false, releaseResources leaves this activity's context
	 * in ContextPool, so a recreated instance can look it up again from the stored launch bundle.
	 */
	private boolean keepInPool = true;
	/**
	 * Network fetch of the placeholder image. releaseResources cancels it with interruption if it
	 * has not reached FINISHED.
	 */
	private HttpRequestTask requestTask;
	private RightBar rightBar;
	/**
	 * Keeps the receiver unregistration and the Engine.setBundle(null) call in releaseResources to
	 * a single run, even though releaseResources can be reached from both onStop and onDestroy.
	 */
	private boolean receiverUnregistered = false;    //标识receiver是否已经取消注册；
	/**
	 * Used by the error page buttons and the splash callback to reach this activity.
	 */
	private WeakReference<WebActivity> activityRef = new WeakReference<>(this);
	/**
	 * Scheduled only once, from the first onPageFinished. A cancelled Timer cannot schedule again,
	 * so releaseResources ends the timeout checks for good.
	 */
	private Timer timer = new Timer();    //超时监听，用于监听页面加载是否超时，超时显示错误页面
	private TimerTask timeoutTask;      //超时检查对象
	private Handler uiHandler;
	/**
	 * Runs the delayed JS API notification from onJsApiInjected. Its pending callbacks are removed
	 * at the end of releaseResources.
	 */
	private DelayedTaskHandler taskRunner;
	private PageController pageController;
	private boolean firstPageLoad = true;//页面第一次加载
	/**
	 * Starts true, turns false when the placeholder is added, and turns true again on removal.
	 * onBackPressed reads it to decide whether back is blocked while loading.
	 */
	private boolean placeholderHidden = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		taskRunner = new DelayedTaskHandler();

		//从ContextPool获取当前页面的上下文
		if (Engine.getBundle() != null && savedInstanceState != null) {
			MADPLogger.d(logTag + " Engine.getBundle is not null");
			launchBundle = Engine.getBundle();
			pageContext = ContextPool.sharedPool().get(launchBundle);
			Engine.setBundle(null);
		} else {
			MADPLogger.d(logTag + " Engine.getBundle is null");
			launchBundle = this.getIntent().getExtras();
			pageContext = ContextPool.sharedPool().get(this);
		}

		// Without a context the activity finishes before any view, controller or timer is created.
		// Those fields stay null, which is why the lifecycle methods below check them for null.
		if (pageContext == null) {
			MADPLogger.d(logTag + "--[onCreate]--无法载入该功能:[path=" + (launchBundle == null ? null : launchBundle.getString("__Path"))
					+ " ,name=" + (launchBundle == null ? null : launchBundle.getString("__Name")));
			finish();
			return;
		}

		// 是否开启保密屏
		applySecureFlag();

		// 是否开启横屏
		applyOrientation();


		// Status bar and window settings are applied before any content view is set.
		applyStatusBar();

		// 设置页面容器的背景色
		applyBackgroundColor();

		// 加载骨架图
		loadSkeletonImage();


		// The web view starts loading before it becomes the content view. The placeholder and
		// right bar are added to the same content root afterwards, so they draw on top of it.
		webView = new MADWebView(this);//webView透明色
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.init(this, this);
		webView.setGeolocationEnabled(true);
		// launchBundle is non-null here, because the context lookup above depends on it and a
		// missing context has already returned.
		String path = launchBundle.getString("__Path");
		webView.loadUrl(path);

		setContentView(webView);

		//展示页面占位图片
		showPlaceholderImage();

		// 设置右侧关闭按钮
		setupRightBar();

		initSplash();
		ActivityWindowUtils.applyWindowStyle(this, 0);
		// Registered on the application context. releaseResources unregisters it, guarded by
		// receiverUnregistered.
		registerConfigReceiver();

		//初始化控制器
		pageController = new PageController();
		pageController.setEventListener(this);


		// TimerTask runs on the Timer thread, so the timeout check is posted here to touch views
		// on the main thread. what == 1 is the only message handled. The error page appears only
		// while the page title is still empty, and only when it is not already shown.
		uiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(@NonNull Message msg) {
				if (msg.what == 1) {
					MADPLogger.d(logTag + "::timerhandler::handleMessage");
					if (TextUtils.isEmpty(webView.getH5Title()) && findViewById(R.id.positive) == null) {
						showErrorPage();
					}
				}
				return true;
			}
		});

		// Only built here. It is not scheduled until onPageFinished, so there is no timeout check
		// before the first page finishes.
		timeoutTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				uiHandler.sendMessage(message);
			}
		};
	}


	/**
	 * Shows either the app-supplied custom error page or the default madp_common_error layout over
	 * the content root. The timeout handler avoids adding a second copy only by looking for
	 * R.id.positive, which exists in the default layout.
	 */
	private void showErrorPage() {

		ViewGroup rootView = activityRef.get().getWindow().getDecorView().findViewById(android.R.id.content);
		CustomErrorPageTemplate customErrorPageTemplate = MADPCustomViewManager.getInstance().getCustomErrorPageTemplate();
		if (customErrorPageTemplate != null) {
			MADPLogger.d(logTag + "::timerhandler::handleMessage" + "::CustomErrorPage");
			customErrorPageTemplate.showWebErrorPage(this, rootView, webView);
		} else {
			MADPLogger.d(logTag + "::timerhandler::handleMessage" + "::DefaultErrorPage");

			final View view = LayoutInflater.from(this).inflate(R.layout.madp_common_error, null);
			TextView title = view.findViewById(R.id.title);
			TextView message = view.findViewById(R.id.message);
			Button cancel = view.findViewById(R.id.negtive);
			Button definite = view.findViewById(R.id.positive);

			title.setText("错误提示");
			message.setText("页面加载异常，请重试");
			cancel.setText("退出");
			definite.setText("重试");

			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the overlay and then closes this activity through
					// AppManagerDelegate, reached via the weak reference.
					rootView.removeView(view);
					AppManagerDelegate.getInstance().finishActivity(activityRef.get());
				}
			});

			definite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The overlay is removed before reloading, so a later timeout tick can show it
					// again if the title is still empty.
					rootView.removeView(view);
					reloadPage();
				}
			});

			// Fills the whole content root, so the error view covers the web view, the placeholder
			// and the right bar.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			rootView.addView(view, layoutParams);
		}
	}


	/**
	 * Accepts only #RRGGBB or #AARRGGBB. For example, "#FF0000" becomes the window background,
	 * while "red" or "#F00" is logged as a mismatch and falls back to defaultBackgroundColor.
	 */
	private void applyBackgroundColor() {
		MADPLogger.d(logTag + "--[onCreate]--x-backgroundColor:" + pageContext.getParam("x-backgroundColor"));
		String backgroundColor = "";

		if (!TextUtils.isEmpty(pageContext.getParam("x-backgroundColor"))) {
			backgroundColor = pageContext.getParam("x-backgroundColor");
			final String RGB_HEX_REGEX = "^#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})$";
			if (Pattern.matches(RGB_HEX_REGEX, backgroundColor)) {
				getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(backgroundColor)));
				return;
			} else {
				MADPLogger.d(logTag + "--[onCreate]--x-backgroundColor[" + backgroundColor + "] format mismatch");
			}
		}
		getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.defaultBackgroundColor)));
	}


	private void loadSkeletonImage() {
		if (!TextUtils.isEmpty(pageContext.getParam("x-skeletonImage"))) {
			String skeletonImage = pageContext.getParam("x-skeletonImage");
			MADPLogger.d(logTag + "--[onCreate]--x-skeletonImage:" + skeletonImage);
			String imgUrl = null;
			if (skeletonImage.indexOf("/") > -1) {//给直接url的
				imgUrl = pageContext.getMappedUrl(skeletonImage);
				MADPLogger.d(logTag + "--[onCreate]--x-skeletonImage : imgUrl=" + imgUrl);
			} else { //按drawable资源名拼接资源地址
				try {
					String skeletonImageName = skeletonImage;
					// Only a dot after the first character counts as an extension, so a name such
					// as ".png" is kept whole.
					if (skeletonImageName.indexOf(".") > 0) {
						skeletonImageName = skeletonImage.substring(0, skeletonImage.indexOf("."));
					}

					imgUrl = "android.resource://" + this.getPackageName() + "/drawable/" + skeletonImageName;
				} catch (Exception e) {
					MADPLogger.d(logTag + "--[onCreate]--skeletonImageName::read assets file fail, ex :" + e.getMessage());
				}
			}

			Glide.with(this).asBitmap().load(imgUrl).apply(RequestOptions.skipMemoryCacheOf(false).diskCacheStrategy(DiskCacheStrategy.NONE)).into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
					MADPLogger.d(logTag + "--[onCreate]--skeletonImage download complete from:" + skeletonImage);
					getWindow().setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
			});
		}
	}

	/**
	 * Builds nothing unless x-rightButton or x-progressBar is "yes". The bar spans the width at
	 * the top of the content root and is added after the placeholder, so it draws above it.
	 */
	private void setupRightBar() {
		MADPLogger.d("x-rightButton " + pageContext.getParam("x-rightButton") + " x-progressBar " + pageContext.getParam("x-progressBar"));
		if (!"yes".equals(pageContext.getParam("x-rightButton")) && !"yes".equals(pageContext.getParam("x-progressBar"))) {
			return;
		}

		FrameLayout.LayoutParams rightBarParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		rightBar = new RightBar(this);

		//全屏页面
		if ("yes".equals(pageContext.getParam("x-fullscreen"))) {
			// In full screen the content draws under a transparent status bar, so the bar is
			// pushed down by the status bar height.
			int statusBarHeight = rightBar.getStatusBarHeight(this);
			MADPLogger.d("statusBarHeight = " + statusBarHeight);
			rightBarParams.topMargin = statusBarHeight;
		}

		IMADPCustomViewTemplate customViewTemplate = MADPCustomViewManager.getInstance().getCustomViewTemplate();

		//应用层自定义关闭按钮流程
		if (customViewTemplate != null) {
			MADPLogger.d("执行应用层自定义关闭按钮流程");
			rightBar.prepareCustomCloseView();
			customViewTemplate.customCloseContainerChildView(this, pageContext, rightBar.getCloseViewContainer());
			configureProgressBar(rightBar);
			((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).addView(rightBar, rightBarParams);
			return;
		}

		configureRightBar(rightBar);
		configureProgressBar(rightBar);
		((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).addView(rightBar, rightBarParams);
	}

	/**
	 * Nothing happens unless x-splash is "yes" and a splash callback is registered. The image URL
	 * is mapped through the context, while seconds and stage URL are passed as raw strings.
	 */
	private void initSplash() {
		if ("yes".equals(pageContext.getParam("x-splash"))) {
			String seconds = pageContext.getParam("x-splashSeconds");
			String imgUrl = pageContext.getMappedUrl(pageContext.getParam("x-splashImgUrl"));
			String stageUrl = pageContext.getParam("x-splashStageUrl");

			MADPLogger.d(logTag + "::initSplash::seconds:" + seconds);
			MADPLogger.d(logTag + "::initSplash::imgUrl:" + imgUrl);
			MADPLogger.d(logTag + "::initSplash::stageUrl:" + stageUrl);

			if (CustomSplashUtil.getInstance().getSplashCallBack() != null) {
				CustomSplashUtil.getInstance().getSplashCallBack().initSplashView(activityRef.get(), seconds, imgUrl, stageUrl);
			}

		}
	}

	/**
	 * Picks the close image in this order: a value containing "/" is loaded from a URL by Glide,
	 * any other value is looked up as a drawable name (getIdentifier returns 0 if none exists),
	 * and with no value the mad_close drawable is used. A click finishes the activity.
	 */
	public void configureRightBar(RightBar rightBar) {
		//设置右上角关闭按钮；
		if (!TextUtils.isEmpty(pageContext.getParam("x-closeImageBackgroundResourceName"))) {
			MADPLogger.d("x-closeImageBackgroundResourceName " + pageContext.getParam("x-closeImageBackgroundResourceName"));
			String imgUrl = "";

			if (pageContext.getParam("x-closeImageBackgroundResourceName").indexOf("/") > -1) {//给直接url的
				imgUrl = pageContext.getMappedUrl(pageContext.getParam("x-closeImageBackgroundResourceName"));
				MADPLogger.d("x-closeImageBackgroundResourceName " + imgUrl);


				Glide.with(this).load(imgUrl).apply(RequestOptions.skipMemoryCacheOf(false).diskCacheStrategy(DiskCacheStrategy.NONE)).into(rightBar.getCloseImageView());

			} else {
				int id = getResources().getIdentifier(pageContext.getParam("x-closeImageBackgroundResourceName"), "drawable", getBaseContext().getPackageName());
				rightBar.setCloseImage(id);
			}

		} else {
			int id = getResources().getIdentifier("mad_close", "drawable", getBaseContext().getPackageName());
			rightBar.setCloseImage(id);
		}

		rightBar.setRightItemClickListener(new RightBar.ItemClickListener() {
			@Override
			public void onItemClick() {
				WebActivity.this.finish();
			}
		});
		// The bar can exist only for its progress bar, so the close button is hidden unless
		// x-rightButton is exactly "yes".
		if (!"yes".equals(pageContext.getParam("x-rightButton"))) {
			rightBar.setRightCloseBtnVisibility(false);
		}
	}

	/**
	 * Height defaults to 4 and is replaced only by a numeric string, so "6" gives 6 and "6px"
	 * keeps 4. Colours default to gray background and #FF5722 foreground. A colour value
	 * Color.parseColor cannot read throws IllegalArgumentException.
	 */
	public void configureProgressBar(RightBar rightBar) {
		//设置进度条
		int color = Color.parseColor("#FF5722");

		int progressBarHeight = 4;
		if (!TextUtils.isEmpty(pageContext.getParam("x-progressBarHeight")) && NumberChecker.isNumeric(pageContext.getParam("x-progressBarHeight"))) {
			progressBarHeight = Integer.parseInt(pageContext.getParam("x-progressBarHeight"));
		}
		int pgBackgroundColor = !TextUtils.isEmpty(pageContext.getParam("x-progressBarBgColor")) ? Color.parseColor(pageContext.getParam("x-progressBarBgColor")) : Color.GRAY;
		int pgForegroundColor = !TextUtils.isEmpty(pageContext.getParam("x-progressBarPgColor")) ? Color.parseColor(pageContext.getParam("x-progressBarPgColor")) : color;
		rightBar.setProgressBarColors(pgBackgroundColor, pgForegroundColor);
		rightBar.setProgressBarParams(progressBarHeight);

		// The bar is hidden unless x-progressBar is "yes". onPageStarted shows it again unless the
		// value is "no", so an absent value hides it here but shows it once loading starts.
		if (!"yes".equals(pageContext.getParam("x-progressBar"))) {
			rightBar.setProgressBarVisibility(false);
		}
	}

	/**
	 * The empty placeholder view is added first, so it covers the web view even if no image loads.
	 * Sources are tried in this order: drawable resource name (only if the id is found), asset
	 * file name, then network image or logo. For example, an unknown resource name gives id 0 and
	 * falls through to the asset check.
	 */
	private void showPlaceholderImage() {
		showPlaceholder();
		if (!TextUtils.isEmpty(pageContext.getParam("x-placeholderImageResourceName"))) {
			MADPLogger.d(logTag + "--[onCreate]--processPlaceHolderImage:start process drawable placeholderImageResourceName,pageloading:" + pageLoading);
			int drawableResourceId = getResources().getIdentifier(pageContext.getParam("x-placeholderImageResourceName"), "drawable", getBaseContext().getPackageName());
			if (drawableResourceId != 0) {
				PlaceholderImageLoader.loadFromResource(this, placeholderView, pageContext.getParam("x-placeholderImageWidth"), pageContext.getParam("x-placeholderImageHeight"), pageContext.getParam("x-placeholderImageScaleType"), drawableResourceId);
				return;
			}
		}
		if (!TextUtils.isEmpty(pageContext.getParam("x-placeholderImageName"))) {
			InputStream is;
			try {
				//placeholderImageName 放assets下的文件名，注意，不是放到assets/images下，而是放到assets下面
				is = getResources().getAssets().open(pageContext.getParam("x-placeholderImageName"));
				// The buffer is sized from available() and filled by one read call before the
				// stream is closed.
				byte[] buffer = new byte[is.available()];
				is.read(buffer);
				is.close();
				if (pageLoading) {
					PlaceholderImageLoader.loadFromBytes(this, placeholderView, buffer, pageContext.getParam("x-placeholderImageName"), pageContext.getParam("x-placeholderImageWidth"), pageContext.getParam("x-placeholderImageHeight"), pageContext.getParam("x-placeholderLogoBottomMarginDP"), pageContext.getParam("x-placeholderIsLogo"), pageContext.getParam("x-placeholderLogoWidthDP"), pageContext.getParam("x-placeholderLogologoHeighDP"));
				}
			} catch (FileNotFoundException e) {
				MADPLogger.d(logTag + "--[onCreate]--processPlaceHolderImage:file not found in assets , ex:" + e.getMessage());
			} catch (Exception e) {
				MADPLogger.d(logTag + "--[onCreate]--processPlaceHolderImage::read assets file fail, ex :" + e.getMessage());
			}
			return;
		} else if (!TextUtils.isEmpty(pageContext.getParam("x-placeholderImage")) || !TextUtils.isEmpty(pageContext.getParam("x-placeholderLogo"))) {

			MADPLogger.d(logTag + "--[onCreate]--x-placeholderImage:" + pageContext.getParam("x-placeholderImage"));
			String imgUrl = "";

			//如果当前的是logo的话，加载logo图片
			if (!TextUtils.isEmpty(pageContext.getParam("x-placeholderLogo")) && "true".equals(pageContext.getParam("x-placeholderIsLogo"))) {
				imgUrl = pageContext.getMappedUrl(pageContext.getParam("x-placeholderLogo"));
			} else {
				imgUrl = pageContext.getMappedUrl(pageContext.getParam("x-placeholderImage"));
			}
			MADPLogger.d(logTag + "--[onCreate]--x-placeholderImage:getMappedUrl:" + imgUrl);
			if (!TextUtils.isEmpty(imgUrl)) {
				// The response arrives asynchronously. It is ignored when it is null, when
				// releaseResources has already cleared pageContext, or when the page has finished
				// loading.
				requestTask = CSIIHttpUtils.getInstance().requestGetByte(imgUrl, "web", new HttpResultCallback() {
					@Override
					public void onResponse(Object response) {
						if (response == null) {
							return;
						}
						byte[] responsebyte = (byte[]) response;
						if (responsebyte.length < 0) {
							return;
						}
						if (pageContext == null) {
							return;
						}
						System.out.println("response = [" + response + "] length:" + responsebyte.length);

						MADPLogger.d(logTag + "--[onHttpFinish]--x-placeholderImage:[200]");
						if (pageLoading) {
							//占位图匹配和占位图资源名称匹配的策略行为一致
							String logMark = pageContext.getParam("x-placeholderLogo");
							if (TextUtils.isEmpty(logMark) || !"true".equals(pageContext.getParam("x-placeholderIsLogo"))) {
								logMark = pageContext.getParam("x-placeholderImage");
							}
							PlaceholderImageLoader.loadFromBytes(WebActivity.this, placeholderView, responsebyte, logMark, pageContext.getParam("x-placeholderImageWidth"), pageContext.getParam("x-placeholderImageHeight"), pageContext.getParam("x-placeholderLogoBottomMarginDP"), pageContext.getParam("x-placeholderIsLogo"), pageContext.getParam("x-placeholderLogoWidthDP"), pageContext.getParam("x-placeholderLogologoHeighDP"));
							MADPLogger.d(logTag + "--[onHttpFinish]--x-placeholderImage:setImageBitmap bitmap");
						} else {
							MADPLogger.d(logTag + "--[onHttpFinish]--x-placeholderImage:setImageBitmap 页面已经加载完成");
						}
					}

					@Override
					public void onException(int errorCode, Throwable throwable) {
						MADPLogger.d(logTag + "--[onHttpFinish]--x-placeholderImage:get image failed errorcode:" + errorCode + ",msg:" + throwable.getMessage());
					}
				});

			}

		}
	}

	/**
	 * Waits 300 ms, then forwards the status only if pageController does not yet report the API as
	 * injected. releaseResources drops a pending call through taskRunner.
	 */
	@Override
	public void onJsApiInjected(final boolean status) {
		MADPLogger.d(logTag + "--[onContextJSAPIInjectSuccess]--status:" + status);
		if (pageController != null) {
			taskRunner.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!pageController.isJsApiInjected()) {
						pageController.onJsApiInjected(status);
					}
				}
			}, 300);
		}
	}

	/**
	 * Reuses the same ImageView on later calls and adds it to the content root each time. The tag
	 * is set only on first creation.
	 */
	private void showPlaceholder() {
		if (placeholderView == null) {
			placeholderView = new ImageView(this);
			placeholderView.setTag(placeholderTag);
		}
		((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).addView(placeholderView);
		placeholderHidden = false;
	}

	/**
	 * placeholderHidden becomes true even if no tagged view was found, so the back-press block in
	 * onBackPressed is lifted either way.
	 */
	private void removePlaceholder() {
		ViewGroup rootView = getWindow().getDecorView().findViewById(android.R.id.content);
		if (rootView.findViewWithTag(placeholderTag) != null) {
			MADPLogger.d("removePlaceHolderComponent:执行删除imageView");
			rootView.removeView(placeholderView);
		}
		placeholderHidden = true;
	}

	/**
	 * Removes the right bar from the content root if one was built.
	 */
	private void removeRightBar() {
		ViewGroup rootView = getWindow().getDecorView().findViewById(android.R.id.content);
		if (rightBar != null) {
			MADPLogger.d("removeRightButtonComponent:执行删除rightBar");
			rootView.removeView(rightBar);
		}
	}

	/**
	 * 是否开启保密屏
	 */
	private void applySecureFlag() {
		// Secure mode turns on either from the page parameter or from the securely stored
		// "client-secure" value. FLAG_SECURE keeps the window out of screenshots and non-secure
		// displays.
		if ("yes".equals(pageContext.getParam("x-secure")) || "yes".equals(pageContext.secureGetString("client-secure"))) {
			MADPLogger.d("client-secure " + pageContext.secureGetString("client-secure"));
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

	/**
	 * 是否开启横屏
	 */
	private void applyOrientation() {
		// Only forces landscape and never switches back. The check skips the request when
		// landscape is already requested.
		if ("yes".equals(pageContext.getParam("x-horizontalScreen"))) {
			if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		// webView is null when onCreate returned early or after releaseResources. The controller
		// receives code 0 on resume and 1 on pause.
		if (webView == null) {
			MADPLogger.d(logTag + "::onResume::" + "mWebView is null");
		} else {
			webView.onResume();
		}
		super.onResume();

		if (pageController != null) {
			pageController.onLifecycleEvent(0);
		}
	}


	@Override
	public void onAppear() {
		if (webView == null) {
			MADPLogger.d(logTag + "::eventAppear::" + "mWebView is null");
		} else {
			// Fires the page's context.eventAppear object as a DOM event on window.
			webView.evaluateJavascript("window.dispatchEvent(context.eventAppear)", null);
		}
	}

	@Override
	public void onDisappear() {
		if (webView == null) {
			MADPLogger.d(logTag + "::eventDisAppear::" + "mWebView is null");
		} else {
			webView.evaluateJavascript("window.dispatchEvent(context.eventDisappear)", null);
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected void onPause() {
		if (webView == null) {
			MADPLogger.d(logTag + "::onPause::" + "mWebView is null");
		} else {
			webView.onPause();
		}
		super.onPause();
		if (pageController != null) {
			pageController.onLifecycleEvent(1);
		}
	}

	@Override
	protected void onStop() {
		// Cleanup runs here when finishing and again in onDestroy. releaseResources relies on null
		// checks and the receiverUnregistered flag to skip most steps on the second run.
		if (isFinishing()) {
			releaseResources();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		MADPLogger.d(logTag + "--[onDestroy]--" + "activity:" + this);
		super.onDestroy();
		if (isDestroyed()) {
			releaseResources();
		}
	}


	@Override
	public void finish() {
		MADPLogger.d(logTag + "--[finish]--" + "activity:" + this);
		super.finish();
	}

	/**
	 * The timer, timeout task and handler messages are stopped first, because the timeout handler
	 * reads webView, which is released and set to null later in this method.
	 */
	private void releaseResources() {
		MADPLogger.d(logTag + "--[releaseResouces]--" + "activity:" + this);
		if (timer != null) {
			timer.cancel();
		}

		if (timeoutTask != null) {
			timeoutTask.cancel();
		}
		//移除所有请求信息，防止有强引用关系
		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
		}

		if (webView != null) {
			webView.setH5Title("");
		}

		if (keepInPool) {
			ContextPool.sharedPool().remove(this);
		}
		// 取消request task的执行
		if (requestTask != null) {
			// cancel(true) interrupts a fetch still in progress. The callback's pageContext check
			// also drops any late result, since pageContext is cleared below.
			if (requestTask != null && requestTask.getStatus() != AsyncTask.Status.FINISHED) {
				requestTask.cancel(true);
			}
			requestTask = null;
		}

		if (webView != null) {
			MADPLogger.d(logTag + "--[releaseResouces]--" + "mWebView onDestroy");
			webView.release();
			webView = null;
		}

		StatusBarManager statusBarManager = StatusBarManager.with(this);
		statusBarManager.destroy();

		// Clears the context's mActivity so the context no longer points at this activity.
		if (pageContext != null) {
			if (pageContext.mActivity != null) {
				pageContext.mActivity = null;
			}
			pageContext = null;
		}
		if (!receiverUnregistered) {
			MADPLogger.d("WeexActivity unregisterReceiver ");
			// Unregistering a receiver that is not registered throws IllegalArgumentException, so
			// the error is caught and logged.
			try {
				getApplicationContext().unregisterReceiver(configReceiver);
			} catch (Exception e) {
				MADPLogger.e(logTag + "--" + "[releaseResouces]--" + "unregisterReceiver:" + e);
			}
			// Clears any launch bundle that configReceiver stored in Engine.
			Engine.setBundle(null);
			receiverUnregistered = true;

		}

		if (pageController != null) {
			pageController.release();
		}

		if (taskRunner != null)
			taskRunner.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results to the web view.
		webView.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {

		// While the placeholder is showing and x-loadingCanBack is "no", back is ignored
		// completely. After that the controller is told, and a session flag "__handleBackEvent" of
		// "yes" stops handling there. If handleBackPressed returns false, handling also stops, and
		// only a true result lets pageContext.finish() close the page.
		if ("no".equals(pageContext.getParam("x-loadingCanBack")) && !placeholderHidden) {
			//不允许系统返回
			return;
		}

		if (pageController != null) {
			pageController.onBackPressed();
		}

		if (pageContext.sessionGetString("__handleBackEvent").equals("yes")) {
			return;
		}
		if (webView != null) {
			if (!webView.handleBackPressed()) {
				return;
			}
		}
		pageContext.finish();
	}

	@Override
	public void onBackEvent() {
		if (webView == null) {
			MADPLogger.d(logTag + "::onBackPressed::" + "mWebView is null");
		} else {
			// Fires context.eventBack in the page.
			webView.evaluateJavascript("window.dispatchEvent(context.eventBack)", null);

		}
	}


	/**
	 * The navigation bar is enabled only on "yes", with alpha defaulting to 0.0 when it cannot be
	 * parsed. Full screen uses a transparent status bar without fitsSystemWindows, which is why
	 * the right bar gets a top margin. Otherwise the status bar is white and the content fits
	 * below it. Fonts are dark unless x-statusBarDarkFont is "no". init() applies everything, so
	 * it must come last.
	 */
	private void applyStatusBar() {
		StatusBarManager statusBar = StatusBarManager.with(this);

		//底部虚拟导航栏的控制
		if ("yes".equals(pageContext.getParam("x-navigationBarEnable"))) {
			statusBar.navigationBarEnable(true);
			statusBar.navigationBarColor(pageContext.getParam("x-navigationBarColor"));
			statusBar.navigationBarAlpha(ColorUtil.parseFloat(pageContext.getParam("x-navigationBarAlpha"), 0.0f));
		} else {
			statusBar.navigationBarEnable(false);
		}

		statusBar.keyboardEnable(true);
		// 是否全屏
		if ("yes".equals(pageContext.getParam("x-fullscreen"))) {
			statusBar.transparentStatusBar();
			statusBar.fitsSystemWindows(false);
		} else {
			statusBar.statusBarColor("#ffffff");
			statusBar.fitsSystemWindows(true);
		}

		//字体是否是深色
		if ("no".equals(pageContext.getParam("x-statusBarDarkFont"))) {
			statusBar.statusBarFontColor("#ffffff");
			statusBar.statusBarDarkFont(false, 0.2f);
		} else {
			statusBar.statusBarFontColor("#000000");
			statusBar.statusBarDarkFont(true, 0.2f);
		}


		statusBar.init();
	}


	@Override
	public void onPageStarted(String url, Bitmap icon) {
		// Shows progress on every page start unless x-progressBar is "no", which is a looser test
		// than the "yes" check in configureProgressBar.
		if (rightBar != null) {
			if (!"no".equals(pageContext.getParam("x-progressBar")))
				rightBar.setProgressBarVisibility(true);
		}
	}

	@Override
	public void onPageFinished(String url) {
		MADPLogger.d(logTag + "::onPageFinished::" + "url: " + url);
		pageLoading = false;
		removePlaceholder();
		if (rightBar != null) {
			rightBar.setRightCloseBtnVisibility(false);
			rightBar.setProgressBarVisibility(false);
		}
		// A TimerTask can be scheduled only once, so this guard prevents an IllegalStateException
		// on later finishes. If the first finish happens at t=0, checks run at 0.5 s, 5.5 s, 10.5
		// s and so on until releaseResources.
		if (firstPageLoad) {
			firstPageLoad = false;
			timer.schedule(timeoutTask, 500, 5000);
		}
	}

	@Override
	public void onPageError(int errorCode, String description, String failingUrl) {
		MADPLogger.d(logTag + "::onPageError::errorCode = [" + errorCode + "], description = [" + description + "], failingUrl = [" + failingUrl + "]");
	}

	@Override
	public void onMessage(String message) {
	}

	@Override
	public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final long contentLength, final String mimetype, final String filename) {

		// Asks for storage permission with request code 10001 and starts the download only when it
		// is granted. On denial, the settings dialog is shown only for a permission that is always
		// denied. The download receives only the URL and the user agent.
		AndPermission.with(this).requestCode(10001).permission(Permission.STORAGE).callback(new PermissionListener() {
			@Override
			public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
				MADWebView.downloadFile(WebActivity.this, url, userAgent);
			}

			@Override
			public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
				if (AndPermission.hasAlwaysDeniedPermission(WebActivity.this, deniedPermissions)) {
					AndPermission.defaultSettingDialog(WebActivity.this).show();
				}

			}
		}).rationale(new RationaleListener() {
			@Override
			public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
				AndPermission.rationaleDialog(WebActivity.this, rationale).show();
			}
		}).start();
	}

	@Override
	public void onProgressChanged(int progress) {
		if (rightBar != null) {
			rightBar.setProgress(progress);
		}
	}

	/**
	 * Posts to the UI thread because WebView calls must run on the main thread. webView is checked
	 * when the runnable runs, since it may have been released in the meantime.
	 */
	public void dispatchJsEvent(final String javascript) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (webView != null) {
					MADPLogger.d(logTag + "::dispatchJSEvent::" + "javascript:" + javascript);
					webView.evaluateJavascript(javascript, null);
				}
			}
		});
	}

	@Override
	public void setPlaceholderTag(Object tag) {
		this.placeholderTag = tag;
	}

	/**
	 * ACTION_CONFIGURATION_CHANGED is delivered only to receivers registered at runtime, which is
	 * why registration happens here rather than statically.
	 */
	public void registerConfigReceiver() {
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		getApplicationContext().registerReceiver(configReceiver, ifilter);
	}

	private BroadcastReceiver configReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
				MADPLogger.e(logTag + " 监听系统字体改变");
				// Keeps this context in ContextPool and stores the launch bundle in Engine. A
				// recreated instance with saved state then takes the Engine branch of onCreate.
				keepInPool = false;
				Engine.setBundle(launchBundle);
			}
		}
	};

	/**
	 * Runs immediately on the main thread, or is posted there from any other thread. The reload
	 * adds the placeholder again, but pageLoading stays false, so only the drawable-resource
	 * placeholder is applied.
	 */
	@Override
	public void reloadPage() {
		//在主线程执行重新加载
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (webView != null) {
					webView.reload();
					showPlaceholderImage();
				}
			}
		};

		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			runnable.run();
		} else {
			runOnUiThread(runnable);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only logs the new screen size in dp, with no layout changes.
		super.onConfigurationChanged(newConfig);

		MADPLogger.d(logTag + "--[onConfigurationChanged]--newConfig.screenHeightDp:" + newConfig.screenHeightDp + ", newConfig.screenWidthDp" + newConfig.screenWidthDp);
	}

	@Override
	public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
		MADPLogger.d(logTag + "::onTopResumedActivityChanged::isTopResumedActivity-->" + isTopResumedActivity);
	}

	@Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
		super.onMultiWindowModeChanged(isInMultiWindowMode);
		MADPLogger.d(logTag + "::onMultiWindowModeChanged::isInMultiWindowMode-->" + isInMultiWindowMode);
	}
}
