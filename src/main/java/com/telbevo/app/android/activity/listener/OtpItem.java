/*
 * Row actions passed to OnOtpItemListener.onItemAction together with the row position.
 */
package com.telbevo.app.android.activity.listener;

public enum OtpItem {
    ITEM,
    DELETE,
    EDIT,
    COLLECT,
    COPY

}
