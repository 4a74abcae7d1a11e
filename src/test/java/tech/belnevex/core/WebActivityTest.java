/*
 * Drives WebActivity under Robolectric. Each test asks the Engine to launch the web.html stage
 * with x- query parameters, takes the started intent off the shadow application and builds the
 * activity from it. Helpers find the MADWebView, RightBar and placeholder ImageView among the
 * content root's direct children. They call the shadowed WebViewClient and WebChromeClient
 * callbacks directly in place of real page events. The tests cover loading state, the delayed
 * error page, back handling, progress bar parameters, downloads and the file chooser, and each
 * relies on showLauncher having started the app first.
 */
package tech.belnevex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import tech.belnevex.core.rightbar.RightBar;
import tech.belnevex.core.utils.DensityUtil;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * Stage file that open appends the query to; the first test checks that the loaded path ends
     * with it.
     */
    private static final String STAGE = "web.html";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds only the most recently opened screen, so lifecycle calls through it reach that screen
     * alone even when a test has opened several.
     */
    private ActivityController<WebActivity> controller;

    @Before
    public void showLauncher() throws Exception {
        // Starts the app before every test so that launches through Engine produce a
        // started-activity intent that open can pick up.
        EngineStageTest.startApp();
    }

    /** Launches the web stage through the engine and creates the screen the engine opened. */
    private WebActivity open(String query) throws Exception {
        // The query is appended as given, so callers pass it with its leading '?' or as an empty
        // string.
        Engine.launchStage(STAGE + query);
        Intent intent = null;
        // The launch may arrive later, so the loop polls: each pass idles the main looper and
        // checks for a started intent, sleeping 10 ms only while none has appeared. At most 500
        // passes bound the wait at about five seconds before the assertion fails.
        for (int i = 0; i < 500 && intent == null; i++) {
            idle();
            intent = shadowOf(app).getNextStartedActivity();
            Thread.sleep(intent == null ? 10 : 0);
        }
        assertNotNull("no stage opened", intent);
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the whole create-to-resume sequence, so the returned activity has already
        // loaded its stage and reached the resumed state.
        controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        return controller.get();
    }

    private static void idle() {
        // Runs the tasks already due on the paused main looper; it does not move the clock forward
        // to reach delayed ones.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches only the direct children of android.R.id.content and returns the first instance of
     * the type. Views nested deeper are not found, and a null result is how tests assert that the
     * placeholder image or bar has been removed.
     */
    private static <T extends View> T find(WebActivity activity, Class<T> type) {
        ViewGroup root = activity.findViewById(android.R.id.content);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (type.isInstance(root.getChildAt(i))) return type.cast(root.getChildAt(i));
        }
        return null;
    }

    private static MADWebView web(WebActivity activity) {
        return find(activity, MADWebView.class);
    }

    private static WebViewClient client(WebActivity activity) {
        // Returns the client the activity installed; calling it directly stands in for page
        // events, since the shadow web view does not run pages.
        return shadowOf(web(activity)).getWebViewClient();
    }

    private static void finishPage(WebActivity activity) {
        // Reports the last URL the web view was asked to load as finished, the signal that ends
        // the loading state in these tests.
        client(activity).onPageFinished(web(activity), shadowOf(web(activity)).getLastLoadedUrl());
    }

    private static ProgressBar progressBar(WebActivity activity) {
        // The progress bar is taken as the RightBar's first child, so this expects the screen to
        // have a RightBar.
        return (ProgressBar) find(activity, RightBar.class).getChildAt(0);
    }

    private static View errorPage(WebActivity activity) {
        // The error page is recognised by its R.id.positive button; null means no error page is in
        // the view tree.
        return activity.findViewById(R.id.positive);
    }

    private static void awaitFinishing(WebActivity activity) throws Exception {
        // Finishing may be posted to the looper, so up to 500 idle passes with 10 ms sleeps are
        // made before asserting it.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webStageLoadsWithBarAndPlaceholderUntilFinished() throws Exception {
        // Both x-rightButton and x-progressBar are on, so a RightBar with a visible close button
        // is added next to the placeholder ImageView.
        WebActivity activity = open("?x-rightButton=yes&x-progressBar=yes");
        MADWebView web = web(activity);
        ShadowWebView shadow = shadowOf(web);
        // The context pool maps the activity to its stage context; that context's path is exactly
        // what the web view was told to load.
        String path = ContextPool.sharedPool().get(activity).getPath();
        assertTrue(path, path.endsWith(STAGE));
        assertEquals(path, shadow.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // Resuming during setup has already sent the appear event to the page.
        assertEquals("window.dispatchEvent(context.eventAppear)", shadow.getLastEvaluatedJavascript());
        RightBar bar = find(activity, RightBar.class);
        assertEquals(View.VISIBLE, bar.getCloseImageView().getVisibility());
        assertNotNull(find(activity, ImageView.class));

        // A started page followed by 60 percent progress makes the bar visible and sets it to that
        // value.
        client(activity).onPageStarted(web, path, null);
        shadow.getWebChromeClient().onProgressChanged(web, 60);
        assertEquals(View.VISIBLE, progressBar(activity).getVisibility());
        assertEquals(60, progressBar(activity).getProgress());

        // Finishing the page removes the placeholder image and hides both the close button and the
        // progress bar.
        finishPage(activity);
        assertNull(find(activity, ImageView.class));
        assertEquals(View.GONE, bar.getCloseImageView().getVisibility());
        assertEquals(View.GONE, progressBar(activity).getVisibility());

        // Pause and resume send the disappear and appear events to the page in that order.
        controller.pause();
        assertEquals("window.dispatchEvent(context.eventDisappear)", shadow.getLastEvaluatedJavascript());
        controller.resume();
        assertEquals("window.dispatchEvent(context.eventAppear)", shadow.getLastEvaluatedJavascript());
    }

    @Test
    public void errorPageAppearsAfterTimeoutOnlyWithoutTitle() throws Exception {
        // Four screens are opened and all finished at once. Then they differ only in titles and
        // errors: retried and exited get no title, titled gets one, and failed gets a title only
        // after a load error.
        WebActivity retried = open("");
        WebActivity exited = open("");
        WebActivity titled = open("");
        WebActivity failed = open("");
        for (WebActivity a : new WebActivity[]{retried, exited, titled, failed}) {
            finishPage(a);
        }
        shadowOf(web(titled)).getWebChromeClient().onReceivedTitle(web(titled), "Home");
        shadowOf(web(failed)).getWebChromeClient().onReceivedTitle(web(failed), "Home");
        client(failed).onReceivedError(web(failed), -2, "net::ERR_NAME_NOT_RESOLVED", "http://x/");
        shadowOf(web(failed)).getWebChromeClient().onReceivedTitle(web(failed), "Webpage not available");
        idle();
        // Straight after finishing there is no error page yet, because the check is timed.
        assertNull(errorPage(retried));

        // The 800 ms wait lets the timed check come due. A page that received a title stays clear,
        // but one whose title came after a load error still gets the error page.
        Thread.sleep(800);
        idle();
        assertNull(errorPage(titled));
        assertNotNull(errorPage(failed));
        // The next check, five seconds on, adds no second error page.
        ((Handler) ReflectionHelpers.getField(failed, "uiHandler")).sendEmptyMessage(1);
        idle();
        // Counts the content root's children that contain a positive button; exactly one shows
        // that the repeated check did not stack a second page.
        ViewGroup root = failed.findViewById(android.R.id.content);
        int pages = 0;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).findViewById(R.id.positive) != null) pages++;
        }
        assertEquals(1, pages);
        // The untitled screen got the error page; the title and positive button labels are checked
        // against the expected texts.
        assertEquals("错误提示", ((TextView) retried.findViewById(R.id.title)).getText().toString());
        assertEquals("重试", ((TextView) retried.findViewById(R.id.positive)).getText().toString());

        // The positive button removes the error page, reloads the web view exactly once and shows
        // the placeholder image again, without finishing the screen.
        errorPage(retried).performClick();
        assertNull(errorPage(retried));
        assertEquals(1, shadowOf(web(retried)).getReloadInvocations());
        assertNotNull(find(retried, ImageView.class));
        assertFalse(retried.isFinishing());

        // The button with id negtive removes the error page and finishes the screen.
        assertEquals("退出", ((TextView) exited.findViewById(R.id.negtive)).getText().toString());
        exited.findViewById(R.id.negtive).performClick();
        assertNull(errorPage(exited));
        assertTrue(exited.isFinishing());
    }

    @Test
    public void backBlockedWhileLoadingThenWalksHistoryUnlessPageHandlesIt() throws Exception {
        // With x-loadingCanBack=no, back during loading does nothing even when history exists, and
        // no back event reaches the page.
        WebActivity activity = open("?x-loadingCanBack=no");
        ShadowWebView shadow = shadowOf(web(activity));
        shadow.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(0, shadow.getGoBackInvocations());
        assertEquals("window.dispatchEvent(context.eventAppear)", shadow.getLastEvaluatedJavascript());

        // Once loading has finished, back sends eventBack to the page and walks one step back in
        // the web view's history.
        finishPage(activity);
        activity.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals("window.dispatchEvent(context.eventBack)", shadow.getLastEvaluatedJavascript());

        ContextPool.MADContext context = ContextPool.sharedPool().get(activity);
        // The session key __handleBackEvent set to yes leaves back to the page, so history is not
        // walked.
        context.sessionSetString("__handleBackEvent", "yes");
        activity.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());

        // With the key set to no and no history left, back finishes the screen.
        context.sessionSetString("__handleBackEvent", "no");
        shadow.setCanGoBack(false);
        activity.onBackPressed();
        awaitFinishing(activity);
    }

    @Test
    public void progressBarFollowsItsParams() throws Exception {
        // The height is given in dp and the colours as URL-encoded hex. The six-digit #112233
        // becomes the opaque 0xFF112233 on the background layer. Without x-rightButton the close
        // button stays gone.
        WebActivity shown = open("?x-progressBar=yes&x-progressBarHeight=10&x-progressBarBgColor=%23112233&x-progressBarPgColor=%23445566");
        assertEquals(DensityUtil.dpToPx(shown, 10), progressBar(shown).getLayoutParams().height);
        LayerDrawable colors = (LayerDrawable) progressBar(shown).getProgressDrawable();
        assertEquals(0xFF112233, ((ColorDrawable) colors.findDrawableByLayerId(android.R.id.background)).getColor());
        assertEquals(View.GONE, find(shown, RightBar.class).getCloseImageView().getVisibility());

        // The unparsable height "1x" falls back to 4 dp. With x-progressBar=no the bar stays
        // hidden even after a page starts, yet a RightBar still exists because x-rightButton is
        // yes.
        WebActivity hidden = open("?x-rightButton=yes&x-progressBar=no&x-progressBarHeight=1x");
        assertEquals(DensityUtil.dpToPx(hidden, 4), progressBar(hidden).getLayoutParams().height);
        client(hidden).onPageStarted(web(hidden), "", null);
        assertEquals(View.GONE, progressBar(hidden).getVisibility());

        // With neither parameter, no RightBar is added at all.
        assertNull(find(open(""), RightBar.class));
    }

    @Test
    public void downloadAsksStoragePermissionThenHandsFileToDownloadManager() throws Exception {
        WebActivity activity = open("");
        String url = "http://127.0.0.1:8080/files/report.pdf?v=1";
        // Without storage permission, a download starts the permission activity and queues nothing
        // with the download manager.
        shadowOf(web(activity)).getDownloadListener().onDownloadStart(url, "UA/1", "", "application/pdf", 3);
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(0, downloads.getRequestCount());

        // After both storage permissions are granted, the same download enqueues one request. The
        // request carries the URL, a User-Agent header and a destination under Download named
        // after the URL path's last segment, without its query.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(web(activity)).getDownloadListener().onDownloadStart(url, "UA/1", "", "application/pdf", 3);
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(url, request.getUri().toString());
        assertTrue(request.getRequestHeaders().contains(android.util.Pair.create("User-Agent", "UA/1")));
        assertTrue(request.getDestination().toString(), request.getDestination().toString().endsWith("/Download/report.pdf"));
    }

    @Test
    public void fileChooserGetsThePickedFile() throws Exception {
        WebActivity activity = open("");
        // Single slot that the callback fills, so the test can read what the chooser delivered.
        final Uri[][] picked = new Uri[1][];
        final Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        shadowOf(web(activity)).getWebChromeClient().onShowFileChooser(web(activity), new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked[0] = value;
            }
        }, new WebChromeClient.FileChooserParams() {
            public Intent createIntent() { return pick; }
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
        });
        // The activity starts exactly the intent that the chooser params created.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(pick, chooser);
        // An OK result carrying a data URI is handed to the callback as a one-element array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/a.png")));
        assertEquals("content://docs/a.png", picked[0][0].toString());
    }
}
