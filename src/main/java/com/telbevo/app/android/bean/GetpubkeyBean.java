/*
 * Carries a single public string field, pubkey.
 */
package com.telbevo.app.android.bean;

public class GetpubkeyBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    public String pubkey;

}
