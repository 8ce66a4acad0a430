// Stand-in for the app's Volley fork (a replacement for com.android.volley): one HTTP request and where its outcome goes.
package com.android.volley;

/**
 * A request is sent once by a {@link RequestQueue}: its body is built and sent on a worker
 * thread, {@link #parseNetworkResponse} runs there too, and {@link #deliverResponse} or
 * {@link #deliverError} runs on the main thread, unless the request was cancelled first.
 */
public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    /**
     * Connect and read timeout when a request sets none (the stock Volley default).
     */
    public static final int DEFAULT_TIMEOUT_MS = 2500;

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private Object tag;
    private boolean shouldCache = true;
    private volatile boolean canceled;

    public Request(int method, String url, Response.ErrorListener listener) {
        this.method = method;
        this.url = url;
        this.errorListener = listener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Marks the request so that {@link RequestQueue#cancelAll(Object)} can find it.
     */
    public Request<?> setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Whether a cached copy of the reply may be used (passed to the connection's cache setting).
     */
    public final Request<?> setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
        return this;
    }

    public final boolean shouldCache() {
        return shouldCache;
    }

    /**
     * After this, neither listener is called for this request.
     */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public int getTimeoutMs() {
        return DEFAULT_TIMEOUT_MS;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /**
     * The bytes to send, or null for none; called on a worker thread.
     */
    public byte[] getBody() throws VolleyError {
        return null;
    }

    /**
     * Turns the raw reply (any HTTP status) into a result or an error; called on a worker thread.
     */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /**
     * Hands the result to the request's listener; called on the main thread.
     */
    protected abstract void deliverResponse(T response);

    /**
     * Hands the error to the error listener; called on the main thread.
     */
    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }
}
