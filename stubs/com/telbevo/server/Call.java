// Stand-in for the app's backend (see StandInServer): one request, as an endpoint sees it once the protocol is undone.
package com.telbevo.server;

import java.util.Map;

public final class Call {

    /**
     * The request's path, e.g. "/Login_Mobile" or "/mobile/v1/user/bind".
     */
    public final String path;

    /**
     * The parameters the app sent, decrypted if they came encrypted.
     */
    public final Map<String, String> params;

    /**
     * The file parts of a multipart upload, by field name (empty otherwise).
     */
    public final Map<String, byte[]> files;

    Call(String path, Map<String, String> params, Map<String, byte[]> files) {
        this.path = path;
        this.params = params;
        this.files = files;
    }

    /**
     * The parameter's value, or null when it was not sent.
     */
    public String param(String name) {
        return params.get(name);
    }

    /**
     * The parameter's value, or "" when it was not sent.
     */
    public String text(String name) {
        String value = params.get(name);
        return value != null ? value : "";
    }
}
