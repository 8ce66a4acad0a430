/*
 * Orders LibraryBeanItem objects in ascending order of their getLibcompare value and returns only
 * -1, 0 or 1. The raw compare casts both arguments, so any other type throws ClassCastException.
 */
package com.telbevo.app.android.weight;

import com.telbevo.app.android.bean.LibraryBeanItem;

import java.util.Comparator;

public class LibraryComparator implements Comparator {
	@Override
	public int compare(Object o1, Object o2) {
		return compareByLibcompare((LibraryBeanItem) o1, (LibraryBeanItem) o2);
	}

	public int compareByLibcompare(LibraryBeanItem lib1,
			LibraryBeanItem lib2) {
		int lib_id1 = lib1.getLibcompare();
		int lib_id2 = lib2.getLibcompare();
		if (lib_id1 > lib_id2) {
			return 1;
		} else if (lib_id1 < lib_id2) {
			return -1;
		} else {
			return 0;
		}
	}
}
