package com.telbevo.app.android.weight.sort;

import com.telbevo.app.android.bean.ListPsdBean;

import java.util.Comparator;

/**
 * Orders password entries by their sort letter, with "#" (names not starting with a letter) last,
 * and by name, ignoring case, within one letter. Entries are grouped by that letter in the list.
 */
public class PasswordSortComparator implements Comparator<ListPsdBean> {

    @Override
    public int compare(ListPsdBean lhs, ListPsdBean rhs) {
        // A missing letter sorts as "#".
        String l1 = lhs.getSortLetters() == null ? "#" : lhs.getSortLetters();
        String l2 = rhs.getSortLetters() == null ? "#" : rhs.getSortLetters();
        // "#" always goes after every other letter. Other letters compare by char code, so case
        // matters between them.
        if (!l1.equals(l2)) {
            if ("#".equals(l1)) {
                return 1;
            }
            if ("#".equals(l2)) {
                return -1;
            }
            return l1.compareTo(l2);
        }
        // Null names count as empty and so come first within a letter.
        String n1 = lhs.getPwd_name() == null ? "" : lhs.getPwd_name();
        String n2 = rhs.getPwd_name() == null ? "" : rhs.getPwd_name();
        return n1.compareToIgnoreCase(n2);
    }
}
