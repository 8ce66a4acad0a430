/*
 * Answers network questions: whether a network is active, the name and BSSID of the connected
 * Wi-Fi, and whether that Wi-Fi is already recorded in WifiDao. getWifiName and getWifiMac return
 * an empty string unless DeviceUtil.isWifiConnected is true, and queryWifiRecord combines both
 * with the Data5 preference.
 */
package com.telbevo.app.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.database.WifiDao;

@SuppressLint("DefaultLocale")
public class NetWorkUtil {

	/**
	 * 获得运营商
	 */
	public enum ProviderName {
		chinaMobile("中国移动"), chinaUnicom("中国联通"), chinaTelecom("中国电信"), chinaNetcom(
				"中国网通"), other("未知");
		private String displayName;

		private ProviderName(String text) {
			this.displayName = text;
		}

	}

	/**
	 * 判断网络是否已连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean bisConnFlag = false;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = conManager.getActiveNetworkInfo();
		// No active network gives false; otherwise the result is isAvailable of the active
		// network.
		if (network != null) {
			bisConnFlag = conManager.getActiveNetworkInfo().isAvailable();
		}
		return bisConnFlag;
	}

	/**
	 * 获取wifi名称
	 * 
	 * @param context
	 * @return
	 */
	public static String getWifiName(Context context) {
		String wifiname = "";
		if (DeviceUtil.isWifiConnected(context)) {
			WifiManager wifi = (WifiManager) context.getSystemService(context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null) {
				if (Build.VERSION.SDK_INT >= 14) {
					// From API 14 the first and last characters are cut off, which removes
					// surrounding double quotes, so an SSID reported as "Office" with its quotes
					// becomes Office.
					wifiname = info.getSSID().substring(1, info.getSSID().length() - 1);
				} else {
					wifiname = info.getSSID();
				}
            }
            
		}
		return wifiname;
	}

	/**
	 * 获取wifi地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getWifiMac(Context context) {
		String mac = "";
		if (DeviceUtil.isWifiConnected(context)) {
			WifiManager wifi = (WifiManager) context.getSystemService(context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String maxText = info.getBSSID();
			mac = maxText;
		}
		return mac;
	}

	/**
	 * 获取wifi是否已存在记录
	 * 
	 * @param context
	 * @return
	 */
	public static boolean queryWifiRecord(Context context) {
		WifiDao wifibiz = new WifiDao();
		boolean exite = false;
		try {
			// Any exception from the lookup is swallowed and reported as no record.
			exite=wifibiz.exists(NetWorkUtil.getWifiMac(context), NetWorkUtil.getWifiName(context), AppPreferences.getInstance().getData5());
		}catch (Exception e){
		}
		return exite;
	}
}
