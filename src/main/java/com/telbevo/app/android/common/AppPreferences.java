/*
 * Persists the app's settings, keys and session flags in one private SharedPreferences file,
 * reached through a lazily created singleton with one setter and getter per stored key. Most
 * string values go through DeviceUtil.encode before storage and DeviceUtil.decode on read, while
 * flags, counters, times and a few strings such as seeds, the heartbeat and the login_again value
 * are stored as given. Every instance method uses the static preferences handle that getInstance
 * refreshes, and the private constructor means callers can only reach these methods through
 * getInstance. Nearly every write uses commit, which blocks until the file is written, and most
 * accessors print and swallow exceptions instead of throwing them.
 */
package com.telbevo.app.android.common;

import android.app.Activity;
import android.content.SharedPreferences;

import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.utils.StringUtils;

public class AppPreferences {

	/**
	 * Created on the first getInstance call and reused afterwards; getInstance is synchronized, so
	 * two threads cannot both see null and build two instances.
	 */
	private static AppPreferences instance = null;
	/**
	 * Static rather than per instance: getInstance replaces it on every call and every accessor
	 * reads it, so it is always set before any accessor can run.
	 */
	private static SharedPreferences preferences;

	public synchronized static AppPreferences getInstance() {
		// Fetched before the null check, so even the first call sets the handle before the
		// instance exists. Android returns one shared SharedPreferences object per file name in a
		// process, so fetching it again is harmless. The file name and MODE_PRIVATE decide which
		// store every accessor uses, and changing either points the app at an empty file.
		preferences = BaseApplication.getAppContext().getSharedPreferences("seckentime", Activity.MODE_PRIVATE);
		if (instance == null) {
			instance = new AppPreferences();
		}
		return instance;
	}

	private AppPreferences() {

	}

	public void setAppList(String data1) {
		// Stored without encoding. Each key string is what is written to disk, so renaming a key
		// makes previously saved values unreachable.
		preferences.edit().putString("xxxx7", data1).commit();
	}

	public String getAppList() {
		// Returns "" when nothing has been saved under this key.
		return preferences.getString("xxxx7", "");
	}

	public void setGesturePassword(String data1) {
		// An empty argument stores "" instead of an encoded empty string, so the getter's empty
		// check passes it straight back. There is no try/catch here: an exception from
		// DeviceUtil.encode reaches the caller and nothing is written.
		String value = "";
		if (StringUtils.isNotEmpty(data1))
			value = DeviceUtil.encode(data1);
		preferences.edit().putString("xx1", value).commit();
	}

	public String getGesturePassword() {
		String value = preferences.getString("xx1", "");
		// Only a non-empty stored value is decoded, and the "" default for an absent key comes
		// back unchanged. An exception from decode propagates to the caller, because this getter
		// has no try/catch.
		if (!value.equals("") && value.length() > 0)
			value = DeviceUtil.decode(value);
		return value;
	}

	public void setHasNodeal(boolean flag) {
		preferences.edit().putBoolean("sbbb1", flag).commit();
	}

	public boolean hasNodeal() {
		// Defaults to false on a fresh or cleared store.
		return preferences.getBoolean("sbbb1", false);
	}

	public void setTest(boolean flag) {
		preferences.edit().putBoolean("bbbb1", flag).commit();
	}

	public boolean isTest() {
		return preferences.getBoolean("bbbb1", false);
	}

	public void setLoggedIn(boolean flag) {
		preferences.edit().putBoolean("xxxx8", flag).commit();
	}

	/**
	 * Seeds are written as given, without the DeviceUtil encoding used for the data slots.
	 */
	public void setSeed1(String seed1) {
		preferences.edit().putString("xx3", seed1).commit();
	}

	public String getSeed1() {
		return preferences.getString("xx3", "");
	}

	public void setSeed2(String seed2) {
		preferences.edit().putString("zzzz4", seed2).commit();
	}

	public String getSeed2() {
		return preferences.getString("zzzz4", "");
	}

	public void setData1(String data1) {

		// Uses the same encode-if-non-empty rule as setGesturePassword, but an exception from
		// encode is printed and swallowed before putString runs, so the previously stored value
		// stays in place.
		try {
			String value = "";
			if (StringUtils.isNotEmpty(data1))
				value = DeviceUtil.encode(data1);
			preferences.edit().putString("xxxx1", value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String getData1() {
		String value = "";
		// If getString throws, for example ClassCastException because the key holds a non-string
		// value, the result is "". If decode throws instead, value still holds the encoded text
		// read from the file, and the caller receives that text rather than "".
		try {
			value = preferences.getString("xxxx1", "");
			if (!value.equals("") && value.length() > 0)
				value = DeviceUtil.decode(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * The server's public key, fetched from Getpubkey and kept as data1; CryptoUtils encrypts to it.
	 */
	public String getPublicKey() {
		return getData1();
	}

	/**
	 * This device's private key, made by RsaKeyGenerator and kept as data3.
	 */
	public String getPrivateKey() {
		return getData3();
	}

	/**
	 * Follows the same encode, commit and swallow pattern as setData1, under its own key.
	 */
	public void setData2(String data) {
		try {
			String value = "";
			if (StringUtils.isNotEmpty(data))
				value = DeviceUtil.encode(data);
			preferences.edit().putString("xxxx2", value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getData2() {
		String value = "";
		try {
			value = preferences.getString("xxxx2", "");
			if (!value.equals("") && value.length() > 0)
				value = DeviceUtil.decode(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public void setData3(String data) {

		try {
			String value = "";
			if (StringUtils.isNotEmpty(data))
				value = DeviceUtil.encode(data);
			preferences.edit().putString("xxxx3", value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String getData3() {
		String value = "";
		try {
			value = preferences.getString("xxxx3", "");
			if (!value.equals("") && value.length() > 0)
				value = DeviceUtil.decode(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public void setData4(String data) {

		try {
			String value = "";
			if (StringUtils.isNotEmpty(data))
				value = DeviceUtil.encode(data);
			preferences.edit().putString("xxxx4", value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String getData4() {
		String value = "";
		try {
			value = preferences.getString("xxxx4", "");
			if (!value.equals("") && value.length() > 0)
				value = DeviceUtil.decode(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public void setData5(String data) {

		try {
			String value = "";
			if (StringUtils.isNotEmpty(data))
				value = DeviceUtil.encode(data);
			preferences.edit().putString("xxxx5", value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String getData5() {
		String value = "";
		try {
			value = preferences.getString("xxxx5", "");
			if (!value.equals("") && value.length() > 0)
				value = DeviceUtil.decode(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * The country code is encoded like the data slots, so the raw file never holds it as plain
	 * text.
	 */
	public void setCountryCode(String data) {
		try {
			String value = "";
			if (StringUtils.isNotEmpty(data))
				value = DeviceUtil.encode(data);
			preferences.edit().putString("country_code", value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getCountryCode() {
		String value = "";
		try {
			value = preferences.getString("country_code", "");
			if (!value.equals("") && value.length() > 0)
				value = DeviceUtil.decode(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public void setFromFace(boolean isFromFace) {
		preferences.edit().putBoolean("fromFace", isFromFace).commit();
	}

	public boolean isFromFace() {
		// Defaults to false when the key is absent.
		return preferences.getBoolean("fromFace", false);
	}

	public void setUserInfo1(String data) {
		try {
			String value = "";
			if (StringUtils.isNotEmpty(data))
				value = DeviceUtil.encode(data);
			preferences.edit().putString("uuuu1", value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getUserInfo1() {
		String value = "";
		try {
			value = preferences.getString("uuuu1", "");
			if (!value.equals("") && value.length() > 0)
				value = DeviceUtil.decode(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Stored raw, unlike setUserInfo1. Under Android's Editor contract, a null argument removes
	 * the key, after which getUserInfo2 returns "".
	 */
	public void setUserInfo2(String data) {
		try {
			preferences.edit().putString("uuuu2", data).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getUserInfo2() {
		String value = "";
		try {
			// Without a decode step, the only failure here is a ClassCastException from a
			// non-string value under this key, which yields "".
			value = preferences.getString("uuuu2", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Whether the user has verified (unlocked) in this session: set by every unlock screen and by
	 * the online check, cleared at logout and before each lock check.
	 */
	public void setFlag1(boolean flag1) {
		preferences.edit().putBoolean("uuuuu1", flag1).commit();
	}

	public boolean isFlag1() {
		// Defaults to false, so a fresh install or a cleared store counts as not verified.
		return preferences.getBoolean("uuuuu1", false);
	}

	/**
	 * Sync times are kept as encoded strings rather than longs, so callers format the value before
	 * saving and parse it after reading.
	 */
	public void setSyncTime1(String data) {
		try {
			String value = "";
			if (StringUtils.isNotEmpty(data))
				value = DeviceUtil.encode(data);
			preferences.edit().putString("yyyyy1", value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getSyncTime1() {
		String value = "";
		try {
			value = preferences.getString("yyyyy1", "");
			if (!value.equals("") && value.length() > 0)
				value = DeviceUtil.decode(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public void setSyncTime2(String data) {
		try {
			String value = "";
			if (StringUtils.isNotEmpty(data))
				value = DeviceUtil.encode(data);
			preferences.edit().putString("yyyyy2", value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getSyncTime2() {
		String value = "";
		try {
			value = preferences.getString("yyyyy2", "");
			if (!value.equals("") && value.length() > 0)
				value = DeviceUtil.decode(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public void setSyncTime3(String data) {
		try {
			String value = "";
			if (StringUtils.isNotEmpty(data))
				value = DeviceUtil.encode(data);
			preferences.edit().putString("yyyyy3", value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getSyncTime3() {
		String value = "";
		try {
			value = preferences.getString("yyyyy3", "");
			if (!value.equals("") && value.length() > 0)
				value = DeviceUtil.decode(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public void setSyncTime4(String data) {
		try {
			String value = "";
			if (StringUtils.isNotEmpty(data))
				value = DeviceUtil.encode(data);
			preferences.edit().putString("yyyyy4", value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getSyncTime4() {
		String value = "";
		try {
			value = preferences.getString("yyyyy4", "");
			if (!value.equals("") && value.length() > 0)
				value = DeviceUtil.decode(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public void setPushId(String data) {
		try {
			String value = "";
			if (StringUtils.isNotEmpty(data))
				value = DeviceUtil.encode(data);
			preferences.edit().putString("push_id", value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getPushId() {
		String value = "";
		try {
			value = preferences.getString("push_id", "");
			if (!value.equals("") && value.length() > 0)
				value = DeviceUtil.decode(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Encoded in the same way as the data slots; the boolean companion under pppp1 is stored
	 * separately and is not encoded.
	 */
	public void setSecretB(String data) {
		try {
			String value = "";
			if (StringUtils.isNotEmpty(data))
				value = DeviceUtil.encode(data);
			preferences.edit().putString("pppp2", value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getSecretB() {
		String value = "";
		try {
			value = preferences.getString("pppp2", "");
			if (!value.equals("") && value.length() > 0)
				value = DeviceUtil.decode(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public void setSecretFlag(boolean flag) {
		preferences.edit().putBoolean("pppp1", flag).commit();
	}

	public boolean isSecretFlag() {
		return preferences.getBoolean("pppp1", false);
	}

	/**
	 * Each numbered slot uses its own key and the shared encode-if-non-empty rule, so clearing one
	 * slot with "" leaves the other slots untouched.
	 */
	public void setSlot1(String data1) {

		try {
			String value = "";
			if (StringUtils.isNotEmpty(data1))
				value = DeviceUtil.encode(data1);
			preferences.edit().putString("vvvv1", value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String getSlot1() {
		String value = "";
		try {
			value = preferences.getString("vvvv1", "");
			if (!value.equals("") && value.length() > 0)
				value = DeviceUtil.decode(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public void setSlot2(String data) {
		try {
			String value = "";
			if (StringUtils.isNotEmpty(data))
				value = DeviceUtil.encode(data);
			preferences.edit().putString("vvvv2", value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getSlot2() {
		String value = "";
		try {
			value = preferences.getString("vvvv2", "");
			if (!value.equals("") && value.length() > 0)
				value = DeviceUtil.decode(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public void setSlot3(String data) {

		try {
			String value = "";
			if (StringUtils.isNotEmpty(data))
				value = DeviceUtil.encode(data);
			preferences.edit().putString("vvvv3", value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String getSlot3() {
		String value = "";
		try {
			value = preferences.getString("vvvv3", "");
			if (!value.equals("") && value.length() > 0)
				value = DeviceUtil.decode(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public void setSlot4(String data) {

		try {
			String value = "";
			if (StringUtils.isNotEmpty(data))
				value = DeviceUtil.encode(data);
			preferences.edit().putString("vvvv4", value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String getSlot4() {
		String value = "";
		try {
			value = preferences.getString("vvvv4", "");
			if (!value.equals("") && value.length() > 0)
				value = DeviceUtil.decode(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public void setSlotTime(long time) {
		try {
			// Uses apply, unlike the other setters: the in-memory value changes at once, so
			// getSlotTime sees it immediately, while the disk write happens in the background and
			// a failed write is not reported.
			preferences.edit().putLong("vvvvxx", time).apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public long getSlotTime() {
		long value = 0;
		try {
			// Returns 0 when no time has been stored, so a caller that subtracts it from the
			// current time gets the full time since the epoch.
			value = preferences.getLong("vvvvxx", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public void setSlot5(String data) {

		try {
			String value = "";
			if (StringUtils.isNotEmpty(data))
				value = DeviceUtil.encode(data);
			preferences.edit().putString("vvvv5", value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String getSlot5() {
		String value = "";
		try {
			value = preferences.getString("vvvv5", "");
			if (!value.equals("") && value.length() > 0)
				value = DeviceUtil.decode(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public void setMessageKey(String data) {
		try {
			String value = "";
			if (StringUtils.isNotEmpty(data))
				value = DeviceUtil.encode(data);
			preferences.edit().putString("mmmm1", value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getMessageKey() {
		String value = "";
		try {
			value = preferences.getString("mmmm1", "");
			if (!value.equals("") && value.length() > 0)
				value = DeviceUtil.decode(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public void setLogoId(String data) {
		try {
			String value = "";
			if (StringUtils.isNotEmpty(data))
				value = DeviceUtil.encode(data);
			preferences.edit().putString("sysysy1", value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getLogoId() {
		String value = "";
		try {
			value = preferences.getString("sysysy1", "");
			if (!value.equals("") && value.length() > 0)
				value = DeviceUtil.decode(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public void setSysId(String data) {
		try {
			String value = "";
			if (StringUtils.isNotEmpty(data))
				value = DeviceUtil.encode(data);
			preferences.edit().putString("sysysy", value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Heartbeat is stored raw, with no encoding.
	 */
	public void setHeartbeat(String data) {
		try {
			String value = data;
			preferences.edit().putString("Heartbeat", value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getHeartbeat() {
		String value = "";
		try {
			value = preferences.getString("Heartbeat", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public void setVoiceAllowed(Boolean data) {
		try {
			// putBoolean takes a primitive, so a null Boolean throws NullPointerException on
			// unboxing; the exception is caught here and nothing is written.
			preferences.edit().putBoolean("IsVoice", data).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Boolean isVoiceAllowed() {
		Boolean isAllow = false;
		try {
			// An absent key reads as true, so voice stays allowed until it is turned off
			// explicitly. The initial false is returned only when getBoolean throws, for example a
			// ClassCastException when the key holds a non-boolean value.
			isAllow = preferences.getBoolean("IsVoice", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isAllow;
	}

	public void setFaceAllowed(Boolean data) {
		try {
			preferences.edit().putBoolean("IsFace", data).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Boolean isFaceAllowed() {
		Boolean isAllow = false;
		try {
			// Like isVoiceAllowed, this defaults to true when the key is absent and returns false
			// only if the read throws.
			isAllow = preferences.getBoolean("IsFace", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isAllow;
	}

	public void setGestureAllowed(Boolean data) {
		try {
			preferences.edit().putBoolean("allowGsture", data).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Boolean isGestureAllowed() {
		Boolean isAllow = false;
		try {
			// The key is spelled exactly as the setter writes it; the getter and the setter must
			// keep the same text for a saved value to be found.
			isAllow = preferences.getBoolean("allowGsture", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isAllow;
	}

	public void setGid(int gid) {
		preferences.edit().putInt("gggg1", gid).commit();
	}

	public void setLoginAgain(String data) {
		try {
			String value = data;
			// login_again is stored raw, as given by the caller.
			preferences.edit().putString("login_again", value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getLoginAgain() {
		String value = "";
		try {
			value = preferences.getString("login_again", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public void setQrCodeId(String data) {
		try {
			preferences.edit().putString("qrcodeid", data).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setRegist(String data) {
		try {
			preferences.edit().putString("regist", data).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getRegist() {
		String value = "";
		try {
			value = preferences.getString("regist", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public void setForeground(boolean isForeGround) {
		// Committed on every change, so any component reading the flag from the same file sees the
		// latest foreground state.
		preferences.edit().putBoolean("ISFOREGROUND_KEY", isForeGround).commit();
	}

	public boolean isForeground() {
		return preferences.getBoolean("ISFOREGROUND_KEY", false);
	}

	public void setNotification(String state) {
		preferences.edit().putString("notification", state).commit();
	}

	public String getNotification() {
		return preferences.getString("notification", "");
	}

	public void setIsUpdata(String updata) {
		preferences.edit().putString("isupdata", updata).commit();
	}

	public String getIsUpdata() {
		return preferences.getString("isupdata", "");
	}

	public void setMessage(int message) {
		preferences.edit().putInt("mes", message).commit();
	}

	public int getMessage() {
		// Returns 0 when no count has been saved.
		int message = preferences.getInt("mes", 0);
		return message;
	}

	public void setMyMessage(int message) {
		preferences.edit().putInt("mymes", message).commit();
	}

	public int getMyMessage() {
		int message = preferences.getInt("mymes", 0);
		return message;
	}

	/**
	 * 打开生物密码登录开关
	 */
	public void setBiologicalLogin(String message) {
		preferences.edit().putString("biological_login", message).commit();
	}

	/**
	 * 获取生物密码登录是否打开生码
	 */
	public String getBiologicalLogin() {
		// Returns "" when the setting was never saved, so callers must treat an empty string as
		// switched off or unknown.
		String message = preferences.getString("biological_login", "");
		return message;
	}

	/**
	 * 保存同步密码需要同步密码的时间
	 */
	public void setSynPasswordState(int synState){
		preferences.edit().putInt("syn_password_state", synState).commit();
	}
	/**
	 * 保存同步密码最后一次监听时间
	 */
	public void setSynPasswordTime(long synState){
		preferences.edit().putLong("syn_password_time", synState).commit();
	}
	
	/**
	 * 保存同步OTP需要同步OTP的时间
	 */
	public void setSynOtpState(int synState){
		preferences.edit().putInt("syn_Otp_state", synState).commit();
	}
	public void setMesCenterNew(Boolean mesNew){
		// Has no try/catch, so unlike setVoiceAllowed, the NullPointerException from a null
		// argument reaches the caller.
		preferences.edit().putBoolean("mes_center_new", mesNew).commit();
	}
	
	/**
	 * 保存同步OTP最后一次监听时间
	 */
	public void setSynOtpTime(long synState){
		preferences.edit().putLong("syn_Otp_time", synState).commit();
	}

	public void setWebAuth(boolean isWebAuth) {
		preferences.edit().putBoolean("webwww", isWebAuth).commit();
	}

	public boolean isWebAuth() {
		return preferences.getBoolean("webwww", false);
	}

	public void setWebQrCode(String result) {
		preferences.edit().putString("webqqqq", result).commit();
	}

	public String getWebQrCode() {
		// Returns "" when no web QR result has been saved.
		return preferences.getString("webqqqq", "");
	}

	/**
	 * 是否同步过
	 */
	public void setPsdSyncData(boolean flag) {
		try {
			preferences.edit().putBoolean("psd_syncdata", flag).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isPsdSyncData() {
		boolean flag = false;
		try {
			// A fresh or cleared store reports false here, which means not yet synced.
			flag = preferences.getBoolean("psd_syncdata", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	
	/**
	 * 添加/编辑引导保存编辑状态
	 */
	public void setPsdEditGuid(boolean flag) {
		try {
			preferences.edit().putBoolean("psd_edit_guid", flag).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isPsdEditGuid() {
		boolean value = false;
		try {
			value = preferences.getBoolean("psd_edit_guid", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	/**
	 * 密码库用户是否引导过
	 */
	public void setLibGuide(boolean flag) {
		try {
			preferences.edit().putBoolean("lib_guide", flag).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isLibGuide() {
		boolean value = false;
		try {
			// Defaults to false, so the guide counts as not yet shown after clearAll.
			value = preferences.getBoolean("lib_guide", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	/**
	 * 判断“我”模块是否新的分享密码
	 */
	public void setMySharePsd(boolean flag) {
		try {
			preferences.edit().putBoolean("my_share_psd", flag).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isMySharePsd() {
		boolean value = false;
		try {
			value = preferences.getBoolean("my_share_psd", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Set when the next screen must check the lock, even a screen that otherwise skips it.
	 */
	public void setLockPending(boolean flag) {
		// Written with commit, so the flag is on disk before the next screen reads it.
		preferences.edit().putBoolean("lock_pending", flag).commit();
	}

	public boolean isLockPending() {
		return preferences.getBoolean("lock_pending", false);
	}

	public void clearAll() {
		// Removes every key in this file, including the stored keys, seeds, gesture and all flags.
		// Afterwards each getter returns its default, for example isVoiceAllowed true, isFlag1
		// false, getSlotTime 0 and "" for strings. The singleton and its handle remain usable.
		preferences.edit().clear().commit();
	}


}
