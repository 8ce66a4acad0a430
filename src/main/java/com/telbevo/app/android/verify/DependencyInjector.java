package com.telbevo.app.android.verify;

import android.content.Context;

/**
 * Hands out the process-wide parts of the one-time-code engine; BaseApplication calls init once.
 */
public class DependencyInjector {

    private static Context context;
    private static AccountDb accountDb;

    public static synchronized void init(Context appContext) {
        context = appContext;
    }

    public static synchronized AccountDb getAccountDb() {
        if (accountDb == null) {
            accountDb = new AccountDb(context);
        }
        return accountDb;
    }
}
