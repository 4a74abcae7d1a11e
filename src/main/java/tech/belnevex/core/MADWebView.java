/*
 * Wraps a WebView whose init connects the framework's clients to one WebViewCallback. Page start,
 * finish, main-frame errors, load progress, console messages and downloads (with a guessed file
 * name) are all forwarded to it. The page title is kept locally and read through getH5Title,
 * except titles that arrive after a load error. The hosting activity must route its results into
 * onActivityResult for file choosing to work, and must call release when the screen goes.
 * downloadFile is a standalone helper that queues a URL with the system DownloadManager.
 */
package tech.belnevex.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tech.belnevex.core.utils.MADPLogger;

/**
 * The WebView of WebActivity: its clients report loading, title, console messages and downloads
 * to a WebViewCallback.
 */
public class MADWebView extends WebView {
    /**
     * Request code of the file chooser. The host's onActivityResult must pass results with this
     * code through to this view.
     */
    private static final int FILE_CHOOSER_REQUEST = 10002;
    private WebViewCallback callback;
    /**
     * Starts empty and is reset to empty on a load error, so a failed page reports no title.
     */
    private String h5Title = "";
    // Set by a main-frame load error until the next page start; titles of the error page are not kept.
    private boolean loadFailed;
    /**
     * The pending chooser answer. At most one is held, and it is nulled once answered.
     */
    private ValueCallback<Uri[]> fileCallback;

    public interface WebViewCallback {
        void onPageStarted(String url, Bitmap icon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onMessage(String message);

        void onDownloadStart(String url, String userAgent, String contentDisposition, long contentLength, String mimetype, String filename);

        void onProgressChanged(int progress);
    }

    public MADWebView(Activity activity) {
        super(activity);
    }

    /**
     * Must run before any load, because callback stays null until it does. JavaScript, DOM storage
     * and file access are switched on here.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void init(final Activity activity, WebViewCallback webViewCallback) {
        this.callback = webViewCallback;
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Cleared on every page start, so the next page's titles are kept again.
                loadFailed = false;
                callback.onPageStarted(url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                callback.onPageFinished(url);
            }

            // Since API 23 the framework calls this one for main-frame errors only.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadFailed = true;
                // Emptying the title here also drops any title the failed page received before the
                // error.
                h5Title = "";
                callback.onPageError(errorCode, description, failingUrl);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                callback.onProgressChanged(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Example: a load fails and the error page then sends its title, which is ignored.
                // The next onPageStarted clears loadFailed, and the new page's title is stored.
                if (!loadFailed) {
                    h5Title = title;
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                callback.onMessage(consoleMessage.message());
                // Returning true marks the message as handled, so the WebView does not log it a
                // second time itself.
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback geoCallback) {
                // Grants every origin without asking and without keeping the grant (retain is
                // false). Geolocation still has to be switched on through setGeolocationEnabled.
                geoCallback.invoke(origin, true, false);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
                // A chooser that is still open is answered with null first, so the earlier request
                // is not left without an answer when the new one replaces it.
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                }
                fileCallback = filePathCallback;
                // The picker's result comes back to the activity, not to this view, and reaches it
                // through onActivityResult.
                activity.startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST);
                return true;
            }
        });
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The framework passes mimetype before contentLength, and the callback takes them
                // the other way round. The file name is guessed from the URL, the
                // Content-Disposition header and the MIME type.
                callback.onDownloadStart(url, userAgent, contentDisposition, contentLength, mimetype, URLUtil.guessFileName(url, contentDisposition, mimetype));
            }
        });
    }

    public void setGeolocationEnabled(boolean enabled) {
        getSettings().setGeolocationEnabled(enabled);
    }

    public String getH5Title() {
        return h5Title;
    }

    public void setH5Title(String title) {
        h5Title = title;
    }

    /**
     * Goes one step back in the page history while there is one.
     *
     * @return false when back was handled here, true when the screen should finish
     */
    public boolean handleBackPressed() {
        // Example: two pages deep, this goes back and returns false. On the first page it returns
        // true.
        if (canGoBack()) {
            goBack();
            return false;
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_REQUEST && fileCallback != null) {
            // Only the single URI from getData is returned. A cancelled pick, or a result without
            // data, is answered with null.
            Uri picked = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
            fileCallback.onReceiveValue(picked == null ? null : new Uri[]{picked});
            // Cleared so that a later result cannot answer a callback that was already used.
            fileCallback = null;
        }
    }

    public void release() {
        // Loading stops and the download listener is dropped before the view leaves its parent.
        // destroy comes last, once the view is detached.
        stopLoading();
        setDownloadListener(null);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        destroy();
    }

    /**
     * Hands the file to the system download service, saved under Downloads with the name guessed
     * from the URL.
     */
    public static void downloadFile(Activity activity, String url, String userAgent) {
        // Unlike the listener path, neither a Content-Disposition header nor a MIME type is known
        // here, so the name comes from the URL alone.
        String fileName = URLUtil.guessFileName(url, null, null);
        MADPLogger.d("MADWebView--[downloadFile]--" + url + " -> " + fileName);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.addRequestHeader("User-Agent", userAgent);
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file lands in the public Downloads directory under that name. Its notification stays
        // visible after completion.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
