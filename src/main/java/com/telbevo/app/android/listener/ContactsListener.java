/*
 * Callback reporting an operation code and position over a contacts list.
 */
package com.telbevo.app.android.listener;

import com.telbevo.app.android.bean.ContactsBean;

import java.util.List;

public interface ContactsListener {
    void onContactAction(List<ContactsBean> contacts, int operation, int position);
}
