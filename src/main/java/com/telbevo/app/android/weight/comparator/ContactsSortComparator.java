package com.telbevo.app.android.weight.comparator;

import com.telbevo.app.android.bean.ContactsBean;

import java.util.Comparator;

/**
 * Orders contacts by type (1 chosen, 2 registered, 3 to invite), so each type forms one section of
 * the member list, and by shown name within a type.
 */
public class ContactsSortComparator implements Comparator<ContactsBean> {

    /**
     * Types compare as ordered numbers, so type 1 comes first; the section order depends only on
     * those values.
     */
    @Override
    public int compare(ContactsBean lhs, ContactsBean rhs) {
        if (lhs.getType() != rhs.getType()) {
            return lhs.getType() < rhs.getType() ? -1 : 1;
        }
        // nameOf never returns null, so compareToIgnoreCase cannot throw here.
        return nameOf(lhs).compareToIgnoreCase(nameOf(rhs));
    }

    /**
     * Picks the nickname, else the contact name, else the username. An empty string counts as
     * missing, and a null username gives "".
     */
    private String nameOf(ContactsBean bean) {
        if (bean.getNickname() != null && bean.getNickname().length() > 0) {
            return bean.getNickname();
        }
        if (bean.getContacts_name() != null && bean.getContacts_name().length() > 0) {
            return bean.getContacts_name();
        }
        return bean.getUsername() == null ? "" : bean.getUsername();
    }
}
