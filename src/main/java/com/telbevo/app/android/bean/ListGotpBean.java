package com.telbevo.app.android.bean;

/**
 * One row of the one-time-code list: an account, or with isTitle a section heading.
 */
public class ListGotpBean extends ListGotpForWearForMainActivityBean {

    public ListGotpBean() {
    }

    /**
     * Passes everything to the parent; this class adds no fields.
     */
    public ListGotpBean(String user, String sortLetters, boolean isTitle) {
        super(user, sortLetters, isTitle);
    }
}
