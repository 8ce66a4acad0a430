package com.telbevo.app.android.utils;

import java.util.UUID;

/**
 * 设备标识：取不到 IMEI 时生成的设备 id（32 位十六进制）
 */
public class DeviceUtil2 {

    public static String generateId() {
        // A new random id on every call; callers must keep it.
        return Md5Util.md5(UUID.randomUUID().toString());
    }
}
