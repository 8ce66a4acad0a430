/*
 * Base for the app's screens: it sets up the content, status-bar tint, title bar, loading dialog,
 * navigation helpers, and the app-lock gate that sends the user to a verification screen. onCreate
 * runs in a fixed order: content view, tint, the subclass's initData, registration in
 * ActivityStack, the lock decision, then initViews. Lock state lives outside any single screen, in
 * AppPreferences (foreground, flag1, lockPending, regist) and in static flags on the face, voice,
 * fingerprint and gesture screens. onCreate, onResume and the screen observer's unlock event all
 * feed into checkAndNavigate. logout posts a quit request and, on every outcome, wipes the session
 * and opens LoginActivity.
 */
package com.telbevo.app.android.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.igexin.sdk.PushManager;
import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.face.FaceDetectionVertifyActivity;
import com.telbevo.app.android.activity.finger.FingerprintActivity;
import com.telbevo.app.android.activity.gesture.UnlockActivity;
import com.telbevo.app.android.activity.login.LoginActivity;
import com.telbevo.app.android.activity.voice.VoiceIdentifyActivity;
import com.telbevo.app.android.bean.RegistUserBean;
import com.telbevo.app.android.handler.ViewClickDelayer;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.common.TintManager;
import com.telbevo.app.android.database.FaceDao;
import com.telbevo.app.android.database.VoiceBiz;
import com.telbevo.app.android.fingerprint.FingerprintHandler;
import com.telbevo.app.android.fingerprint.FingerprintHelper;
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.service.HeartBeatService;
import com.telbevo.app.android.service.ScreenObserver;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.utils.DialogHelper;
import com.telbevo.app.android.utils.Logger;
import com.telbevo.app.android.utils.NetPolicyUtil;
import com.telbevo.app.android.utils.NetWorkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Initialize the parameters passed in and the status bar colors
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, ScreenObserver.ScreenStateListener {
    /**
     * Set when the screen turns off. It is cleared only when the screen turns on with no keyguard
     * up.
     */
    private boolean screenOffPending;
    /**
     * Local copy of the foreground state: onResume loads it from AppPreferences and onStop from
     * NetPolicyUtil.
     */
    private boolean inForeground;
    /**
     * The title views are found lazily by the title setters and stay null on layouts without those
     * ids. setBackClick uses leftTitleView unchecked, so setLeftTitle must run before it.
     */
    public TextView leftTitleView;
    public TextView centerTitleView;
    public TextView rightTitleView;
    /**
     * Read by setStatusBarTint before initData runs, so a subclass must set it before onCreate
     * reaches that call, for example in a field initializer.
     */
    protected boolean skipTint;
    /**
     * Exempts a screen from the screen observer and from the onResume/onStop lock bookkeeping. A
     * subclass sets it in initData, which runs before onCreate's lock decision.
     */
    protected boolean skipLock;
    /**
     * A single loading dialog shared by showLoading, showLoadingNotCancelable and hideLoading.
     * Each show replaces it.
     */
    private ProgressDialog loadingDialog;
    private ViewClickDelayer clickTracker;
    private FaceDao faceStore;
    private VoiceBiz voiceStore;
    /**
     * Recreated on every offline check. Null means FingerprintHelper gave no handler, which rules
     * out the fingerprint screen.
     */
    private FingerprintHandler fingerprintSession;
    /**
     * Created only on the observer path in onCreate, so onDestroy checks it for null.
     */
    private ScreenObserver screenObserver;
    private BaseActivity self;

    @Override
    protected void onStart() {

        super.onStart();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 is the sentinel for screens that build their view in code. Such screens override
        // getCustomContentView, whose default returns null.
        if (getLayoutId() == -1) {
            setContentView(getCustomContentView());
        } else {
            setContentView(getLayoutId());
        }
        self = this;

        setStatusBarTint();
        // initData runs after the content view and tint but before the lock decision, so flags it
        // sets, such as skipLock, take effect. initViews runs last, once the layout and lock
        // routing are in place.
        initData();
        ActivityStack.getInstance(this).add(this);
        inForeground = true;

        clickTracker = new ViewClickDelayer();
        // checkAndNavigate leaves flag1 true when online or when a verification screen is already
        // up. It leaves flag1 false after its early return or after an offline route. When flag1
        // is true, or on skipLock screens, checkLock runs only for a pending lock, and lockPending
        // is cleared first so the check fires once; otherwise the observer may start.
        if (AppPreferences.getInstance().isFlag1() || skipLock) {
            if (AppPreferences.getInstance().isLockPending()) {
                AppPreferences.getInstance().setLockPending(false);
                AppPreferences.getInstance().setForeground(true);
                checkLock();
            } else {
                // The observer starts only on lockable screens while no unlock screen is showing
                // and the user is not mid-registration.
                if (!skipLock && !UnlockActivity.isLockShowing && !VoiceIdentifyActivity.isActive
                        && !FaceDetectionVertifyActivity.running && !"regist".equals(AppPreferences.getInstance().getRegist())) {
                    Logger.debug("执行这里", "执行的是这里22222");
                    AppPreferences.getInstance().setForeground(true);
                    startScreenObserver();
                }
            }
        } else {
            Logger.debug("执行这里", "执行的是这里11111");
            // With flag1 false, every screen created outside registration (regist equal to
            // "regist") marks the app as foreground and runs the lock check.
            if (!"regist".equals(AppPreferences.getInstance().getRegist())) {
                Logger.debug("执行这里", "");
                AppPreferences.getInstance().setForeground(true);
                checkLock();
            }
        }

        initViews();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume. If onStop recorded the app as backgrounded, coming back here
        // runs checkLock, unless one of the four verification screens is already showing.
        if (!skipLock) {
            inForeground = AppPreferences.getInstance().isForeground();
            if (!inForeground && !UnlockActivity.isLockShowing && !FaceDetectionVertifyActivity.running
                    && !VoiceIdentifyActivity.isActive && !FingerprintActivity.isForeground) {
                Logger.debug("111", "执行onResume这里了");

                checkLock();
            }
        }


        super.onResume();

    }

    @Override
    protected void onStop() {
        if (!skipLock) {
            // Only a move to the background is written here. The flag goes back to true in
            // checkAndNavigate or onCreate.
            inForeground = NetPolicyUtil.isAppForeground(this);
            if (!inForeground) {
                AppPreferences.getInstance().setForeground(inForeground);
            }
        }

        // Drops this activity's pending requests through RequestManager before the screen stops.
        RequestManager.getInstance(this).cancelRequests(this);
        super.onStop();
    }

    /**
     * Used only when getLayoutId returns -1; a subclass that returns -1 must override this.
     */
    protected View getCustomContentView() {
        return null;
    }

    private void startScreenObserver() {
        screenObserver = new ScreenObserver(this);
        screenObserver.start(this);
    }

    /**
     * Layout resource for setContentView, or -1 to use getCustomContentView instead.
     */
    protected abstract int getLayoutId();

    /**
     * Runs in onCreate after setContentView and before the lock decision. This is the place to set
     * skipLock.
     */
    protected abstract void initData();

    /**
     * Runs last in onCreate, so views from the layout can be looked up here.
     */
    protected abstract void initViews();

    /**
     * Receives clicks from views that use this activity as their listener, such as the title
     * views, after clickTracker has seen them.
     */
    protected abstract void onViewClick(View v);

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Null unless onCreate took the observer path.
        if (screenObserver != null)
            screenObserver.stop();
        ActivityStack.getInstance(self).remove(this);

    }

    public void setBackClick() {
        // Replaces the listener set in setLeftTitle, so the left title finishes the screen and no
        // longer reaches onViewClick.
        leftTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void onScreenOn() {

    }

    private void onScreenOff() {

    }

    /**
     * Reached from onUserPresent, after the user dismisses the keyguard while the app is in the
     * foreground.
     */
    private void onScreenUnlocked() {
        checkLock();
    }

    /**
     * Lock-check entry point used by onCreate, onResume and the unlock event; it only delegates.
     */
    public void checkLock() {
        checkAndNavigate();
    }

    public void checkAndNavigate() {
        // The foreground flag is set and flag1 is cleared before the early return below, so both
        // change even when nothing is routed.
        AppPreferences.getInstance().setForeground(true);
        AppPreferences.getInstance().setFlag1(false);
        // The stores are created on first use and kept for later checks.
        if (faceStore == null)
            faceStore = new FaceDao();
        if (voiceStore == null)
            voiceStore = new VoiceBiz();
        String str_not = AppPreferences.getInstance().getNotification();
        String username = AppPreferences.getInstance().getData5();

        // Nothing is routed while the app is in the background. flag1 stays false, so the next
        // screen created checks again.
        if (!NetPolicyUtil.isAppForeground(this))
            return;
        // These four static flags stop a second check from stacking another verification screen.
        // Each flag is set just before its screen starts.
        if (!UnlockActivity.isLockShowing && !FaceDetectionVertifyActivity.running
                && !VoiceIdentifyActivity.isActive && !FingerprintActivity.isForeground) {
            // When online with the stored "Havenotification" marker, the app's launch activity is
            // restarted with NEW_TASK | CLEAR_TOP instead of showing a verification screen.
            if (NetWorkUtil.isNetworkAvailable(getApplicationContext())
                    && str_not.equals("Havenotification")) {
                AppPreferences.getInstance().setFlag1(true);
                Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            } else if (NetWorkUtil.isNetworkAvailable(getApplicationContext())) {
                AppPreferences.getInstance().setFlag1(true);
            } else {
                int face = faceStore.getSettingStatus(username);
                int voice = voiceStore.getVoiceState(username);

                // Status 2 marks a method as set up, and face wins over voice. For example, face 2
                // and voice 2 opens only face verification.
                if (face == 2) {
                    FaceDetectionVertifyActivity.running = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "verification");
                    startPageWithBundle(FaceDetectionVertifyActivity.class, bundle);
                } else if (voice == 2) {
                    VoiceIdentifyActivity.isActive = true;

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("fromPage", "recognition");
                    intent.setClass(getApplicationContext(), VoiceIdentifyActivity.class);
                    // Started from the application context, which requires FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    fingerprintSession = FingerprintHelper.createHandler(this);
                    // Fingerprint needs both a handler from FingerprintHelper and secretB equal to
                    // "2".
                    if (fingerprintSession != null && "2".equals(AppPreferences.getInstance().getSecretB())) {
                        FingerprintActivity.isForeground = true;
                        Intent fingerIntent = new Intent(getApplicationContext(), FingerprintActivity.class);
                        fingerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(fingerIntent);
                    } else {
                        // Gesture unlock is the next choice when secretFlag is set.
                        if (AppPreferences.getInstance().isSecretFlag()) {
                            Intent intent = new Intent();
                            UnlockActivity.isLockShowing = true;
                            intent.setClass(getApplicationContext(), UnlockActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            // On this path face and voice are both not 2, so the voice line always
                            // overwrites the face line. The message ends as no_voice_login unless
                            // the fingerprint case applies; for example, no handler with secretB
                            // "1" gives no_fingerprint_login.
                            String content = "";
                            if (face != 2)
                                content = getResources().getString(R.string.no_face_login);
                            if (voice != 2)
                                content = getResources().getString(R.string.no_voice_login);
                            if (fingerprintSession == null && "1".equals(AppPreferences.getInstance().getSecretB()))
                                content = getResources().getString(R.string.no_fingerprint_login);
                            // Confirming logs out. Cancelling closes the dialog and leaves flag1
                            // false, so the next screen created checks again.
                            DialogHelper.showAlertDialog(this, getResources().getString(R.string.url_tip), content, new DialogHelper.DialogCallback() {
                                @Override
                                public void onConfirm() {
                                    logout();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                    }
                }
            }
        } else {
            // A verification screen is already showing, so nothing new is started.
            AppPreferences.getInstance().setFlag1(true);
        }
    }

    @TargetApi(19)
    private void setStatusBarTint() {
        // Skipped entirely when skipTint is set, which leaves the default status bar.
        if (skipTint)
            return;
        // FLAG_TRANSLUCENT_STATUS exists only from API 19 (KitKat), hence the version check and
        // @TargetApi(19).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            win.setAttributes(winParams);
        }
        TintManager tintManager = new TintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(getResources().getColor(R.color.zise));
    }

    /**
     * Overrides Activity.setTitle(int). The int is applied as the bars' tint color, not as a title
     * string resource.
     */
    @Override
    @TargetApi(19)
    public void setTitle(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            win.setAttributes(winParams);
        }
        TintManager tintManager = new TintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);

        tintManager.setTintColor(color);
    }

    /**
     * Both ids below 1 hide the view. An icon is set only when limgId is above 1, and text only
     * when textId is 1 or more. For example, (0, 0) hides the view, while (R.mipmap.back,
     * R.string.back) shows both icon and text.
     */
    public void setLeftTitle(int limgId, int textId) {
        if (leftTitleView == null) {
            // Looked up once. This activity becomes its click listener, so clicks reach
            // onViewClick unless setBackClick replaces it.
            leftTitleView = (TextView) findViewById(R.id.activity_title_left);
            if (leftTitleView != null) {
                leftTitleView.setOnClickListener(this);
            }
        }
        if (leftTitleView != null) {
            if (limgId < 1 && textId < 1) {
                leftTitleView.setVisibility(View.GONE);
            } else {
                leftTitleView.setVisibility(View.VISIBLE);
            }
            if (limgId > 1) {
                Drawable drawable = getResources().getDrawable(limgId);
                // Bounds from the drawable's minimum size are needed because setCompoundDrawables
                // draws nothing without bounds.
                if (drawable != null)
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                leftTitleView.setCompoundDrawables(drawable, null, null, null);
            } else {
                leftTitleView.setCompoundDrawables(null, null, null, null);
            }
            if (textId < 1) {
                leftTitleView.setText("");
            } else {
                leftTitleView.setText(textId);
            }
        }

    }

    public void setCenterTitle(int textId) {
        if (centerTitleView == null) {
            centerTitleView = (TextView) findViewById(R.id.activity_title_center);
        }
        if (centerTitleView != null) {
            // A textId below 1 hides the center title.
            if (textId < 1) {
                centerTitleView.setVisibility(View.GONE);
            } else {
                centerTitleView.setVisibility(View.VISIBLE);
                centerTitleView.setText(textId);
            }
        }
    }

    /**
     * Fills the right title view, not the left one. A positive textId is resolved to text;
     * otherwise empty text is passed to setRightTitle.
     */
    public void setLeftTitleRes(int limgId, int textId) {
        if (textId > 0) {
            setRightTitle(limgId, getResources().getString(textId));
        } else {
            setRightTitle(limgId, "");
        }
    }

    /**
     * The color also acts as the enabled state: only R.color.new_white leaves the right title
     * clickable. Does nothing before setRightTitle has found the view.
     */
    public void setRightTextColor(int id) {
        if (rightTitleView != null) {
            rightTitleView.setTextColor(getResources().getColor(id));
            if (id == R.color.new_white) {
                rightTitleView.setClickable(true);

            } else {
                rightTitleView.setClickable(false);
            }
        }
    }

    public void setRightTitle(int limgId, String text) {
        if (rightTitleView == null) {
            rightTitleView = (TextView) findViewById(R.id.activity_title_right);
            if (rightTitleView != null) {
                rightTitleView.setOnClickListener(this);
            }
        }
        if (rightTitleView != null) {
            // Same rules as setLeftTitle, with a string instead of a text id: the view is hidden
            // when limgId is below 1 and text is null or empty.
            if (limgId < 1 && TextUtils.isEmpty(text)) {
                rightTitleView.setVisibility(View.GONE);
            } else {
                rightTitleView.setVisibility(View.VISIBLE);
            }
            if (limgId > 1) {
                Drawable drawable = getResources().getDrawable(limgId);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rightTitleView.setCompoundDrawables(drawable, null, null, null);
            } else {
                rightTitleView.setCompoundDrawables(null, null, null, null);
            }
            if (TextUtils.isEmpty(text)) {
                rightTitleView.setText("");
            } else {
                rightTitleView.setText(text);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Every view registered with this activity as its listener goes through clickTracker
        // first, then to the subclass's onViewClick.
        if (clickTracker != null) {
            clickTracker.disableClickTemporarily(v);
        }
        onViewClick(v);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The soft keyboard is closed whenever the screen pauses.
        hideKeyboard(this);
    }

    /* ----------------------------- 软键盘控制  ---------------------------------------*/
    public void hideKeyboard(Activity activity) {
        // peekDecorView returns null when no window view exists yet, in which case nothing is
        // hidden. Any exception is printed and swallowed.
        try {
            // 获得当前界面的装饰视图
            View v = getWindow().peekDecorView();
            if (v != null) {
                // 根据InputMethodManager 隐藏界面的软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles rather than shows: if the keyboard is already open, this closes it.
        imm.toggleSoftInputFromWindow(view.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /* -----------------------------跳转、传递参数 ---------------------------------------*/
    public void startPage(Class<?> pClass) {
        // A null bundle starts the page with no extras.
        startPageWithBundle(pClass, null);
    }

    public void startPageForCode(Class<?> pClass, int pCode) {
        // pCode comes back in this activity's onActivityResult.
        startPageWithBundleForCode(pClass, null, pCode);
    }

    public void startPageWithBundle(Class<?> pClass, Bundle pBundle) {
        Intent intent = new Intent(this, pClass);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        startActivity(intent);
    }

    public void startPageWithBundleForCode(Class<?> pClass, Bundle pBundle, int pCode) {
        Intent intent = new Intent(this, pClass);
        if (pBundle != null)
            intent.putExtras(pBundle);
        startActivityForResult(intent, pCode);
    }

    public void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }

    public void showToastRes(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showLongToastRes(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * 显示应用程序自定义loading样式
     */
    public void showLoading() {
        // No dialog is shown once the activity is finishing.
        if (isFinishing())
            return;

        // 通过LayoutInflater来加载一个xml的布局文件作为一个View对象
        View view = LayoutInflater.from(this).inflate(R.layout.loading_layout, null);
        // A dialog that is still showing is dismissed before a new one replaces it, so at most one
        // is on screen.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new ProgressDialog(this,
                R.style.Dialog);
        // The back key can close it; a tap outside cannot.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        // 设置布局
        try {
            // The custom layout is set after show(), because ProgressDialog installs its own
            // layout when it is first shown.
            loadingDialog.show();
            loadingDialog.setContentView(view);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示应用程序自定义loading样式
     */
    public void showLoadingNotCancelable() {
        if (isFinishing())
            return;

        // 通过LayoutInflater来加载一个xml的布局文件作为一个View对象
        View view = LayoutInflater.from(this).inflate(R.layout.loading_layout, null);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new ProgressDialog(this,
                R.style.Dialog);
        // Unlike showLoading, neither the back key nor an outside tap closes it, so hideLoading
        // must be called.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        // 设置布局
        try {
            loadingDialog.show();
            loadingDialog.setContentView(view);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * 去除应用程序自定义loading样式
     */
    public void hideLoading() {
        // Skipped while finishing. The dialog is only dismissed; the reference is kept until the
        // next show replaces it.
        if (isFinishing())
            return;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onScreenStateChanged(boolean isScreenOn) {
        // Screen off sets screenOffPending. On screen on with no keyguard, the flag is cleared and
        // onScreenOn runs; with the keyguard up, the flag stays set and onScreenOn still runs.
        // Both hooks are empty, so only the flag changes; the lock check comes from onUserPresent.
        if (isScreenOn) {
            KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            if (!mKeyguardManager.inKeyguardRestrictedInputMode() && screenOffPending) {
                screenOffPending = false;
                onScreenOn();
            }
            if (screenOffPending) {
                onScreenOn();
            }
        } else {
            screenOffPending = true;
            onScreenOff();
        }
    }

    @Override
    public void onUserPresent() {
        // The unlock event triggers a lock check only while the app is in the foreground.
        if (NetPolicyUtil.isAppForeground(this))
            onScreenUnlocked();
    }

    /**
     * 登出接口
     */
    public void logout() {
        // The dialog stays until a response or an error arrives, and both paths hide it.
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("token", AppPreferences.getInstance().getData4());
        map.put("username", AppPreferences.getInstance().getData5());
        map.put("sceret", AppConstants.secretKey);
        String quitLogout = BaseApplication.getUrls().getQuit_Logout();
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object response, String mydecodekey) {
                handleResponse((JSONObject) response, mydecodekey);
            }

            public void handleResponse(JSONObject response, String mydecodekey) {
                hideLoading();
                RegistUserBean registUserBean = JsonParser.fromJson(response.toString(), RegistUserBean.class);
                // Both branches end the same way, so the session is cleared whatever flag the
                // server returns. onErrorResponse does the same on a network error, so logout
                // always completes locally.
                if (registUserBean != null && "0".equals(registUserBean.flag)) {
                    clearSessionAndGoLogin();
                } else {
                    clearSessionAndGoLogin();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                clearSessionAndGoLogin();

            }
        };
        EncryptedSignedRequest request = new EncryptedSignedRequest(quitLogout, listener, errorListener, map);
        request.encryptParams(true, true);
        RequestManager.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * 清除session并返回登录界面
     */
    private void clearSessionAndGoLogin() {
        // Tears down local state in this order: heartbeat service, notification id 1, push
        // service, device data, then opens LoginActivity.
        stopService(new Intent(BaseActivity.this, HeartBeatService.class));
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(1);
        PushManager.getInstance().stopService(BaseActivity.this);
        DeviceUtil.clearAllData(BaseActivity.this);
        Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
        startActivity(intent);
        // finish() does not end this method, so the preference and session resets below still run.
        finish();

        AppPreferences.getInstance().setFlag1(false);
        AppPreferences.getInstance().setLoggedIn(false);
        BaseApplication.clearSessionData();
    }
}
