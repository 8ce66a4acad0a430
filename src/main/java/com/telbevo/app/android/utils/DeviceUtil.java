/*
 * Static helpers for device and build facts, string formatting and masking, icon and resource
 * lookups, network and locale checks, view capture and blur, AES encoding keyed on a stored seed,
 * and the clearing of stored state. Shared state lives in AppPreferences: encode and decode read
 * Seed1 on every call, getImei reads and may write UserInfo1, and the clear methods reset
 * preferences along with database tables. The clear methods differ in reach, from
 * clearSessionData, which leaves Data1 to Data5, the slots and Seed1 alone, to
 * clearAllDataAndRefresh, which wipes every preference through clearAll.
 */
package com.telbevo.app.android.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.database.FaceDao;
import com.telbevo.app.android.database.CompanyDataDao;
import com.telbevo.app.android.database.CompanyLibraryDao;
import com.telbevo.app.android.database.LibraryDao;
import com.telbevo.app.android.database.LogoUrlBiz;
import com.telbevo.app.android.database.MemberDao;
import com.telbevo.app.android.database.OfflineDao;
import com.telbevo.app.android.database.PasswordHistoryDao;
import com.telbevo.app.android.database.PasswordUrlDao;
import com.telbevo.app.android.database.TelbevoDao;
import com.telbevo.app.android.database.TelbevoPasswordBiz;
import com.telbevo.app.android.database.TelbevoUserDao;
import com.telbevo.app.android.database.ShareMeLibraryReset;
import com.telbevo.app.android.database.SqlHolder;
import com.telbevo.app.android.database.VoiceBiz;
import com.telbevo.app.android.database.WifiDao;
import com.telbevo.app.android.encrypt.AesUtils;
import com.telbevo.app.android.encrypt.TelbevoString;
import com.telbevo.app.android.verify.AccountDb;
import com.telbevo.app.android.verify.DependencyInjector;
import com.telbevo.app.android.weight.sort.CharacterParser;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;

public class DeviceUtil {

    /**
     * Build values are copied into these static fields when the class loads; they are public and
     * non-final, so any code can overwrite them.
     */
    public static int sdkInt = android.os.Build.VERSION.SDK_INT;

    public static String manufacturer = Build.MANUFACTURER;

    public static String model = Build.MODEL;

    public static String brand = Build.BRAND;
    /**
     * Formats epoch milliseconds as month-day-year with a 24-hour clock, in the default time zone.
     * A new formatter per call means no SimpleDateFormat instance is shared between threads.
     */
    public static String formatTime(long timeMillis){
        final java.util.Date dateTime = new java.util.Date(timeMillis);
        final SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
        return format.format(dateTime);
    }
    /**
     * 获得首字母
     *
     * @param string string
     * @return 大写首字母，不是英文字母时返回 #
     */

    public static String getSortLetter(String string) {
        // Null or empty input returns "#". Otherwise the string is converted to pinyin and only
        // its first character is upper-cased and tested, so pinyin starting with a digit or symbol
        // also gives "#".
        if (!TextUtils.isEmpty(string)) {
            CharacterParser characterParser = CharacterParser.getInstance();
            //汉字转换成拼音
            String sortString = characterParser.toPinyin(string).substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                return sortString.toUpperCase();
            }
        }

        return "#";

    }

    /**
     * drawable 图片位于哪一侧
     *
     * @param textView textView
     * @param id       id
     */
    public static void setDrawableLeft(TextView textView, int id) {
        //获取图片资源文件
        Drawable drawable = textView.getContext().getResources().getDrawable(id);
        //为图片设置新的大小
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        //设置图片范围，必须要设置，否则图片不会显示
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * 根据key获取图标
     *
     * @param key 图标的key
     * @return 获取对应的图标
     */
    public static int getIconPosition(String key) {
        // Keys "0" to "3" pick the library icons and any other key returns -1; a null key throws
        // NullPointerException because a string switch calls hashCode. iconToPosition maps these
        // back, e.g. "2" gives library_share, which becomes 4.
        switch (key) {
            case "1":
                return R.mipmap.library_person;
            case "2":
                return R.mipmap.library_share;
            case "3":
                return R.mipmap.library_shareto;
            case "0":
                return R.mipmap.library_toshare;
            default:
                return -1;
        }
    }

    /**
     * 获取设备IMEI号
     *
     * @param context 上下文
     * @return 设备IMEI号
     */
    public static String getImei(Context context) {
        String IMEI = "";
        // A non-empty UserInfo1 always wins, so a stored id is reused on every call. When it is
        // empty, a non-blank device id is hashed with Md5Util and returned without being stored,
        // so the next call reads the device id again; only a generated id is saved.
        if (AppPreferences.getInstance().getUserInfo1().equals("")) {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager.getDeviceId();
            if (imei != null && imei.trim().length() > 0) {
                IMEI = Md5Util.md5(imei);
            } else {
                IMEI = generateId();
                AppPreferences.getInstance().setUserInfo1(IMEI);
            }
        } else {
            IMEI = AppPreferences.getInstance().getUserInfo1();
        }
        return IMEI;
    }

    /**
     * 设备标识：取不到 IMEI 时生成的设备 id（32 位十六进制）
     */
    public static String generateId() {
        return Md5Util.md5(UUID.randomUUID().toString());
    }

    /**
     * if string is null, return "", else return string
     *
     * @param string string
     * @return "" or string
     */
    public static String nullToEmpty(String string) {
        return string == null ? "" : string;
    }

    /**
     * 脱敏处理
     *
     * @param src 原始字符串
     * @return 脱敏处理后的字符串
     */
    public static String maskString(String src) {
        String rst;
        try {
            // Above 10 characters four characters around the middle are replaced: for 11, pos is
            // 4, keeping indexes 0 to 2 and 7 onward, so "abcdefghijk" becomes "abc****hijk". The
            // input length is kept.
            if (src.length() > 10) {
                int pos = src.length() / 2 - 1;
                rst = src.substring(0, pos - 1) + "****" + src.substring(pos + 3, src.length());
            } else if (src.length() >= 5) {
                int pos = src.length() / 2 - 1;
                rst = src.substring(0, pos) + "***" + src.substring(pos + 3, src.length());
            } else {
                // Strings under 5 characters are fully replaced, so their length is hidden too.
                rst = "***";
            }
        } catch (Exception ex) {
            // A null src throws inside the try, so null comes back as is.
            rst = src;
        }
        return rst;
    }

    /**
     * 判断wifi网络是否已连接
     *
     * @param context 上下文
     * @return 是否已连接
     */
    public static boolean isWifiConnected(Context context) {
        // Returns true at the first reported network whose type name is exactly WIFI and that is
        // connected; a missing manager or network list gives false.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
            NetworkInfo[] netInfo = mConnectivityManager.getAllNetworkInfo();
            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++) {
                    if (netInfo[i].getTypeName().equals("WIFI")
                            && netInfo[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isChineseLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // getLanguage holds only the language code, so any zh locale passes whatever its region.
        return language.endsWith("zh");
    }

    /**
     * @param context 上下文
     * @return app 版本号
     */
    public static String getAppVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = packInfo.versionName;

        return version;
    }

    /**
     * 是否启用加密模式
     */
    private static boolean enableCrypto = true;

    /**
     * 加密数据
     *
     * @param data 需要加密的数据 string
     * @return string
     */
    public static  String encode(String data) {
        // An empty Seed1 gives "" and not ciphertext. Any failure returns null. Both differ from
        // decode, which returns "" on failure.
        if (enableCrypto) {
            String str_encrypt = null;
            try {
                if ("".equals(AppPreferences.getInstance().getSeed1())) {
                    return "";
                } else {
                    // The stored seed goes through TelbevoString.decodeMethod before being used as
                    // the AES key. The ciphertext is hex.
                    String decode = TelbevoString.decodeMethod(AppPreferences.getInstance().getSeed1());
                    str_encrypt = AesUtils.encryptToHex(data, decode);
                }
            } catch (Exception exception) {
                str_encrypt = null;
            }

            return str_encrypt;
        } else {
            // With enableCrypto false, data passes through unchanged here and in decode.
            return data;
        }
    }
 /**
     * 解密数据
     *
     * @param data 需要解密的密文
     * @return string
     */
    public static  String decode(String data) {
        // With enableCrypto true, the key comes from Seed1 through TelbevoString.decodeMethod as
        // in encode, and data is read as hex. An empty seed and any exception both yield "", so
        // callers cannot tell a failure from an empty plaintext.
        if (enableCrypto) {
            String str_encrypt = "";
            try {
                if ("".equals(AppPreferences.getInstance().getSeed1())) {
                    return "";
                } else {
                    String decode = TelbevoString.decodeMethod(AppPreferences.getInstance().getSeed1());
                    str_encrypt = AesUtils.decryptFromHex(data, decode);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return str_encrypt;
        } else {
            return data;
        }
    }

    /**
     * @param res res
     * @param id  id
     * @return 资源id int数组
     */
    public static int[] getResourceIds(Resources res, int id) {
        // Reads a typed array resource into resource ids in array order; an entry that is not a
        // resource reference becomes 0. An array of three drawables gives a result of length 3.
        TypedArray ar = res.obtainTypedArray(id);
        int len = ar.length();
        int[] intNames = new int[len];
        for (int i = 0, j = len; i < j; i++) {
            intNames[i] = ar.getResourceId(i, 0);
        }
        // The TypedArray must be recycled after use, and is recycled only after every id has been
        // copied out.
        ar.recycle();
        return intNames;
    }

    /**
     * 将资源id转成盘序号
     *
     * @param iconRes 资源id
     * @return rst
     */
    public static int iconToPosition(int iconRes) {
        // Maps library icon ids to positions 0 to 6; any other id also gives 0, the same as
        // library_all. With getIconPosition, key "0" gives library_toshare and so 6.
        int rst;
        switch (iconRes) {
            case R.mipmap.library_all:
                rst = 0;
                break;
            case R.mipmap.library_collect:
                rst = 1;
                break;
            case R.mipmap.library_recycle:
                rst = 2;
                break;
            case R.mipmap.library_person:
                rst = 3;
                break;
            case R.mipmap.library_share:
                rst = 4;
                break;
            case R.mipmap.library_shareto:
                rst = 5;
                break;
            case R.mipmap.library_toshare:
                rst = 6;
                break;
            default:
                rst = 0;
        }
        return rst;
    }

    /**
     * 截屏
     *
     * @param v v
     * @return rst
     */
    public static Bitmap captureView(View v) {
        Bitmap rst = null;
        // A null view returns null without touching any drawing cache.
        if (v == null) return rst;

        try {
            v.setDrawingCacheEnabled(true);
            // When getDrawingCache returns null, createBitmap throws and the catch returns null.
            rst = Bitmap.createBitmap(v.getDrawingCache());
            // The cache is turned off again so the view does not keep it after the capture.
            v.setDrawingCacheEnabled(false);
        } catch (Exception e) {
            rst = null;
        }

        return rst;
    }

    /**
     * 模糊
     *
     * @param bitmap bitmap
     * @return rst
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap blurBitmap(Bitmap bitmap) {

        //Let's create an empty bitmap with the same size of the bitmap we want to blur
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        //Instantiate a new Renderscript
        RenderScript rs = RenderScript.create(BaseApplication.getAppContext());

        //Create an Intrinsic Blur Script using the Renderscript
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        //Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
        Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
        // The output is an empty ARGB_8888 bitmap of the input's size, matching the four-byte U8_4
        // element the script was created with.
        Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);

        //Set the radius of the blur: 0 < radius <= 25
        blurScript.setRadius(25.0f);

        //Perform the Renderscript
        blurScript.setInput(allIn);
        // forEach writes the blurred pixels into allOut only; outBitmap stays empty until copyTo.
        blurScript.forEach(allOut);

        //Copy the final bitmap created by the out Allocation to the outBitmap
        allOut.copyTo(outBitmap);

        //recycle the original bitmap
        bitmap.recycle();

        //After finishing everything, we destroy the Renderscript.
        rs.destroy();

        // The input has been recycled above, so callers must use only the returned bitmap. A
        // RenderScript context is created and destroyed on every call.
        return outBitmap;


    }


    /**
     * 清除session数据
     *
     * @param mContext 上下文
     */
    public static void clearSessionData(Context mContext) {

        // Ends the session without touching Data1 to Data5, the slots, Seed1 or the logged-in
        // flag, so encode and decode keep the same seed afterwards. Heartbeat is set to the
        // stop_Heartbeat marker rather than emptied.
        AppPreferences.getInstance().setLoginAgain("");
        //停止心跳
        AppPreferences.getInstance().setHeartbeat("stop_Heartbeat");
        //应用列表
        AppPreferences.getInstance().setAppList("");

        //消息列表
        AppPreferences.getInstance().setMessageKey("");

        AppPreferences.getInstance().setSyncTime1("");
        AppPreferences.getInstance().setSyncTime2("");
        AppPreferences.getInstance().setSyncTime3("");
        AppPreferences.getInstance().setSyncTime4("");
        AppPreferences.getInstance().setSecretB("");
        // Only the account database is emptied row by row; the face, offline and wifi tables are
        // recreated and the logo URL and voice tables dropped, while library, member, password and
        // user tables stay as they are.
        AccountDb mAccountDb = DependencyInjector.getAccountDb();
        FaceDao facebiz = new FaceDao();
        OfflineDao offlinebiz = new OfflineDao();
        LogoUrlBiz urlbiz = new LogoUrlBiz();
        VoiceBiz voicebiz = new VoiceBiz();
        WifiDao wifibiz = new WifiDao();
        mAccountDb.deleteAll();
        facebiz.recreateTable();
        offlinebiz.recreateTable();
        urlbiz.dropLogoUrlTable();
        voicebiz.dropVoiceTable();
        wifibiz.recreateTable();

    }


    /**
     * 清除所有数据
     *
     * @param mContext 上下文
     */
    public static void clearAllData(Context mContext) {

        // Resets each named preference one by one, unlike clearAllDataAndRefresh, which calls
        // clearAll; a preference not listed here keeps its value. This also clears Seed1 and the
        // logged-in flag.
        AppPreferences.getInstance().setLoginAgain("");
        //停止心跳
        AppPreferences.getInstance().setHeartbeat("stop_Heartbeat");

        //认证凭证
        AppPreferences.getInstance().setData5("");

        //数据备份
        AppPreferences.getInstance().setData4("");

        AppPreferences.getInstance().setLoggedIn(false);

        AppPreferences.getInstance().setAppList("");

        AppPreferences.getInstance().setData3("");

        AppPreferences.getInstance().setData2("");

        AppPreferences.getInstance().setData1("");

        //消息列表
        AppPreferences.getInstance().setMessageKey("");

        AppPreferences.getInstance().setSyncTime1("");
        AppPreferences.getInstance().setSyncTime2("");
        AppPreferences.getInstance().setSyncTime3("");
        AppPreferences.getInstance().setSyncTime4("");
        AppPreferences.getInstance().setSecretB("");

        AppPreferences.getInstance().setQrCodeId("");

        AppPreferences.getInstance().setSlot4("");

        AppPreferences.getInstance().setSlot3("");

        AppPreferences.getInstance().setSlot2("");

        AppPreferences.getInstance().setSlot1("");

        AppPreferences.getInstance().setSlot5("");

        AppPreferences.getInstance().setMesCenterNew(false);

        AppPreferences.getInstance().setWebAuth(false);

        AppPreferences.getInstance().setWebQrCode("");

        AppPreferences.getInstance().setIsUpdata("");

        AppPreferences.getInstance().setSecretFlag(false);

        // After this, encode and decode return "" until a new seed is stored.
        AppPreferences.getInstance().setSeed1("");

        AppPreferences.getInstance().setNotification("");

        AppPreferences.getInstance().setSynOtpState(0);
        AppPreferences.getInstance().setSynOtpTime(0);
        AppPreferences.getInstance().setSynPasswordTime(0);
        AppPreferences.getInstance().setSynPasswordState(0);
        AppPreferences.getInstance().setSlotTime(0);

        //禁止手势密码后判断启动是否需要输入密码
        AppPreferences.getInstance().setGestureAllowed(null);
        // The first table group matches clearSessionData plus TelbevoDao, the share-me library and
        // the company tables; the second covers libraries, members, passwords, password history,
        // password URLs and users.
        AccountDb mAccountDb = DependencyInjector.getAccountDb();
        FaceDao facebiz = new FaceDao();
        OfflineDao offlinebiz = new OfflineDao();
        TelbevoDao seckenbiz = new TelbevoDao();
        LogoUrlBiz urlbiz = new LogoUrlBiz();
        VoiceBiz voicebiz = new VoiceBiz();
        WifiDao wifibiz = new WifiDao();
        SqlHolder sqlHolder =new SqlHolder();
        ShareMeLibraryReset shareMeLibraryBiz=new ShareMeLibraryReset();
        CompanyLibraryDao companyLibraryBiz=new CompanyLibraryDao();
        CompanyDataDao companyDataBiz=new CompanyDataDao();
        mAccountDb.deleteAll();
        facebiz.recreateTable();
        offlinebiz.recreateTable();
        seckenbiz.recreateTable();
        urlbiz.dropLogoUrlTable();
        voicebiz.dropVoiceTable();
        wifibiz.recreateTable();
        shareMeLibraryBiz.dropShareMeLibrary();
        companyLibraryBiz.recreateTable();
        companyDataBiz.recreateTable();
        LibraryDao libBiz = new LibraryDao();
        MemberDao memberBiz = new MemberDao();
        TelbevoPasswordBiz psdBiz = new TelbevoPasswordBiz();
        PasswordHistoryDao histroyBiz = new PasswordHistoryDao();
        PasswordUrlDao urlBiz = new PasswordUrlDao();
        TelbevoUserDao userBiz = new TelbevoUserDao();
        libBiz.recreateTable();
        memberBiz.recreateTable();
        psdBiz.dropPasswordTable();
        histroyBiz.recreateTable();
        urlBiz.recreateTable();
        userBiz.recreateTable();
        // Clearing the user id is the last step, so it happens only when none of the table calls
        // above threw.
        BaseApplication.setUserId("");
    }


    /**
     * 清除所有数据
     *
     * @param mContext 上下文
     */
    public static void clearAllDataAndRefresh(Context mContext) {

        // Resets the same tables in the same order as clearAllData, then wipes every preference at
        // once with clearAll instead of listing them.
        AccountDb mAccountDb = DependencyInjector.getAccountDb();
        FaceDao facebiz = new FaceDao();
        OfflineDao offlinebiz = new OfflineDao();
        TelbevoDao seckenbiz = new TelbevoDao();
        LogoUrlBiz urlbiz = new LogoUrlBiz();
        VoiceBiz voicebiz = new VoiceBiz();
        WifiDao wifibiz = new WifiDao();
        SqlHolder sqlHolder =new SqlHolder();
        ShareMeLibraryReset shareMeLibraryBiz=new ShareMeLibraryReset();
        CompanyLibraryDao companyLibraryBiz=new CompanyLibraryDao();
        CompanyDataDao companyDataBiz=new CompanyDataDao();
        mAccountDb.deleteAll();
        facebiz.recreateTable();
        offlinebiz.recreateTable();
        seckenbiz.recreateTable();
        urlbiz.dropLogoUrlTable();
        voicebiz.dropVoiceTable();
        wifibiz.recreateTable();
        shareMeLibraryBiz.dropShareMeLibrary();
        companyLibraryBiz.recreateTable();
        companyDataBiz.recreateTable();
        LibraryDao libBiz = new LibraryDao();
        MemberDao memberBiz = new MemberDao();
        TelbevoPasswordBiz psdBiz = new TelbevoPasswordBiz();
        PasswordHistoryDao histroyBiz = new PasswordHistoryDao();
        PasswordUrlDao urlBiz = new PasswordUrlDao();
        TelbevoUserDao userBiz = new TelbevoUserDao();
        libBiz.recreateTable();
        memberBiz.recreateTable();
        psdBiz.dropPasswordTable();
        histroyBiz.recreateTable();
        urlBiz.recreateTable();
        userBiz.recreateTable();
        // Preferences are cleared only after every table is reset; if a table call throws, Seed1
        // and the rest stay set.
        AppPreferences.getInstance().clearAll();
        BaseApplication.setUserId("");
    }
}
