/*
 * Rebuilds Userverify through its protected Parcel constructor, which this package can reach, and
 * creates arrays whose slots start null.
 */
package com.telbevo.app.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

final class UserverifyCreator implements Parcelable.Creator<Userverify> {
    @Override
    public Userverify createFromParcel(Parcel in) {
        return new Userverify(in);
    }

    @Override
    public Userverify[] newArray(int size) {
        return new Userverify[size];
    }
}
