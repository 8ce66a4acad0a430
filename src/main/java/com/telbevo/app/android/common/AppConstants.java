/*
 * Holds process-wide static values that any class can read or overwrite at run time:
 * input-checking regular expressions, an update download address, a shared list of activities, and
 * mutable session fields such as the last accepted gesture.
 */
package com.telbevo.app.android.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class AppConstants {

	public static String phonePattern = "^1[3|4|5|6|7|8|9][0-9]{1}[0-9]{8}$";
	public static String secretKey = "YOUR_SECRET_KEY";
	public static List<Activity> activityStack = new ArrayList<Activity>();

	public static String extraValueC = null;
	public static String extraValueD = null;
	public static String extraValueE = null;
	public static String apkUpdateUrl = "https://update.vendor.example/app.apk";
	public static String namePattern = "^[A-Za-z0-9\u4e00-\u9fa5@.]+$";

	public static Boolean enabledFlag = true;

	/**
	 * The last gesture the lock view accepted (checked locally or by the server).
	 */
	public static String verifiedGesture;

}
