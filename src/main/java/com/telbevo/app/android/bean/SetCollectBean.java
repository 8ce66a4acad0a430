package com.telbevo.app.android.bean;

/**
 * Content of a sync record that sets or unsets the collect (favourite) flag: is_collect "1" or "0".
 */
public class SetCollectBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    /**
     * A string rather than a boolean: compare it with "1".
     */
    private String is_collect;

    public String getIs_collect() {
        return is_collect;
    }
}
