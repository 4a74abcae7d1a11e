/*
 * doInBackground returns either the body bytes or the exception that stopped it. onPostExecute
 * then sorts the result on the main thread into onResponse or onException, passing the HTTP status
 * it saw. The status is kept in a field because the main thread reads it after the background
 * step.
 */
package tech.belnevex.core.http;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import tech.belnevex.core.utils.MADPLogger;

/**
 * A GET of the bytes at a URL (http(s), or a file:// URL the context maps to) on a background
 * thread; the status is checked for HTTP only; a cancelled task answers nothing.
 */
public class HttpRequestTask extends AsyncTask<Void, Void, Object> {
    private final String url;
    private final String stageType;
    private final HttpResultCallback callback;
    /**
     * Stays -1 when the URL is not HTTP, or when the connection failed before a status arrived.
     */
    private int code = -1;

    HttpRequestTask(String url, String stageType, HttpResultCallback callback) {
        this.url = url;
        this.stageType = stageType;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Void... voids) {
        URLConnection conn = null;
        try {
            conn = new URL(url).openConnection();
            // Allows 15 s for connecting and 15 s for each read wait.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (stageType != null) {
                conn.setRequestProperty("stage-type", stageType);
            }
            if (conn instanceof HttpURLConnection) {
                code = ((HttpURLConnection) conn).getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    // Returned rather than thrown, so onPostExecute can report it with the status
                    // already set, and finally still disconnects. Example: a 404 gives
                    // onException(404, IOException).
                    return new IOException("HTTP " + code + " for " + url);
                }
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Copying stops as soon as the task is cancelled. The partial bytes are returned, but
            // AsyncTask does not call onPostExecute for a cancelled task, so they are never
            // delivered.
            for (int n; (n = in.read(buf)) > 0 && !isCancelled(); ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            MADPLogger.d("HttpRequestTask::" + url + " failed: " + e);
            // Any failure, including a malformed URL, comes back as the result object.
            return e;
        } finally {
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // The result is checked for Throwable first, since a successful result is a byte array.
        if (result instanceof Throwable) {
            callback.onException(code, (Throwable) result);
        } else {
            callback.onResponse(result);
        }
    }
}
