/*
 * Sets up app-wide services at startup and keeps static state the rest of the app reads. onCreate
 * fills the static context and screen size, starts crash reporting, speech, location and vibration
 * services, and reads the version code. It then starts two background threads, one fetching a
 * liveness license and one building the sorted country list that getCountries serves.
 * LocationReceiver copies each fix into AppPreferences slots, and getUrls builds the endpoint set
 * once.
 */
package com.telbevo.app.android.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.TypedArray;
import android.os.Vibrator;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.crashlytics.android.Crashlytics;
import com.iflytek.cloud.SpeechUtility;
import com.megvii.licensemanager.Manager;
import com.megvii.livenessdetection.LivenessLicenseManager;
import com.telbevo.app.android.R;
import com.telbevo.app.android.bean.CountryBean;
import com.telbevo.app.android.bean.UrlsBean;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.CountryNameComparator;
import com.telbevo.app.android.database.DbHelper;
import com.telbevo.app.android.utils.DimenUtils;
import com.telbevo.app.android.utils.Logger;
import com.telbevo.app.android.utils.PinyinUtils;
import com.telbevo.app.android.utils.StringUtils;
import com.telbevo.app.android.utils.UrlsTestUtil;
import com.telbevo.app.android.utils.UrlsUtil;
import com.telbevo.app.android.verify.DependencyInjector;
import com.telbevo.app.android.verify.VerifyInitializer;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaseApplication extends Application {

    // 屏幕宽度
    public static int screenWidth = 0;
    // 屏幕高度
    public static int screenHeight = 0;
    /**
     * Null until the first step of onCreate sets it.
     */
    private static Context appContext;
    // 用户id
    private static String userId;
    // 国家列表
    private volatile List<CountryBean> countries;
    // app version code
    public static int versionCode;

    /**
     * 获取webapi地址
     */
    public static UrlsBean urls = null;

    //百度定位
    public LocationClient locationClient;
    public LocationReceiver locationListener;
    //手机震动
    public Vibrator vibrator;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * appContext is assigned before any other step, so getAppContext already works for everything
     * after it; loadCountries comes last.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
        //初始化崩溃监测
        Fabric.with(this, new Crashlytics());

        // 初始化屏幕信息
        screenWidth = DimenUtils.getScreenWidth(this);
        screenHeight = DimenUtils.getScreenHeight(this);

        SpeechUtility.createUtility(this, "appid=" + getString(R.string.app_id));

        //baiduLocate
        locationClient = new LocationClient(getApplicationContext());
        locationListener = new LocationReceiver();
        locationClient.registerLocationListener(locationListener);
        //手机震动
        vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

        // One catch covers both calls and swallows every Throwable: if VerifyInitializer.init
        // throws, the package lookup is skipped too and versionCode keeps its default of 0.
        try {
            VerifyInitializer.init(getApplicationContext().getApplicationInfo().dataDir);
            PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Throwable e) {
        }

        initLicense();
        // 初始化依赖注入器
        DependencyInjector.init(getApplicationContext());

        loadCountries();


    }

    // Not getUserId: Context has a getUserId() of its own, which a static method may not hide.
    public static String getCurrentUserId() {
        return userId;
    }

    public static void setUserId(String userid) {
        userId = userid;
    }

    /**
     * Until the background thread ends, getCountries returns the empty list created here. On
     * failure, that empty list stays.
     */
    public void loadCountries() {

        // The background thread fills and sorts its own list, then publishes it whole, so readers
        // never see it partly built.
        countries = new ArrayList<>();

        // Runs with no callback; readers see the new list only by calling getCountries again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<CountryBean> loaded = new ArrayList<>();

                    // The two arrays are read in step by index, so entry i of Country_codes gets
                    // drawable i of Country_jack; both arrays must list countries in the same
                    // order.
                    TypedArray r =
                            getResources().obtainTypedArray(R.array.Country_jack);
                    String[] codes =
                            getResources().getStringArray(R.array.Country_codes);

                    for (int i = 0; i < codes.length; i++) {

                        // Entries are a name and a number joined by '+': "Xyz+12" splits into
                        // ["Xyz", "12"], giving countryName "Xyz" and countryCode "+12". An entry
                        // without '+' makes strs[1] throw, which ends the loop with nothing
                        // published.
                        String[] strs = codes[i].split("\\+");
                        CountryBean countryBean = new CountryBean();
                        countryBean.countryName = strs[0];
                        countryBean.countryCode = "+" + strs[1];
                        // Takes the first character of toPinyin's result; an empty result would
                        // make substring throw.
                        countryBean.tag = PinyinUtils.toPinyin(strs[0]).substring(0, 1);
                        countryBean.jack = r.getDrawable(i);
                        loaded.add(countryBean);

                    }

                    // Lists of zero or one entry are already ordered, so sorting is skipped.
                    if (loaded.size() >= 2) {
                        // 排序设置
                        Comparator<CountryBean> cmp = new CountryNameComparator();
                        Collections.sort(loaded, cmp);
                        loaded.iterator();
                    }
                    // Publishes the fully built, sorted list in place of the empty one.
                    setCountries(loaded);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }


    /**
     * May return the empty placeholder while loading. The field is volatile, so a list set on the
     * loader thread is visible to callers on other threads.
     */
    public List<CountryBean> getCountries() {
        return countries;
    }


    public void setCountries(List<CountryBean> countryBeans) {
        this.countries = countryBeans;
    }


    /**
     * 在后台线程中从网络获取活体检测证书
     */
    private void initLicense() {
        new Thread() {
            @Override
            public void run() {
                try {
                    Manager manager = new Manager(getApplicationContext());
                    LivenessLicenseManager licenseManager = new LivenessLicenseManager(getApplicationContext());
                    manager.registerLicenseManager(licenseManager);
                    manager.takeLicenseFromNetwork("134124");
                } catch (Error eer) {
                    eer.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * Built on the first call, after which the same object comes back every time. isTest only
     * matters while urls is null, so switching it later changes nothing until urls is set back to
     * null. Either branch creates a UrlsBean, hands it to fetchUrls and keeps what fetchUrls
     * returns.
     */
    public static UrlsBean getUrls() {
        if (AppPreferences.getInstance().isTest()) {
            if (urls == null) {
                urls = new UrlsBean();

                UrlsTestUtil urlsTestUtil = new UrlsTestUtil();
                urls = urlsTestUtil.fetchUrls(urls);
                Logger.debug("morgan", "morgan执行测试接口这里");
            }
        } else {
            if (urls == null) {
                urls = new UrlsBean();
                UrlsUtil urlsUtil = new UrlsUtil();
                urls = urlsUtil.fetchUrls(urls);
                Logger.debug("morgan", "morgan执行线上接口这里");
            }
        }
        return urls;
    }

    /**
     * Maps each fix onto numbered AppPreferences slots: 1 longitude, 2 latitude, 3 country code, 4
     * city code, 5 address.
     */
    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Country code, city code and address are written only when non-empty, so an empty
            // field keeps the last stored value; the coordinates are always rewritten.
            if (StringUtils.isNotEmpty(bdLocation.getCountryCode())) {
                AppPreferences.getInstance().setSlot3(bdLocation.getCountryCode());
            }
            if (StringUtils.isNotEmpty(bdLocation.getCityCode())) {
                AppPreferences.getInstance().setSlot4(bdLocation.getCityCode());
            }
            // A double concatenated to "" is never empty, so only the second test decides.
            // 4.9E-324 is how Java prints Double.MIN_VALUE, and that reading stores "". A
            // longitude of 116.4 is stored as "116.4".
            if (StringUtils.isNotEmpty("" + bdLocation.getLongitude()) && !("4.9E-324").equals("" + bdLocation.getLongitude())) {
                AppPreferences.getInstance().setSlot1("" + bdLocation.getLongitude());
            } else {
                AppPreferences.getInstance().setSlot1("");
            }
            if (StringUtils.isNotEmpty("" + bdLocation.getLatitude()) && !("4.9E-324").equals("" + bdLocation.getLatitude())) {
                AppPreferences.getInstance().setSlot2("" + bdLocation.getLatitude());
            } else {
                AppPreferences.getInstance().setSlot2("");
            }
            if (StringUtils.isNotEmpty(bdLocation.getAddrStr())) {
                AppPreferences.getInstance().setSlot5(bdLocation.getAddrStr());
            }

        }
    }


    /**
     * Finishes every tracked activity, then closes the database; clearSessionData does only the
     * first step and leaves the database open.
     */
    public static void clearAllData() {
        ActivityStack.getInstance(BaseApplication.getAppContext()).finishAll();
        DbHelper.getInstance().closeDatabase();
    }

    public static void clearSessionData() {
        ActivityStack.getInstance(BaseApplication.getAppContext()).finishAll();
    }
}
