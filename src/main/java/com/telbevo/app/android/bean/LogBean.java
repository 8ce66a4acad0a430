/*
 * Carries a response with an error code, message, flag and a list of log records, decoded from
 * JSON by Gson and passable between Android components as a Parcelable. objectFromData decodes the
 * whole tree and fills logs with LogsEntity objects taken from the list's generic type. When
 * parceling, writeToParcel and the Parcel constructor must handle the fields in the same order and
 * with matching types, because a Parcel holds values by position, not by name. The same pairing
 * applies inside LogsEntity. Android rebuilds either class from a Parcel through its CREATOR.
 */
package com.telbevo.app.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class LogBean implements Parcelable {

    /**
     * error_code and flag are ints, so they stay 0 rather than null when the JSON lacks them.
     */
    private int error_code;
    private String error_msg;
    private int flag;
    private List<LogsEntity> logs;

    public static LogBean objectFromData(String str) {

        return new Gson().fromJson(str, LogBean.class);
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setLogs(List<LogsEntity> logs) {
        this.logs = logs;
    }


    public int getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public int getFlag() {
        return flag;
    }

    public List<LogsEntity> getLogs() {
        return logs;
    }

    /**
     * One log record. codec is its only int field, and every other field is a String that stays
     * null when missing from the JSON.
     */
    public static class LogsEntity implements Parcelable {

        private String action;
        private String app_name;
        private int codec;
        private String ddetail;
        private String dname;
        private String location;
        private String logo;
        private String time;

        public static LogsEntity objectFromData(String str) {

            return new Gson().fromJson(str, LogsEntity.class);
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setApp_name(String app_name) {
            this.app_name = app_name;
        }

        public void setCodec(int codec) {
            this.codec = codec;
        }

        public void setDdetail(String ddetail) {
            this.ddetail = ddetail;
        }

        public void setDname(String dname) {
            this.dname = dname;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public void setTime(String time) {
            this.time = time;
        }


        public String getAction() {
            return action;
        }

        public String getApp_name() {
            return app_name;
        }

        public int getCodec() {
            return codec;
        }

        public String getDdetail() {
            return ddetail;
        }

        public String getDname() {
            return dname;
        }

        public String getLocation() {
            return location;
        }

        public String getLogo() {
            return logo;
        }

        public String getTime() {
            return time;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order must mirror the Parcel constructor: action, app_name, codec, ddetail,
            // dname, location, logo, time. A new field has to go in at the same position in both
            // places.
            dest.writeString(this.action);
            dest.writeString(this.app_name);
            dest.writeInt(this.codec);
            dest.writeString(this.ddetail);
            dest.writeString(this.dname);
            dest.writeString(this.location);
            dest.writeString(this.logo);
            dest.writeString(this.time);
        }

        /**
         * Declaring the Parcel constructor removes Java's implicit default constructor, so this
         * no-argument one is declared explicitly for code such as Gson that builds instances
         * without a Parcel.
         */
        public LogsEntity() {
        }

        /**
         * Reads the fields back in exactly the order writeToParcel wrote them. Swapping two reads,
         * or reading codec as a String, would shift every later value.
         */
        protected LogsEntity(Parcel in) {
            this.action = in.readString();
            this.app_name = in.readString();
            this.codec = in.readInt();
            this.ddetail = in.readString();
            this.dname = in.readString();
            this.location = in.readString();
            this.logo = in.readString();
            this.time = in.readString();
        }

        /**
         * Android looks up this public static field, named exactly CREATOR, to rebuild a
         * LogsEntity from a Parcel, and newArray serves reads of LogsEntity arrays.
         */
        public static final Parcelable.Creator<LogsEntity> CREATOR = new Parcelable.Creator<LogsEntity>() {
            @Override
            public LogsEntity createFromParcel(Parcel source) {
                return new LogsEntity(source);
            }

            @Override
            public LogsEntity[] newArray(int size) {
                return new LogsEntity[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList stores each LogsEntity as a Parcelable value together with its class name. A
        // null logs list is written as a length of -1 and comes back as an empty list.
        dest.writeInt(this.error_code);
        dest.writeString(this.error_msg);
        dest.writeInt(this.flag);
        dest.writeList(this.logs);
    }

    /**
     * Declared for the same reason as the no-argument LogsEntity constructor: the Parcel
     * constructor would otherwise remove the default one.
     */
    public LogBean() {
    }

    /**
     * The scalar fields are read in the order writeToParcel wrote them: error_code, error_msg,
     * flag.
     */
    protected LogBean(Parcel in) {
        this.error_code = in.readInt();
        this.error_msg = in.readString();
        this.flag = in.readInt();
        // readList appends into a list that already exists and does not create one, so logs gets a
        // fresh ArrayList first.
        this.logs = new ArrayList<LogsEntity>();
        // The list elements are LogsEntity, so their class loader must be used to unmarshal them
        in.readList(this.logs, LogsEntity.class.getClassLoader());
    }

    /**
     * Android uses this CREATOR to rebuild a LogBean, and through it the nested LogsEntity list,
     * from a Parcel.
     */
    public static final Parcelable.Creator<LogBean> CREATOR = new Parcelable.Creator<LogBean>() {
        @Override
        public LogBean createFromParcel(Parcel source) {
            return new LogBean(source);
        }

        @Override
        public LogBean[] newArray(int size) {
            return new LogBean[size];
        }
    };
}
