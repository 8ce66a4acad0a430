/*
 * Decodes a device-list response from JSON through Gson: a flag, an error code and message, and a
 * list of DeviceEntity records, each holding nickname, inter and device_token. Both classes are
 * Serializable, so an instance can travel through Java serialization with all its nested devices.
 */
package com.telbevo.app.android.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class LoginDeviceBean implements Serializable {

    private int flag;
    private int error_code;
    private String error_msg;
    /**
     * The field is named Device with a capital D, so Gson fills it only from a JSON key spelled
     * exactly "Device".
     */
    private List<DeviceEntity> Device;

    public static LoginDeviceBean objectFromData(String str) {

        return new Gson().fromJson(str, LoginDeviceBean.class);
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public void setDevice(List<DeviceEntity> Device) {
        this.Device = Device;
    }

    public int getFlag() {
        return flag;
    }

    public int getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public List<DeviceEntity> getDevice() {
        return Device;
    }

    /**
     * Must be Serializable itself, because the outer object's Device list is serialized together
     * with it.
     */
    public static class DeviceEntity implements Serializable {

        private String nickname;
        private String inter;
        private String device_token;

        public static DeviceEntity objectFromData(String str) {

            return new Gson().fromJson(str, DeviceEntity.class);
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setInter(String Inter) {
            this.inter = Inter;
        }

        public void setDevice_token(String device_token) {
            this.device_token = device_token;
        }

        public String getNickname() {
            return nickname;
        }

        public String getInter() {
            return inter;
        }

        public String getDevice_token() {
            return device_token;
        }
    }
}
