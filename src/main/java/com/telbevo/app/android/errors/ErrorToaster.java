/*
 * Turns a failed Volley request into a short toast. The runtime type of the error picks one string
 * resource, and the toast is shown through the application context. The branches are tested in
 * order, the first matching type wins, and anything unmatched gets the generic network message.
 */
package com.telbevo.app.android.errors;

import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.volley.error.DecryptError;
import com.telbevo.app.android.volley.error.ServerError;
import com.telbevo.app.android.volley.error.SignError;

public class ErrorToaster {
    /**
     * Toast.makeText needs a Looper on the calling thread, so call this where a toast can be
     * shown. If the application context is null, nothing is shown.
     */
    public static void showError(VolleyError error) {
        if (error instanceof NetworkError) {
            if (null != BaseApplication.getAppContext()) {
                Toast.makeText(BaseApplication.getAppContext(),
                        R.string.network_error, Toast.LENGTH_SHORT).show();
            }

        } else if (error instanceof ParseError) {
            if (null != BaseApplication.getAppContext()) {
                Toast.makeText(BaseApplication.getAppContext(),
                        R.string.parser_error, Toast.LENGTH_SHORT).show();
            }
        } else if(error instanceof DecryptError){
            if (null != BaseApplication.getAppContext()) {
                Toast.makeText(BaseApplication.getAppContext(),
                        R.string.decrypt_error, Toast.LENGTH_SHORT).show();
            }
        }else if(error instanceof ServerError){
            // This ServerError is the app's own type from its volley.error package, not Volley's
            // class of the same name.
            if (null != BaseApplication.getAppContext()) {
                Toast.makeText(BaseApplication.getAppContext(),
                        R.string.outer_server_error, Toast.LENGTH_SHORT).show();
            }
        }else if(error instanceof SignError){
            if (null != BaseApplication.getAppContext()) {
                Toast.makeText(BaseApplication.getAppContext(),
                        R.string.sign_error, Toast.LENGTH_SHORT).show();
            }
        }else {
            // Reached for every other VolleyError and also for a null argument, since null
            // instanceof any type is false. For example, Volley's TimeoutError shows the same
            // network_error text as a NetworkError.
            if (null != BaseApplication.getAppContext()) {
                Toast.makeText(BaseApplication.getAppContext(),
                        R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        }

    }
}
