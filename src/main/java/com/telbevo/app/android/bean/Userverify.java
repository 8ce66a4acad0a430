/*
 * Holds an int error_code, an error_msg string and four more int fields, parsed from JSON by
 * objectFromData or passed as an Android Parcelable. Creation from a Parcel goes through CREATOR
 * to the protected Parcel constructor.
 */
package com.telbevo.app.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class Userverify implements Parcelable{

    private int error_code;
    private String error_msg;
    private int failure;
    private int flag;
    private int successful;
    private int timeout;

    /**
     * Missing JSON keys leave the ints at 0 and error_msg null; null or empty input returns null.
     */
    public static Userverify objectFromData(String str) {

        return new Gson().fromJson(str, Userverify.class);
    }



    public int getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public int getFailure() {
        return failure;
    }

    public int getFlag() {
        return flag;
    }

    public int getSuccessful() {
        return successful;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public void setFailure(int failure) {
        this.failure = failure;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setSuccessful(int successful) {
        this.successful = successful;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering or adding a
     * field on one side only shifts values into the wrong fields.
     */
    protected Userverify(Parcel in) {
        error_code = in.readInt();
        error_msg = in.readString();
        failure = in.readInt();
        flag = in.readInt();
        successful = in.readInt();
        timeout = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(error_code);
        dest.writeString(error_msg);
        dest.writeInt(failure);
        dest.writeInt(flag);
        dest.writeInt(successful);
        dest.writeInt(timeout);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Userverify() {
    }

    /**
     * Android looks this field up by the name CREATOR when unparceling, so it must keep that name.
     */
    public static final Creator<Userverify> CREATOR = new UserverifyCreator();

}
