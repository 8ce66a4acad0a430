package com.telbevo.app.android.verify;

import android.content.Context;

/**
 * Hands out the process-wide parts of the one-time-code engine; BaseApplication calls init once.
 */
public class DependencyInjector {

    private static Context context;
    private static AccountDb accountDb;
    private static OtpManager otpManager;

    public static synchronized void init(Context appContext) {
        // Must run before the getters: with a null context, the AccountDb constructor fails.
        context = appContext;
    }

    public static synchronized AccountDb getAccountDb() {
        if (accountDb == null) {
            accountDb = new AccountDb(context);
        }
        return accountDb;
    }

    /**
     * Codes of 6 digits on 30-second time steps.
     */
    public static synchronized OtpManager getOtpManager() {
        if (otpManager == null) {
            // Shares the single AccountDb handed out by getAccountDb.
            otpManager = new OtpManager(getAccountDb(), new OtpConfigProvider(30), new OtpGenerator(6));
        }
        return otpManager;
    }
}
