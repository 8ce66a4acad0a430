// Stand-in for the app's Volley fork (a replacement for com.android.volley): the outcome of one request.
package com.android.volley;

/**
 * The parsed result of a request, or the error that stopped it. The fork's listeners also receive
 * the key the request used, so that a caller can open the parts of a reply encrypted under it.
 */
public class Response<T> {

    public interface Listener<T> {
        /**
         * @param response the parsed reply
         * @param key      the request's own key (null when the request used none)
         */
        void onResponse(T response, String key);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    public final T result;

    public final VolleyError error;

    private Response(T result, VolleyError error) {
        this.result = result;
        this.error = error;
    }

    public static <T> Response<T> success(T result) {
        return new Response<T>(result, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
