/*
 * Common base for the app's screens. onCreate sets the content view, tints the status bar, runs
 * the subclass's initData, decides whether to route to a verification screen, and then runs
 * initViews. Clicks pass through a ClickHandler before reaching the subclass's onViewClick. Lock
 * routing lives in routeToLockScreen and is reached from onCreate, onResume, the screen-on
 * callback and the service unlock callback. It coordinates through the UserSession singleton and
 * the static isVisible or isForeground flags of the four verification screens, so one such screen
 * is not launched over another. Loading dialogs, toasts and activity-opening helpers are shared
 * conveniences.
 */
package com.telbevo.app.android.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.FingerprintActivity;
import com.telbevo.app.android.activity.MainActivity;
import com.telbevo.app.android.activity.face.FaceDetectionVertifyActivity;
import com.telbevo.app.android.activity.gestrue.UnlockActivity;
import com.telbevo.app.android.activity.voice.VoiceIdentifyActivity;
import com.telbevo.app.android.c.BiometricRiskChecker;
import com.telbevo.app.android.c.FingerprintRiskChecker;
import com.telbevo.app.android.j.ActivityLifecycleTracker;
import com.telbevo.app.android.j.ClickHandler;
import com.telbevo.app.android.j.EventBus;
import com.telbevo.app.android.j.StatusBarHelper;
import com.telbevo.app.android.j.UserSession;
import com.telbevo.app.android.service.ScreenStateListener;
import com.telbevo.app.android.service.ServiceConnector;
import com.telbevo.app.android.util.ForegroundUtil;
import com.telbevo.app.android.util.LogUtil;
import com.telbevo.app.android.util.NetWorkUtil;

public abstract class BaseFragmentActivity extends AppCompatActivity implements View.OnClickListener, ScreenStateListener {

    private ProgressDialog progressDialog;
    private ServiceConnector serviceConnector;
    private ClickHandler clickHandler;
    /**
     * A subclass sets this before onCreate runs in order to skip the green bar tint.
     */
    protected boolean statusBarDisabled;

    /**
     * When true, onCreate, onResume and onStop skip their lock handling. It must be set before
     * onCreate to take effect there.
     */
    protected boolean skipUnlock;
    /**
     * Set when the screen turns off, and cleared on the first screen-on seen with the keyguard
     * dismissed.
     */
    private boolean wasInBackground;
    /**
     * Set true in onCreate, then overwritten by onResume with the session's unlock-pending flag
     * and by onStop with whether the app is foreground.
     */
    private boolean lockChecked;
    /**
     * Both stores are created lazily in routeToLockScreen, the only place that reads them.
     */
    private BiometricRiskChecker faceStatusStore;
    private FingerprintRiskChecker voiceStatusStore;

    /**
     * Used only when getLayoutResId returns -1, so subclasses returning -1 override it.
     */
    protected View getContentView() {
        return null;
    }

    private void startScreenObserver() {
        // Registers this activity as the connector's ScreenStateListener, whose callbacks here are
        // onScreenStateChanged and onServiceUnlocked. It is only called from onCreate's locked
        // branch.
        serviceConnector = new ServiceConnector(this);
        serviceConnector.setScreenStateListener(this);
    }

    private void onScreenOff() {

    }

    private void onScreenOn() {

    }

    /**
     * 重新检查锁屏状态
     */
    private void recheckLockStatus() {
        ensureUnlocked();
    }

    public void ensureUnlocked() {
        routeToLockScreen();
    }

    public void routeToLockScreen() {
        // Marks the session foreground and clears the notify flag first, so the notify flag ends
        // up true only on the paths below that set it. Nothing further happens unless the app is
        // foreground.
        UserSession.getInstance().setForegroundState(true);
        UserSession.getInstance().setNotifyFlag(false);
        if (faceStatusStore == null) {
            faceStatusStore = new BiometricRiskChecker();
        }
        if (voiceStatusStore == null) {
            voiceStatusStore = new FingerprintRiskChecker();
        }
        String switchString = UserSession.getInstance().getNotificationStatus();
        String mUsername = UserSession.getInstance().getUsername();
        if (ForegroundUtil.isAppForeground(this)) {
            //是否在之前页面的标志
            if (!(UnlockActivity.isVisible) && !(FaceDetectionVertifyActivity.isVisible) && !(VoiceIdentifyActivity.isVisible)
                    && !(FingerprintActivity.isForeground)) {
                // Checks run in order and the first match wins. A wifi report with status
                // "Havenotification" returns to MainActivity, and a wifi report alone only sets
                // the notify flag. After those come face risk level 2, then voice risk level 2,
                // then login type "2" for fingerprint, and finally the gesture unlock screen.
                // Example: with face and voice both at level 2, only the face screen opens.
                if (NetWorkUtil.reportWifi(getApplicationContext()) && switchString.equals("Havenotification")) {
                    UserSession.getInstance().setNotifyFlag(true);
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // CLEAR_TOP removes any activities above an existing MainActivity in its task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (NetWorkUtil.reportWifi(getApplicationContext())) {
                    UserSession.getInstance().setNotifyFlag(true);
                } else if (faceStatusStore.getRiskLevel(mUsername) == 2) {
                    // Each branch raises the target's static flag before starting it. A second
                    // call arriving before that screen appears then takes the flagged path instead
                    // of launching a duplicate.
                    FaceDetectionVertifyActivity.isVisible = true;
                    openActivity(FaceDetectionVertifyActivity.class);
                } else if (voiceStatusStore.getRiskLevel(mUsername) == 2) {
                    VoiceIdentifyActivity.isVisible = true;
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), VoiceIdentifyActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if ("2".equals(UserSession.getInstance().getLoginType())) {
                    FingerprintActivity.isForeground =true;
                    Intent intent = new Intent(getApplicationContext(), FingerprintActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    UnlockActivity.isVisible = true;
                    intent.setClass(getApplicationContext(), UnlockActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                }
            } else {
                UserSession.getInstance().setNotifyFlag(true);
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setTitle(int viewTitleId) {
        // The int is passed to setTintColor as the colour for the status and navigation bars,
        // after a translucent status bar is requested on KitKat and later; no title text is set
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.flags = attributes.flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(attributes);
        }
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setStatusBarTint(true);
        statusBarHelper.setNavigationBarTint(true);
        statusBarHelper.setTintColor(viewTitleId);
    }

    @Override
    public void onServiceUnlocked() {
        // Skipped when the app is not foreground, and routeToLockScreen repeats this check.
        if (ForegroundUtil.isAppForeground(this)) {
            recheckLockStatus();
        }
    }

    /**
     * Returning -1 makes onCreate use getContentView instead of a layout resource.
     */
    protected abstract int getLayoutResId();

    protected abstract void initViews();

    /**
     * Called in onCreate before lock routing and before initViews, so views can rely on data set
     * here.
     */
    protected abstract void initData();

    protected abstract void onViewClick(View v);

    public void showLoading() {
        if (!isFinishing()) {

            LayoutInflater inflater = LayoutInflater.from(this);
            View customView = inflater.inflate(R.layout.loading_layout, null);

            // Any showing dialog is dismissed first, so the field refers to only one dialog at a
            // time.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            progressDialog = new ProgressDialog(this, R.style.dialog);
            // The back key may cancel it, but outside touches may not.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            try {
                // setContentView comes after show because ProgressDialog builds its default view
                // when first shown; calling it afterwards replaces that view with loading_layout.
                // BadTokenException, thrown when the activity's window is no longer valid, is only
                // printed.
                progressDialog.show();
                progressDialog.setContentView(customView);
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
    }

    public void showLoadingNotCancelable() {
        if (!isFinishing()) {

            LayoutInflater inflater = LayoutInflater.from(this);
            View customView = inflater.inflate(R.layout.loading_layout, null);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            progressDialog = new ProgressDialog(this, R.style.dialog);
            // Identical to showLoading except that the back key cannot cancel it either; only
            // hideLoading dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            try {
                progressDialog.show();
                progressDialog.setContentView(customView);
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
    }

    public void hideLoading() {
        if (!isFinishing()) {
            // Dismisses the dialog but keeps the reference. Nothing is done once the activity is
            // finishing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void applyStatusBarTint() {

        // Runs from onCreate right after the content view is set, so statusBarDisabled must
        // already be true to skip it.
        if (!statusBarDisabled) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Window window = getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.flags = attributes.flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.setAttributes(attributes);
            }

            StatusBarHelper statusBarHelper = new StatusBarHelper(this);
            statusBarHelper.setStatusBarTint(true);
            statusBarHelper.setNavigationBarTint(true);
            statusBarHelper.setTintColor(getResources().getColor(R.color.telbevo_color_green));

        }
    }

    public void hideKeyboard(Activity activity) {
        InputMethodManager imm;
        try {
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // When nothing has focus, getCurrentFocus returns null and the resulting exception is
            // caught and printed, so the call does nothing.
            imm.hideSoftInputFromWindow(activity
                    .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void openActivity(Class<?> cls) {
        openActivityWithBundle(cls, null);
    }

    public void openActivityForResult(Class<?> cls, int resultCode) {
        // The int named resultCode is passed to startActivityForResult as the request code that
        // comes back in onActivityResult.
        openActivityWithBundleForResult(cls, null, resultCode);
    }

    public void openActivityWithBundle(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        startActivity(intent);
    }

    public void openActivityWithBundleForResult(Class<?> cls, Bundle bundle, int resultCode) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, resultCode);
    }

    public void showShortToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showShortToastRes(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    public void showLongToastRes(int tipId) {
        Toast.makeText(this, tipId, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        // ClickHandler sees the click first. It is null until onCreate creates it, and until then
        // only onViewClick runs.
        if (clickHandler != null) {
            clickHandler.handle(v);
        }
        onViewClick(v);
    }

    @Override
    public void onScreenStateChanged(boolean screenTurndOn) {

        if (screenTurndOn) {

            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

            // Acts only once the keyguard is dismissed. wasInBackground is cleared here, so the
            // later check at line 494 does not call onScreenOn a second time.
            if (!keyguardManager.inKeyguardRestrictedInputMode()) {
                if (wasInBackground) {
                    wasInBackground = false;
                    onScreenOn();
                }
                boolean skipLock = UserSession.getInstance().isUnlockPending();

                // A route is forced only when the session is unlocked and an unlock is pending.
                if (!UserSession.getInstance().isLocked() && skipLock) {
                    recheckLockStatus();
                }
            }

            // Reached with wasInBackground still true only when the keyguard is still up. In that
            // case onScreenOn runs now and again on each later screen-on until the keyguard is
            // gone.
            if (wasInBackground) {
                onScreenOn();
            }

        } else {
            // Screen-off marks the app as having been in the background, for the next screen-on to
            // act on.
            wasInBackground = true;
            onScreenOff();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getLayoutResId is called twice here, so it must return the same value each time.
        if (getLayoutResId() == -1) {
            setContentView(getContentView());
        } else {
            setContentView(getLayoutResId());
        }

        // Order matters here. The tint needs the content view, initData must precede lock routing
        // and initViews, and ClickHandler exists before initViews attaches listeners.
        applyStatusBarTint();
        initData();
        ActivityLifecycleTracker.getInstance().register(this);
        lockChecked = true;
        clickHandler = new ClickHandler();
        // With a locked session or skipUnlock set, the screen observer starts unless skipUnlock is
        // set, a verification screen is visible, or the registration status is "regist". With an
        // unlocked session, routing to a verification screen starts at once unless the status is
        // "regist".
        if (UserSession.getInstance().isLocked()|| skipUnlock) {
            if (!skipUnlock && !(UnlockActivity.isVisible) && !(VoiceIdentifyActivity.isVisible) && !(FaceDetectionVertifyActivity.isVisible)
                    && !"regist".equals(UserSession.getInstance().getRegistStatus())) {
                LogUtil.debug("执行这里", "执行的是这里22222");
                UserSession.getInstance().setForegroundState(true);
                startScreenObserver();
            }
        } else {
            LogUtil.debug("执行这里", "执行的是这里11111");
            if (!"regist".equals(UserSession.getInstance().getRegistStatus())) {
                UserSession.getInstance().setForegroundState(true);
                ensureUnlocked();
            }
        }

        initViews();

    }

    @Override
    protected void onResume() {

        // Checked before super.onResume. Routing runs only when no unlock is pending and no
        // verification screen is visible.
        if (!skipUnlock) {
            lockChecked = UserSession.getInstance().isUnlockPending();
            if (!lockChecked &&
                    !(UnlockActivity.isVisible) &&
                    !(FaceDetectionVertifyActivity.isVisible) &&
                    !(VoiceIdentifyActivity.isVisible) && !(FingerprintActivity.isForeground)) {
                LogUtil.debug("111", "执行onResume这里了");
                ensureUnlocked();
            }
        }
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Marks the saved state with isKilled = 1.
        outState.putInt("isKilled", 1);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (!skipUnlock) {
            // The session's foreground state is cleared only when the whole app has left the
            // foreground; moving to another of its screens leaves it set.
            lockChecked = ForegroundUtil.isAppForeground(this);
            if (!lockChecked)
                UserSession.getInstance().setForegroundState(lockChecked);
        }
        // Unregisters from EventBus on every stop, not on destroy.
        EventBus.getInstance(this).unregister((Object) this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // The connector exists only when onCreate's locked branch started the screen observer.
        if (serviceConnector != null) {
            serviceConnector.release();
        }

        ActivityLifecycleTracker.getInstance().unregister(this);
    }

}
