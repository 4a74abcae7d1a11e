/*
 * Each request creates a fresh HttpRequestTask and starts it on the shared AsyncTask thread pool,
 * so several requests can run at once. The task is returned, so the caller can cancel it.
 */
package tech.belnevex.core.http;

/**
 * Starts HTTP requests whose answers come back on the main thread.
 */
public class CSIIHttpUtils {
    private static final CSIIHttpUtils INSTANCE = new CSIIHttpUtils();

    public static CSIIHttpUtils getInstance() {
        return INSTANCE;
    }

    public HttpRequestTask requestGetByte(String url, HttpResultCallback callback) {
        // Sends no stage-type header.
        return requestGetByte(url, null, callback);
    }

    /** GETs the bytes at url; a stageType goes along as the "stage-type" header. */
    public HttpRequestTask requestGetByte(String url, String stageType, HttpResultCallback callback) {
        HttpRequestTask task = new HttpRequestTask(url, stageType, callback);
        task.executeOnExecutor(HttpRequestTask.THREAD_POOL_EXECUTOR);
        return task;
    }
}
