/*
 * Drives WeexActivity under Robolectric by launching the shipped main.vue stage through Engine
 * with x- query parameters and building the activity from the intent it starts. The tests check
 * how those parameters shape the window, the splash hooks, placeholder and skeleton images, back
 * handling, the certificate error dialog, reloads on configuration change and keyboard hiding. A
 * local HttpServer stands in for image hosts and records every served path in served, so tests can
 * assert which images were fetched. Several tests hold WXSDKEngine uninitialised so the screen
 * stays loading, then let WeexInitializer finish the render.
 */
package tech.belnevex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InsetsSource;
import android.view.InsetsState;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.RenderContainer;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.appfram.storage.WXStorageModule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import tech.belnevex.core.rightbar.RightBar;
import tech.belnevex.core.splash.CustomSplashUtil;
import tech.belnevex.core.weexsupport.WeexInitializer;

@RunWith(RobolectricTestRunner.class)
public class WeexActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Thread-safe list because the server's handler thread appends paths while the test thread
     * reads them.
     */
    private final List<String> served = new CopyOnWriteArrayList<>();
    /**
     * Created by serveImage and stopped in tearDown.
     */
    private HttpServer server;

    @Before
    public void startApp() throws Exception {
        // The user's start: the launcher screen, behind which the engine dispatches its events.
        EngineStageTest.startApp();
    }

    @After
    public void tearDown() {
        // The splash callback lives on a shared instance, so clearing it keeps one test's hook
        // from seeing another test's launches.
        CustomSplashUtil.getInstance().setSplashCallBack(null);
        if (server != null) server.stop(0);
    }

    /**
     * Polls up to 1000 times, idling the main looper and sleeping 10 ms between checks, which
     * gives about ten seconds before failing. The real sleeps give background work such as image
     * downloads and rendering time to finish.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            if (condition.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Launches the shipped main.vue stage with the query through the engine and opens its screen. */
    private ActivityController<WeexActivity> open(String query) throws Exception {
        // The stage name already ends in '?', so callers pass the query without one.
        Engine.launchStage("main.vue?" + query);
        Intent[] intent = new Intent[1];
        // Each poll stores its result in the array, so the intent that ended the wait is kept for
        // the assertions.
        await(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(WeexActivity.class.getName(), intent[0].getComponent().getClassName());
        // Returns the controller so tests can drive configuration changes; most tests just take
        // the activity.
        return Robolectric.buildActivity(WeexActivity.class, intent[0]).setup();
    }

    private static ViewGroup content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /** A local server answering every path with a PNG, and the URL of its image. */
    private String serveImage() throws Exception {
        // A blank 8x8 bitmap is compressed to PNG once, and every request gets the same bytes.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The path is recorded before the response is sent, so served lists every request
            // made.
            served.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void weexStageAppliesItsParamsThenRendersItsBundle() throws Exception {
        // splash records the hook calls in order; shownAtSplash snapshots the content children at
        // the first hook.
        List<String> splash = new ArrayList<>();
        List<View> shownAtSplash = new ArrayList<>();
        CustomSplashUtil.getInstance().setSplashCallBack(new CustomSplashUtil.SplashCallBack() {
            @Override
            public void initSplashView(Activity activity, String seconds, String imgUrl, String stageUrl) {
                ViewGroup content = content(activity);
                for (int i = 0; i < content.getChildCount(); i++) shownAtSplash.add(content.getChildAt(i));
                splash.add(seconds + " " + stageUrl);
            }

            @Override
            public void initSplashView(Activity activity, WXSDKInstance instance, String seconds, String imgUrl, String stageUrl) {
                splash.add("instance " + seconds);
            }

            @Override
            public void renderBegin(WXSDKInstance instance) {
                splash.add("render");
            }
        });
        String skeleton = serveImage() + "/skeleton.png";
        // Every window, splash and placeholder parameter is set at once, and the asserts below
        // check each effect.
        WeexActivity activity = open("x-backgroundColor=%2380FF0000&x-secure=yes&x-horizontalScreen=yes&x-fullscreen=yes"
                + "&x-statusBarDarkFont=no&x-navigationBarEnable=yes&x-navigationBarColor=%2300FF00&x-bright=yes"
                + "&x-rightButton=yes&x-placeholderImageResourceName=mad_close&x-fixedHeight=yes&x-skeletonImage=" + skeleton
                + "&x-splash=yes&x-splashSeconds=3&x-splashImgUrl=splash.png&x-splashStageUrl=next.vue").get();

        Window window = activity.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        // The eight-digit colour #80FF0000 is read as ARGB, giving half-transparent red behind the
        // decor view.
        assertEquals(0x80FF0000, ((ColorDrawable) window.getDecorView().getBackground()).getColor());
        assertTrue((attrs.flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Fullscreen makes the status bar transparent and sets the layout-fullscreen flag;
        // statusBarDarkFont=no leaves the light-status-bar flag cleared.
        assertEquals(Color.TRANSPARENT, window.getStatusBarColor());
        int ui = window.getDecorView().getSystemUiVisibility();
        assertTrue((ui & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0);
        assertEquals(0, ui & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        assertEquals(0xFF00FF00, window.getNavigationBarColor());
        // x-bright sets full brightness, and x-fixedHeight pins the window height to the display
        // height in pixels.
        assertEquals(1f, attrs.screenBrightness, 0f);
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, attrs.height);

        // While loading: the placeholder image, then the close button above it.
        assertEquals(Arrays.asList("3 next.vue", "render", "instance 3"), splash);
        // At that moment the content holds three children: the container at index 0, the
        // placeholder at 1 and the bar at 2.
        assertEquals(3, shownAtSplash.size());
        assertNotNull(((ImageView) shownAtSplash.get(1)).getDrawable());
        RightBar bar = (RightBar) shownAtSplash.get(2);
        assertNotNull(bar.getCloseImageView().getDrawable());

        ViewGroup content = content(activity);
        ViewGroup container = (ViewGroup) content.getChildAt(0);
        // After the render, the placeholder and bar are gone, leaving only the container. Its
        // background becomes the skeleton bitmap fetched from the server.
        await(() -> content.getChildCount() == 1 && container.getBackground() instanceof BitmapDrawable);
        assertEquals(1, ((RenderContainer) container.getChildAt(0)).getChildCount());
        // Exactly one request was made, for the skeleton, since the placeholder came from a
        // drawable.
        assertEquals(Arrays.asList("/skeleton.png"), served);

        // The close button finishes the screen.
        bar.getCloseImageView().performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backgroundColourOtherThanSixOrEightHexDigitsFallsBackToDefault() throws Exception {
        // "#FFF" has three hex digits, so the default background colour resource is used instead.
        WeexActivity activity = open("x-backgroundColor=%23FFF").get();
        Window window = activity.getWindow();
        assertEquals(activity.getResources().getColor(R.color.defaultBackgroundColor),
                ((ColorDrawable) window.getDecorView().getBackground()).getColor());
        // Not fullscreen: a white bar with dark text above the page.
        assertEquals(Color.WHITE, window.getStatusBarColor());
        assertTrue((window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        // Content fits the system windows, so the page sits below the status bar.
        assertTrue(content(activity).getFitsSystemWindows());
    }

    @Test
    public void placeholderComesFromDrawableThenAssetThenServerOrMappedFile() throws Exception {
        String image = serveImage() + "/placeholder.png";
        // A resource name that resolves to a drawable wins, so the server URL is not fetched for
        // this screen.
        WeexActivity fromDrawable = open("x-placeholderImageResourceName=mad_close&x-placeholderImage=" + image).get();
        // An asset name ends the search even when the asset is missing.
        open("x-placeholderImageResourceName=nosuch&x-placeholderImageName=nosuch.png&x-placeholderImage=" + image);
        // The drawable placeholder is removed once that screen has rendered.
        await(() -> content(fromDrawable).getChildCount() == 1);

        // Until the engine is initialised the screen waits, so the server's image arrives first.
        WXSDKEngine.initialize(null, null, null);
        // An unresolved resource name and no asset name let the search fall through to the server
        // URL.
        WeexActivity fromServer = open("x-placeholderImageResourceName=nosuch&x-placeholderImage=" + image).get();
        // A stage-relative image is the repo's file that the context maps it to.
        try (OutputStream out = new FileOutputStream(new File(app.getFilesDir(), "madp/stages/shipped.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WeexActivity fromFile = open("x-placeholderImageResourceName=nosuch&x-placeholderImage=shipped.png").get();
        // Index 1 is the placeholder, after the container at index 0.
        ImageView placeholder = (ImageView) content(fromServer).getChildAt(1);
        ImageView filePlaceholder = (ImageView) content(fromFile).getChildAt(1);
        await(() -> placeholder.getDrawable() != null && filePlaceholder.getDrawable() != null);
        // Only the server placeholder was fetched: the asset name stopped the second screen's
        // search, and the mapped file was read from disk.
        assertEquals(Arrays.asList("/placeholder.png"), served);

        // Initialising and advancing the looper one second lets both pending renders complete and
        // remove their placeholders.
        WeexInitializer.create(app, null).init();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        await(() -> content(fromServer).getChildCount() == 1 && content(fromFile).getChildCount() == 1);
    }

    @Test
    public void backWaitsForTheRenderWhenLoadingCannotGoBack() throws Exception {
        // The engine is left uninitialised so the render stays pending and the screen stays
        // loading.
        WXSDKEngine.initialize(null, null, null);
        WeexActivity activity = open("x-loadingCanBack=no").get();
        // With x-loadingCanBack=no, back while loading is ignored and the screen stays open.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        WeexInitializer.create(app, null).init();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        await(() -> content(activity).getChildCount() == 1);
        // The page does not take back, so the stage finishes.
        activity.onBackPressed();
        await(activity::isFinishing);
    }

    @Test
    public void beforeTheFirstRenderReloadAndNewTagKeepOnePlaceholderThatTheRenderRemoves() throws Exception {
        WXSDKEngine.initialize(null, null, null);
        ActivityController<WeexActivity> waiting = open("");
        WeexActivity activity = waiting.get();
        // The tag is set before the configuration change that triggers the reload.
        activity.setPlaceholderTag("page-placeholder");
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.screenWidthDp = 500;
        waiting.configurationChange(config);
        // A reload before the first render still leaves just two children, the container and a
        // single placeholder, rather than stacking a second one.
        assertEquals(2, content(activity).getChildCount());

        WeexInitializer.create(app, null).init();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        await(() -> content(activity).getChildCount() == 1);
    }

    @Test
    public void certificateErrorShowsDialogWhoseExitClosesTheApp() throws Exception {
        WeexActivity activity = open("").get();
        // The screen must have rendered before the exceptions are reported.
        await(() -> content(activity).getChildCount() == 1);
        // A network error whose message is not the certificate text shows no dialog.
        activity.onException(null, "wx_network_error", "timeout");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The certificate message shows a dialog whose positive button closes the screen.
        activity.onException(null, "wx_network_error", "通讯异常,证书不合法");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("退出", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(activity::isFinishing);
    }

    @Test
    public void configurationChangeStoresScreenWidthAndReloads() throws Exception {
        // Preferences of the Weex storage module, where the activity writes its screen width on
        // reload.
        SharedPreferences store = app.getSharedPreferences(WXStorageModule.STORE, Context.MODE_PRIVATE);
        // x-ConfigurationChanged=no makes that screen ignore configuration changes, so nothing is
        // stored for it.
        ActivityController<WeexActivity> kept = open("x-ConfigurationChanged=no");
        ActivityController<WeexActivity> reloaded = open("");
        // The container is captured before rendering so its children can be checked after the
        // reload.
        ViewGroup container = (ViewGroup) content(reloaded.get()).getChildAt(0);
        await(() -> content(reloaded.get()).getChildCount() == 1);

        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.screenWidthDp = 500;
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        kept.configurationChange(config);
        assertNull(store.getString("CurrentScreenWidth", null));

        reloaded.configurationChange(config);
        // The stored width is the new width in dp times display density, rounded; for example 500
        // dp at density 2.0 would store "1000".
        int px = Math.round(500 * app.getResources().getDisplayMetrics().density);
        assertEquals(String.valueOf(px), store.getString("CurrentScreenWidth", null));
        assertEquals("yes", store.getString("IsTabPage", null));
        // The reload puts a placeholder back, giving two children. After the render only the
        // container is left, and it then holds two children.
        assertEquals(2, content(reloaded.get()).getChildCount());
        await(() -> content(reloaded.get()).getChildCount() == 1 && container.getChildCount() == 2);
    }

    @Test
    public void scrollingHidesTheKeyboard() throws Exception {
        WeexActivity activity = open("").get();
        // An EditText is added to the content and focused so the keyboard has a target.
        EditText input = new EditText(activity);
        content(activity).addView(input);
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, 0);
        // The system shows the keyboard: its insets become visible.
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        // A copy of the insets state with a visible IME source is fed to the insets controller, so
        // the system reports the keyboard as shown.
        InsetsState state = new InsetsState(root.getInsetsController().getState(), true);
        state.getOrCreateSource(InsetsSource.ID_IME, WindowInsets.Type.ime()).setFrame(0, 1000, 1080, 2000).setVisible(true);
        root.getInsetsController().onStateChanged(state);
        shadowOf(Looper.getMainLooper()).idle();

        // A touch inside the text field leaves the keyboard; the scroll that follows hides it.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // A move 300 pixels up from the down point counts as a scroll and hides the keyboard.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
