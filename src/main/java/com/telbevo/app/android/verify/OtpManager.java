/*
 * Reads a stored account's Base32 secret and type from AccountDb, decodes the secret into key
 * bytes, chooses the moving value by type, and passes the key and value to OtpGenerator. An
 * unknown gid, a secret that will not decode, and a crypto failure are each raised as
 * OtpSourceException.
 */
package com.telbevo.app.android.verify;

import java.security.GeneralSecurityException;

/**
 * Gives the current code of a stored account: time-based accounts (TOTP, RFC 6238) use the
 * current time step, counter-based ones (HOTP, RFC 4226) use their counter, which then moves on.
 */
public class OtpManager {

    private final AccountDb accountDb;
    private final OtpConfigProvider configProvider;
    private final OtpGenerator generator;

    public OtpManager(AccountDb accountDb, OtpConfigProvider configProvider, OtpGenerator generator) {
        this.accountDb = accountDb;
        this.configProvider = configProvider;
        this.generator = generator;
    }

    public OtpConfigProvider getConfigProvider() {
        return configProvider;
    }

    public OtpGenerator getGenerator() {
        return generator;
    }

    public String getPin(String gid) throws OtpSourceException {
        String secret = accountDb.getSecret(gid);
        if (secret == null) {
            throw new OtpSourceException("no account " + gid);
        }
        byte[] key = AccountDb.decodeSecret(secret);
        if (key == null) {
            throw new OtpSourceException("bad secret for " + gid);
        }
        long value;
        // Any type other than HOTP, including a missing one, is treated as time-based.
        if (accountDb.getType(gid) == AccountDb.OtpType.HOTP) {
            // The stored counter is used and then incremented in the database, so each call for an
            // HOTP account uses up one counter value.
            value = accountDb.getCounter(gid);
            accountDb.incrementCounter(gid);
        } else {
            // The time step number comes from the generator's clock: 65000 ms with 30-second steps
            // gives step 2.
            value = configProvider.getValueAtTime(generator.currentTimeMillis());
        }
        try {
            return generator.generate(key, value);
        } catch (GeneralSecurityException e) {
            throw new OtpSourceException("cannot make a code for " + gid, e);
        }
    }
}
