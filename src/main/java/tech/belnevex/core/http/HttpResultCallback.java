package tech.belnevex.core.http;

/**
 * The answer to a request, on the main thread.
 */
public interface HttpResultCallback {
    /** The response body (byte[] for requestGetByte). */
    void onResponse(Object response);

    /** code is the HTTP status, or -1 when no response came. */
    void onException(int code, Throwable throwable);
}
