// Stand-in for the app's Volley fork (a replacement for com.android.volley): a reply came but could not be read.
package com.android.volley;

public class ParseError extends VolleyError {

    public ParseError(Throwable cause) {
        super(cause);
    }
}
