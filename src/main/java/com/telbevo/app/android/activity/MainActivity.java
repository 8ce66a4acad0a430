/*
 * Runs the app's main screen: a pager that swaps four tab fragments, two guide overlays, and the
 * handling of server pushes. initData must run before onStart and initViews, because it creates
 * the fragments, DAOs, listeners and serviceIntent they use. When a message broadcast arrives with
 * the app in the foreground, requestPush fetches the pending messages into pushBean. It then
 * badges the center tab or opens BoundActivity, and reportPushAuth later reads the same pushBean.
 * When the app is in the background, the broadcast instead posts a local notification. Its tap
 * target depends on trusted Wi-Fi and on which biometric check is enabled. The bound socket
 * service is driven only through MessageHandler codes, which act on remoteService as set by
 * serviceConnection.
 */
package com.telbevo.app.android.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.location.LocationClient;
import com.igexin.sdk.PushManager;
import com.telbevo.app.android.R;
import com.telbevo.app.android.ISocketCallback;
import com.telbevo.app.android.activity.auth.BoundActivity;
import com.telbevo.app.android.activity.face.FaceDetectionVertifyActivity;
import com.telbevo.app.android.activity.finger.FingerprintActivity;
import com.telbevo.app.android.activity.gesture.UnlockActivity;
import com.telbevo.app.android.activity.login.LoginActivity;
import com.telbevo.app.android.activity.pwdbox.PasswordListFragment;
import com.telbevo.app.android.activity.tab.MineFragment;
import com.telbevo.app.android.activity.tab.OtpSharedState;
import com.telbevo.app.android.activity.tab.VerificationCenterFragment;
import com.telbevo.app.android.activity.voice.VoiceIdentifyActivity;
import com.telbevo.app.android.base.ActivityStack;
import com.telbevo.app.android.base.BaseActivity;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.base.BaseFragment;
import com.telbevo.app.android.bean.MessageBean;
import com.telbevo.app.android.bean.PasswordBindBean;
import com.telbevo.app.android.bean.PasswordResultBean;
import com.telbevo.app.android.bean.PushBean;
import com.telbevo.app.android.bean.SyncBean;
import com.telbevo.app.android.bean.VersionBean;
import com.telbevo.app.android.bean.WifiBean;
import com.telbevo.app.android.database.FaceDao;
import com.telbevo.app.android.database.TelbevoDao;
import com.telbevo.app.android.database.VoiceBiz;
import com.telbevo.app.android.database.WifiDao;
import com.telbevo.app.android.encrypt.AesUtils;
import com.telbevo.app.android.errors.ErrorMessages;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.eventbus.AddOtpEvent;
import com.telbevo.app.android.eventbus.BaseEvent;
import com.telbevo.app.android.eventbus.StringEvent;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.common.UpdateDialog;
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.http.PasswordPostRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.permissions.MainPermissions;
import com.telbevo.app.android.service.HeartBeatService;
import com.telbevo.app.android.socket.ConnectivityReceiver;
import com.telbevo.app.android.socket.PhoneStateMonitor;
import com.telbevo.app.android.socket.SocketNotificationService;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.utils.DialogHelper;
import com.telbevo.app.android.utils.LocationUtil;
import com.telbevo.app.android.utils.Logger;
import com.telbevo.app.android.utils.NetPolicyUtil;
import com.telbevo.app.android.utils.NetWorkUtil;
import com.telbevo.app.android.utils.StringUtils;
import com.telbevo.app.android.weight.BadgerRadioButton;
import com.telbevo.app.android.weight.ScrollViewPager;

import de.greenrobot.event.EventBus;

import permissions.dispatcher.PermissionRequest;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    private RelativeLayout rootLayout;
    private FrameLayout guideEditLayout;
    private FrameLayout guideSyncLayout;
    private ImageView guideImage;
    private ImageView guideSyncImage;
    /**
     * Public and static, so code outside this instance can reach it; requestPush sets it to the
     * pending message count or clears it with an empty string.
     */
    public static BadgerRadioButton centerTab;
    private RadioGroup tabGroup;
    private BadgerRadioButton passwordTab;
    private BadgerRadioButton captchaTab;
    private BadgerRadioButton mineTab;
    /**
     * Shows one fragment at a time; its goBack result tells onKeyDown and onActivityResult whether
     * a back step happened inside the pager.
     */
    public ScrollViewPager contentPager;
    private Button sweepButton;

    private BaseFragment centerFragment;
    private BaseFragment passwordFragment;
    private BaseFragment captchaFragment;
    private BaseFragment mineFragment;
    /**
     * Binder proxy to SocketNotificationService, set in onServiceConnected and cleared in
     * onServiceDisconnected; every MessageHandler branch checks it for null because a message can
     * arrive before binding completes or after the service is lost.
     */
    private ISocketCallback remoteService;
    private PhoneStateListener phoneStateListener;
    private TelephonyManager telephonyManager;
    private BroadcastReceiver connectivityReceiver;
    private VoiceBiz voiceBiz;
    private FaceDao faceBiz;
    private TelbevoDao userDb;
    private LocationClient locationClient;
    private String username;
    private String token;
    private String language;
    private Intent serviceIntent;

    /**
     * Set to true near the end of initData; MessageHandler ignores reconnect and stopReconnect
     * requests until then, while disconnect and startConnection need only a non-null
     * remoteService.
     */
    boolean serviceReady = false;

    /**
     * Static nested class holding the activity through a WeakReference, so queued messages do not
     * keep the activity strongly reachable; a message handled after the activity is gone is
     * dropped by the null check below.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<MainActivity> activityRef;

        public MessageHandler(MainActivity activity) {
            activityRef = new WeakReference<MainActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Codes map to binder calls: 2 disconnect, 3 startConnection, 4 reconnect, 5
            // stopReconnect; any other code does nothing, and a RemoteException is only printed,
            // so a failed call is not retried.
            switch (msg.what) {
                case 2:
                    try {
                        if (activity.remoteService != null) {
                            activity.remoteService.disconnect();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        if (activity.remoteService != null) {
                            activity.remoteService.startConnection();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    try {
                        if (activity.remoteService != null && activity.serviceReady) {
                            activity.remoteService.reconnect();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    try {
                        if (activity.remoteService != null && activity.serviceReady) {
                            activity.remoteService.stopReconnect();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Used by pushIdReceiver, messageReceiver and onDestroy in this class, and handed to
     * ConnectivityReceiver in initData so that receiver can post the same codes.
     */
    private MessageHandler handler = new MessageHandler(this);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onStart() {
        // Binding and both receiver registrations happen only when a network is available at
        // start; with no network none of them is registered, and any exception here is swallowed
        // so super.onStart still runs.
        if(NetWorkUtil.isNetworkAvailable(this)){
            try {
                // BIND_AUTO_CREATE creates SocketNotificationService if it is not running;
                // remoteService is filled later, asynchronously, by serviceConnection, so it is
                // still null right after this call.
                this.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                this.registerConnectivityReceiver();
                registerMessageReceiver();
            } catch (Exception e) {
            }
        }
        super.onStart();
    }

    /**
     * Creates the fragments, data access objects, listeners and service intent that onStart,
     * initViews and the receivers depend on, then starts push and location services; it must run
     * before onStart, or serviceIntent and telephonyManager would still be null there.
     */
    @Override
    protected void initData() {
        // 软键盘弹出时平移窗口内容
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        passwordFragment = new PasswordListFragment();
        captchaFragment = new OtpSharedState();
        centerFragment = new VerificationCenterFragment();
        mineFragment = new MineFragment();
        // Registers this activity with EventBus; the empty onEvent method below is what gives the
        // registration a subscriber method.
        EventBus.getDefault().register(this);
        voiceBiz = new VoiceBiz();
        faceBiz = new FaceDao();
        userDb = new TelbevoDao();
        // Runtime permissions exist only from Android M on, so older versions skip the location
        // request entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MainPermissions.requestLocationPermission(this);
        }
        // The pushid_action receiver is registered before PushManager.initialize, so a broadcast
        // sent after initialization already finds it.
        registerPushIdReceiver();
        PushManager.getInstance().initialize(this);
        serviceReady = true;
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new PhoneStateMonitor(this);
        // The connectivity receiver gets the same handler, so network changes can be turned into
        // socket service messages.
        connectivityReceiver = new ConnectivityReceiver(this, handler);
        serviceIntent = new Intent(this, SocketNotificationService.class);
        // The location client is owned by the application object and shared; options are applied
        // before start so the first fix uses them.
        locationClient = ((BaseApplication) this.getApplication()).locationClient;
        LocationUtil.initLocationOption(locationClient);
        locationClient.start();

        // The password-vault binding is fetched only when the local database holds no user id for
        // the current getData5 value; once syncPasswordBind stores one, later launches skip the
        // request.
        if (StringUtils.isEmpty(userDb.getUserId(AppPreferences.getInstance().getData5()))){
           syncPasswordBind();
        }
    }

    /**
     * Listens for the heartbeat and message actions that messageReceiver branches on; it is called
     * from onStart only when a network is present.
     */
    private void registerMessageReceiver(){
        Logger.errorTagged("MainActivity", "registerReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.telbevo.appheart_beat_ACTION");
        intentFilter.addAction("com.telbevo.app.message_ACTION");
        this.registerReceiver(messageReceiver, intentFilter);
    }

    /**
     * Starts data-connection state callbacks and the connectivity broadcast receiver together;
     * unregisterConnectivityReceiver undoes both, and the calls must stay paired because
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     */
    private void registerConnectivityReceiver() {
        Logger.errorTagged("MainActivity", "registerConnectivityReceiver");
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(connectivityReceiver, filter);
    }

    private void unregisterConnectivityReceiver() {
        Logger.errorTagged("MainActivity", "unregisterConnectivityReceiver");
        // LISTEN_NONE stops all callbacks that registerConnectivityReceiver started for
        // phoneStateListener.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        this.unregisterReceiver(connectivityReceiver);
    }

    private final String pushAction = "pushid_action";

    /**
     * Stores the service's AIDL interface on connect and drops it on disconnect;
     * onServiceDisconnected runs only when the service connection is lost, not after
     * unbindService, so remoteService can still be set after an unbind.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            Logger.errorTagged("MainActivity", "onServiceDisconnected");
            remoteService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.errorTagged("MainActivity", "onServiceConnected");
            remoteService = ISocketCallback.Stub.asInterface(service);
        }
    };

    public void registerPushIdReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(pushAction);               // 注册pushid广播
        // 注册广播
        this.registerReceiver(pushIdReceiver, myIntentFilter);
    }

    /**
     * On the push-id broadcast, asks the socket service to start its connection (code 3), but only
     * while no message key is stored yet; if a key exists the broadcast is ignored, and any
     * exception, such as a null action, is swallowed.
     */
    private BroadcastReceiver pushIdReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(pushAction)) {
                    if (StringUtils.isEmpty(AppPreferences.getInstance().getMessageKey())) {
                        handler.sendEmptyMessage(3);
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Hides the edit guide and records that it has been seen, so it is not offered again.
     */
    public void dismissEditGuide() {
        guideEditLayout.setVisibility(View.GONE);
        AppPreferences.getInstance().setPsdEditGuid(true);
    }

    public void showEditGuide() {
        guideEditLayout.setVisibility(View.VISIBLE);
        // Passing null still makes the image clickable in Android's View, so taps on the overlay
        // are absorbed instead of reaching views beneath; the guide closes only through guide_but
        // in onViewClick.
        guideImage.setOnClickListener(null);
    }

    private boolean pendingFlag = false;

    /**
     * Receives every BaseEvent posted on the default bus and ignores it; greenrobot EventBus
     * rejects register for a subscriber without a public onEvent method, which is why this empty
     * method is kept.
     */
    public void onEvent(BaseEvent baseEvent) {
    }



    /**
     * Dispatches on the broadcast action: a message triggers a push fetch or a local notification,
     * a heartbeat is only logged, and the logout action unbinds the socket service.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            Logger.errorTagged("MainActivity", "BroadcastReceiver");
            String action = intent.getAction();
            if (action.equals("com.telbevo.app.message_ACTION")) {
                String msg = intent.getStringExtra("message");
                Logger.errorTagged("MainActivity", "收到的信息" + msg);
                //判断app是否在前台运行
                if (NetPolicyUtil.isAppForeground(getApplication())) {
                    Logger.errorTagged("MainActivity", "在前台");
                    requestPush();
                } else {
                    //在后台收到通知，本地通知
                    Logger.errorTagged("MainActivity", "在后台");
                    // A running face verification screen is finished first, so the notification's
                    // target screen does not open on top of a stale one.
                    if (FaceDetectionVertifyActivity.running){
                        Activity activity = ActivityStack.getInstance(MainActivity.this).findActivity(FaceDetectionVertifyActivity.class.getName());
                        ActivityStack.getInstance(MainActivity.this).finishActivity(activity);
                    }
                    // These preference values record that a notification is pending and which flow
                    // to resume; requestPush later sets the notification value to Nonotification
                    // when it handles the message.
                    AppPreferences.getInstance().setNotification("HaveNotification");
                    AppPreferences.getInstance().setQrCodeId("bound");
                    //通知弹出栏
                    String strtitle = context.getResources().getString(R.string.inform);
                    String strcontent = context.getResources().getString(R.string.login_ask);
                    // 利用NotificationManager实现通知栏消息
                    NotificationManager nm = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                            context);

                    // Branch order sets priority: trusted Wi-Fi beats fingerprint, which beats
                    // face, which beats voice, and gesture unlock is the fallback. For example, on
                    // a recorded Wi-Fi with fingerprint also enabled, the tap still opens
                    // MainActivity with qrCodeId set to boundlogin.
                    if (NetWorkUtil.queryWifiRecord(context)) {
                        Logger.errorTagged("MainActivity", "信任wifi");
                        AppPreferences.getInstance().setQrCodeId("boundlogin");
                        Intent i = new Intent(context, MainActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PendingIntent pi = PendingIntent
                                .getActivity(context, 0, i, 0);
                        mBuilder.setContentTitle(strtitle).setContentText(strcontent)
                                .setContentIntent(pi).setTicker(strcontent)
                                .setWhen(System.currentTimeMillis()).setPriority(0).setOngoing(false).setDefaults(3)
                                .setSmallIcon(R.mipmap.logo);
                        Notification notify = mBuilder.build();
                        // Overwriting flags replaces those the builder set, leaving only
                        // FLAG_ONGOING_EVENT, so the entry stays in the notification shade until a
                        // cancel(1) call in this class removes it; every branch posts id 1, so a
                        // newer notification replaces the older one.
                        notify.flags = Notification.FLAG_ONGOING_EVENT;
                        nm.notify(1, notify);

                    } else if (AppPreferences.getInstance().getSecretB().equals("2")) {
                        Logger.errorTagged("PushReceiver", "指纹");
                        Intent i = new Intent(context, FingerprintActivity.class);
                        i.putExtra("from", 1);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PendingIntent pi = PendingIntent
                                .getActivity(context, 0, i, 0);
                        mBuilder.setContentTitle(strtitle).setContentText(strcontent)
                                .setContentIntent(pi).setTicker(strcontent)
                                .setWhen(System.currentTimeMillis()).setPriority(0).setOngoing(false).setDefaults(3)
                                .setSmallIcon(R.mipmap.logo);
                        Notification notify = mBuilder.build();
                        notify.flags = Notification.FLAG_ONGOING_EVENT;
                        nm.notify(1, notify);
                    } else if (faceBiz.getSettingStatus(AppPreferences.getInstance().getData5()) == 2) {
                        Logger.errorTagged("PushReceiver", "人脸");
                        Intent i;
                        if (UnlockActivity.isLockShowing){
                            i = new Intent(context, UnlockActivity.class);
                        }else{
                            i = new Intent(context, FaceDetectionVertifyActivity.class);
                            i.putExtra("from", "welcome");
                            i.putExtra("facenum", 1);
                        }
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PendingIntent pi = PendingIntent
                                .getActivity(context, 0, i, 0);
                        mBuilder.setContentTitle(strtitle).setContentText(strcontent)
                                .setContentIntent(pi).setTicker(strcontent)
                                .setWhen(System.currentTimeMillis()).setPriority(0).setOngoing(false).setDefaults(3)
                                .setSmallIcon(R.mipmap.logo);
                        Notification notify = mBuilder.build();
                        notify.flags = Notification.FLAG_ONGOING_EVENT;
                        nm.notify(1, notify);
                    } else if (voiceBiz.getVoiceState(AppPreferences.getInstance().getData5()) == 2) {
                        Logger.errorTagged("PushReceiver", "声音");
                        Intent i;
                        if (UnlockActivity.isLockShowing){
                            i = new Intent(context, UnlockActivity.class);
                        }else{
                            i = new Intent(context, VoiceIdentifyActivity.class);
                        }
                        i.putExtra("from", 1);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PendingIntent pi = PendingIntent
                                .getActivity(context, 0, i, 0);
                        mBuilder.setContentTitle(strtitle).setContentText(strcontent)
                                .setContentIntent(pi).setTicker(strcontent)
                                .setWhen(System.currentTimeMillis()).setPriority(0).setOngoing(false).setDefaults(3)
                                .setSmallIcon(R.mipmap.logo);
                        Notification notify = mBuilder.build();
                        notify.flags = Notification.FLAG_ONGOING_EVENT;
                        nm.notify(1, notify);
                    } else {
                        Logger.errorTagged("PushReceiver", "手势");
                        Intent i = new Intent(context, UnlockActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("cishu", 1);
                        PendingIntent pi = PendingIntent
                                .getActivity(context, 0, i, 0);
                        mBuilder.setContentTitle(strtitle).setContentText(strcontent)
                                .setContentIntent(pi).setTicker(strcontent)
                                .setWhen(System.currentTimeMillis()).setPriority(0).setOngoing(false).setDefaults(3)
                                .setSmallIcon(R.mipmap.logo);
                        Notification notify = mBuilder.build();
                        notify.flags = Notification.FLAG_ONGOING_EVENT;
                        nm.notify(1, notify);
                    }

                }


            } else if (action.equals("com.telbevo.appheart_beat_ACTION")) {
                Logger.errorTagged("MainActivity", "正常心跳");
            } else if (action.equals("com.telbevo.logout")) {
                Logger.errorTagged("MainActivity", "com.telbevo.logout");
                if (remoteService != null) {
                    MainActivity.this.unbindService(serviceConnection);
                    handler.sendEmptyMessage(2);
                }
            }
        }
    };

    /**
     * Posts token, username, the secret and a language code to the push URL, and handles the reply
     * on the main thread; the request is tagged push so onDestroy can cancel it. It reads the
     * username and token fields, which onResume refreshes just before its call.
     */
    private void requestPush() {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("username", username);
        map.put("sceret", AppConstants.secretKey);
        // Language is cn for a Chinese locale and en for anything else; checkUpdate computes it
        // the same way and overwrites the same field.
        if(DeviceUtil.isChineseLocale(this))
        {
            language = "cn";
        }else
        {
            language = "en";
        }
        map.put("language", language);
        BaseApplication instance = (BaseApplication) getApplicationContext();
        String url = instance.getUrls().getPushs();
        EncryptedSignedRequest req = new EncryptedSignedRequest(url,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject, String key) {
                // The parsed reply is kept in the pushBean field because reportPushAuth later
                // reads the first message's appid from it.
                pushBean = JsonParser.fromJson(jsonObject.toString(), PushBean.class);

                // Flag 0 means messages were returned; the first message's id is compared with the
                // stored push id, so the same push reaching onResume and a broadcast opens
                // BoundActivity only once. A flag-0 reply must contain at least one message, since
                // index 0 is read without a size check.
                if (pushBean.getFlag() == 0) {
                    if (!StringUtils.isNotEmpty(AppPreferences.getInstance().getPushId())
                            || !(AppPreferences.getInstance().getPushId().equals(pushBean.getMsgs().get(0).getId()))
                            ) {
                        AppPreferences.getInstance().setPushId(pushBean.getMsgs().get(0).getId());
                        // Several pending messages only badge the center tab with their count, for
                        // example 3 messages give a badge of 3, and nothing is opened
                        // automatically.
                        if (pushBean.getMsgs().size() > 1) {
                            centerTab.setBadger(pushBean.getMsgs().size() + "");
                            AppPreferences.getInstance().setHasNodeal(true);
                        } else {
                            // With exactly one message while a lock or verification screen is
                            // showing, the badge is set to 1 and BoundActivity is not started, so
                            // the message waits behind that screen.
                            if (UnlockActivity.isLockShowing || FaceDetectionVertifyActivity.running
                                    || VoiceIdentifyActivity.isActive || FingerprintActivity.isForeground){
                                centerTab.setBadger(pushBean.getMsgs().size() + "");
                                AppPreferences.getInstance().setHasNodeal(true);
                                return;
                            }
                            centerTab.setBadger("");
                            Intent i = new Intent(MainActivity.this, BoundActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("from", "socket");
                            bundle.putSerializable("pushbean",pushBean);
                            // authtype must be a numeric string, or parseInt throws. Cases 1 and 2
                            // and any unknown type clear notification 1 and fill the BoundActivity
                            // texts. Cases 3 and 4 first check that a face setting or voice sample
                            // exists.
                            switch (Integer.parseInt(pushBean.getMsgs().get(0).getAuthtype())) {
                                case 1:
                                    AppPreferences.getInstance().setNotification("Nonotification");
                                    NotificationManager nm = (NotificationManager) getSystemService(
                                            Context.NOTIFICATION_SERVICE);
                                    nm.cancel(1);
                                    bundle.putString("event", getString(R.string.authoriza));
                                    bundle.putString("title", getString(R.string.one_comfrim));
                                    bundle.putString("button_text", getString(R.string.event_login));
                                    break;
                                case 2:
                                    AppPreferences.getInstance().setNotification("Nonotification");
                                    NotificationManager nm2 = (NotificationManager) getSystemService(
                                            Context.NOTIFICATION_SERVICE);
                                    nm2.cancel(1);
                                    bundle.putString("event", getString(R.string.gesture_check));
                                    bundle.putString("title", getString(R.string.gesture_check));
                                    bundle.putString("button_text", getString(R.string.go_verification));
                                    break;
                                case 3:
                                    FaceDao faceBiz = new FaceDao();
                                    bundle.putString("event", getString(R.string.set_face_verify));
                                    bundle.putString("title", getString(R.string.set_face_verify));
                                    bundle.putString("button_text", getString(R.string.go_verification));
                                    // With no face setting stored for this username, a dialog is
                                    // shown instead of BoundActivity, and returning here skips the
                                    // startActivity below.
                                    if (faceBiz.getSettingStatus(username) == 0) {
                                        showVerifyMissingDialog(3);
                                        return;
                                    } else {
                                        AppPreferences.getInstance().setNotification("Nonotification");
                                        NotificationManager nm3 = (NotificationManager)getSystemService(
                                                Context.NOTIFICATION_SERVICE);
                                        nm3.cancel(1);
                                    }
                                    break;
                                case 4:
                                    VoiceBiz voiceBiz = new VoiceBiz();
                                    bundle.putString("event", getString(R.string.set_voice_verify));
                                    bundle.putString("title", getString(R.string.set_voice_verify));
                                    bundle.putString("button_text", getString(R.string.go_verification));
                                    // The voice flow proceeds only when at least one stored voice
                                    // exists for the username; a null or empty list leads to the
                                    // missing-voice dialog and no BoundActivity.
                                    if (voiceBiz.listVoices(username) != null && voiceBiz.listVoices(username).size() != 0 ) {
                                        AppPreferences.getInstance().setNotification("Nonotification");
                                        ((NotificationManager) getSystemService(
                                                Context.NOTIFICATION_SERVICE)).cancel(1);
                                    } else {
                                        showVerifyMissingDialog(4);
                                        return;
                                    }
                                    break;
                                default:
                                    AppPreferences.getInstance().setNotification("Nonotification");
                                    NotificationManager nm4 = (NotificationManager) getSystemService(
                                            Context.NOTIFICATION_SERVICE);
                                    nm4.cancel(1);
                                    bundle.putString("event", getString(R.string.authoriza));
                                    bundle.putString("title", getString(R.string.one_comfrim));
                                    bundle.putString("button_text", getString(R.string.event_login));
                                    break;
                            }
                            // The bundle always carries from=socket and the whole pushBean, so
                            // BoundActivity receives every message, not just the first.
                            i.putExtras(bundle);
                            startActivity(i);
                        }
                    }
                } else {
                    // Any non-zero flag clears the badge. Error 300025 triggers the
                    // login-exception dialog unless the login-again state is already set, in which
                    // case onResume shows its own dialog. Error 300057 only clears the
                    // notification.
                    centerTab.setBadger("");
                    if (pushBean.getError_code().equals("300025") && !AppPreferences.getInstance().getLoginAgain().equals("login_again")){
                        DialogHelper.showAlertDialog(MainActivity.this, getString(R.string.login_exception), getString(R.string.err_exception), new DialogHelper.DialogCallback() {
                            @Override
                            public void onConfirm() {
                                // Confirming tears down the session: heartbeat and push services
                                // stop, notification 1 is cancelled, stored data is cleared, and
                                // LoginActivity replaces this screen before the logged-in flag and
                                // session data are reset.
                                stopService(new Intent(MainActivity.this, HeartBeatService.class));
                                PushManager.getInstance().stopService(MainActivity.this);
                                NotificationManager nm = (NotificationManager) getSystemService(
                                        Context.NOTIFICATION_SERVICE);
                                nm.cancel(1);
                                DeviceUtil.clearAllData(MainActivity.this);
                                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                                AppPreferences.getInstance().setLoggedIn(false);
                                BaseApplication.clearSessionData();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });

                    }else if (pushBean.getError_code().equals("300057")){
                        AppPreferences.getInstance().setNotification("Nonotification");
                        NotificationManager nm = (NotificationManager) getSystemService(
                                Context.NOTIFICATION_SERVICE);
                        nm.cancel(1);
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.errorTagged("inintpush", "initpush4" + volleyError.getMessage());
            }
        }, map);
        req.encryptParams(true, true);
        // The push tag lets onDestroy cancel any queued push request, so a late reply does not
        // reach a destroyed activity.
        req.setTag("push");
        RequestManager.getInstance(this).getRequestQueue().add(req);
    }

    /**
     * Code 3 produces the face texts and 4 the voice texts; any other value leaves both strings
     * empty. Confirming reports the push through reportPushAuth, and cancelling does nothing.
     */
    private void showVerifyMissingDialog(int i) {
        String alter_title = "";
        String alter_text = "";
        switch (i){
            case 3:
                alter_title = getString(R.string.set_face_verify);
                alter_text = getString(R.string.no_face_message);
                break;
            case 4:
                alter_title = getString(R.string.set_voice_verify);
                alter_text = getString(R.string.no_voice_message);
                break;
            default:
                break;
        }
        DialogHelper.showAlertDialog(this, alter_title, alter_text, new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm() {
                reportPushAuth();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Sends the stored token, username, the saved location slots and the current Wi-Fi name and
     * MAC to the URL from getRefuse; both the reply and any error are ignored, so nothing changes
     * locally.
     */
    private void reportPushAuth() {
        Map<String, String> map  = new HashMap<>();
        map.put("token", AppPreferences.getInstance().getData4());
        map.put("username",AppPreferences.getInstance().getData5());
        map.put("longitude",AppPreferences.getInstance().getSlot1());
        map.put("latitude",AppPreferences.getInstance().getSlot2());
        // Depends on pushBean from the latest requestPush reply; if another reply arrived while
        // the dialog was open, the appid comes from that newer reply.
        map.put("appid", pushBean.getMsgs().get(0).getAppid());
        map.put("wifi_name",NetWorkUtil.getWifiName(getApplicationContext()));
        map.put("wifi_mac", NetWorkUtil.getWifiMac(getApplicationContext()));
        map.put("sceret", AppConstants.secretKey);
        BaseApplication instance = (BaseApplication) getApplicationContext();
        String url = instance.getUrls().getRefuse();
        EncryptedSignedRequest req = new EncryptedSignedRequest(url,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject, String key) {

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }, map);
        req.encryptParams(true, true);
        RequestManager.getInstance(this).getRequestQueue().add(req);
    }

    private PushBean pushBean;
    /**
     * Filled by checkUpdate from the version reply; the public fields stay null until a flag-0
     * reply arrives.
     */
    public String versionType;
    public String versionSummary;
    public String versionUpdate;
    public String versionLatest;
    public String versionDownload;


    /**
     * Dispatches on resultCode, not requestCode. Codes 1 and 11 forward the result to the current
     * fragment only when the pager could step back, 5 and 7 always forward it, and 8 just steps
     * back. Codes 9 and 10 post an OTP event and switch to the OTP tab.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.error(System.currentTimeMillis()+"");
        Logger.error(resultCode + "," + requestCode);
        switch (resultCode) {
            case 1:
            case 11:
                if(contentPager.goBack())
                    contentPager.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
                break;
            case 5:
            case 7:
                contentPager.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
                break;
            case 8:
                contentPager.goBack();
                break;
            case 9:
                if (captchaFragment == null) {
                    captchaFragment = new OtpSharedState();
                }
                Logger.error("9");
                // Code 9 needs data carrying an AddOtpEvent under addotp; its type is set to
                // ADD_OTP before posting, so subscribers can tell it apart from other BaseEvents.
                AddOtpEvent addotp = (AddOtpEvent) data.getSerializableExtra("addotp");
                addotp.type = BaseEvent.Type.ADD_OTP;
                EventBus.getDefault().post(addotp);
                captchaTab.setChecked(true);
                contentPager.showFragment(captchaFragment);
                break;
            case 10:
                if (captchaFragment == null) {
                    captchaFragment = new OtpSharedState();
                }
                // Code 10 wraps the otp_exit string in a StringEvent; the tab is checked and its
                // fragment shown after the post.
                StringEvent stringEvent = new StringEvent();
                stringEvent.type = BaseEvent.Type.STRING_EVENT;
                stringEvent.value = data.getStringExtra("otp_exit");
                EventBus.getDefault().post(stringEvent);
                captchaTab.setChecked(true);
                contentPager.showFragment(captchaFragment);
                break;

        }
    }

    /**
     * Reaching a trusted Wi-Fi network marks the user as logged in without another check; in every
     * case the user's face, voice and Wi-Fi records are re-synced, and setIntent makes later
     * getIntent calls return the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (NetWorkUtil.queryWifiRecord(this.getApplicationContext()))
        {
            AppPreferences.getInstance().setLoggedIn(true);
        }else
        {
            Logger.errorTagged("111","执行的是main的newintent");
        }
        syncUserData();
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void initViews() {
        // Finishes and removes every activity in AppConstants.activityStack, always taking index
        // 0, so the list ends empty before this screen builds its views.
        while (AppConstants.activityStack.size() > 0) {
            AppConstants.activityStack.get(0).finish();
            AppConstants.activityStack.remove(0);
        }

        rootLayout = (RelativeLayout) findViewById(R.id.main_root);
        guideSyncLayout = (FrameLayout) findViewById(R.id.guide_psd_sync_layout);
        findViewById(R.id.guide_psd_sync_but).setOnClickListener(this);
        guideSyncImage = (ImageView) findViewById(R.id.guide_psd_sync_image);
        guideEditLayout = (FrameLayout) findViewById(R.id.guide_psd_edit_layout);
        findViewById(R.id.guide_but).setOnClickListener(this);
        guideImage = (ImageView) findViewById(R.id.guide_image);
        contentPager = (ScrollViewPager) findViewById(R.id.main_content);
        contentPager.setManager(this.getSupportFragmentManager());
        // The password list is the first tab shown; passwordFragment must already exist, which
        // initData ensures.
        contentPager.showFragment(passwordFragment);
        tabGroup = (RadioGroup) findViewById(R.id.main_tabhost);
        passwordTab = (BadgerRadioButton) findViewById(R.id.main_password);
        passwordTab.setOnClickListener(this);
        captchaTab = (BadgerRadioButton) findViewById(R.id.main_captcha);
        captchaTab.setOnClickListener(this);
        centerTab = (BadgerRadioButton) findViewById(R.id.main_center);
        centerTab.setOnClickListener(this);
        mineTab = (BadgerRadioButton) findViewById(R.id.main_mine);
        mineTab.setOnClickListener(this);
        sweepButton = (Button) findViewById(R.id.main_sweep);
        sweepButton.setOnClickListener(this);
        syncUserData();

        // The update check runs only while getIsUpdata is not isupdata and a network is present;
        // onDestroy resets the value to noupdata, so the next creation checks again.
        if (!AppPreferences.getInstance().getIsUpdata().equals("isupdata")){
            if(NetWorkUtil.isNetworkAvailable(this)){
                checkUpdate();
            }
        }
        // The sync guide appears until dismissSyncGuide records it as seen; showing it also hides
        // the edit guide so only one overlay is visible.
        if (!AppPreferences.getInstance().isPsdSyncData()) {
            showSyncGuide();
        }

    }
    public void dismissSyncGuide() {
        guideSyncLayout.setVisibility(View.GONE);
        AppPreferences.getInstance().setPsdSyncData(true);
    }

    public void showSyncGuide() {
        guideEditLayout.setVisibility(View.GONE);
        guideSyncLayout.setVisibility(View.VISIBLE);
        guideSyncImage.setOnClickListener(null);
    }

    /**
     * Posts the username to the vault binding endpoint; a reply with err 200 carries an
     * AES-encrypted result. It is decrypted with the key delivered to the listener, then the
     * profile row, sys and logo ids and the application's user id are stored.
     */
    private void syncPasswordBind(){
        Map<String, String> params = new HashMap<>();
        params.put("username", AppPreferences.getInstance().getData5());
        PasswordPostRequest verifyBinding = new PasswordPostRequest(
                "https://vault.service.example/mobile/v1/user/bind",
                new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response, String mydecodekey) {
                PasswordResultBean resultBean = JsonParser.fromJson(response.toString(),PasswordResultBean.class);
                if(resultBean.getErr() == 200){
                    try{
                        String result = AesUtils.decryptFromBase64(resultBean.getResult(), mydecodekey);
                        PasswordBindBean resultbind = JsonParser.fromJson(result,PasswordBindBean.class);
                        userDb.updateProfile(AppPreferences.getInstance().getData5(), resultbind.getNickname(), resultbind.getLogo_url(), resultbind.getUser_id(), resultbind.getLast_timestamp());
                        AppPreferences.getInstance().setSysId(resultbind.getSys_log_id());
                        AppPreferences.getInstance().setLogoId(resultbind.getLogo_id());
                        Logger.debug("TAG", "robin userid--------->" + resultbind.getUser_id());
                        BaseApplication.setUserId(resultbind.getUser_id());
                    }catch (Exception e){
                        showToastRes(R.string.decrypt_error);
                    }
                }else{
                    // Other err values are mapped to a message through ErrorMessages, keyed by the
                    // code as a string.
                    showToast(ErrorMessages.errorMessages.get(resultBean.getErr() + ""));
                }

            }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ErrorToaster.showError(volleyError);
                    }
                }, params);
        RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(verifyBinding);
    }


    /**
     * Refreshes username and token from preferences before anything uses them, so requestPush and
     * syncUserData send the current credentials.
     */
    @Override
    protected void onResume() {
        super.onResume();
        username = AppPreferences.getInstance().getData5();
        token = AppPreferences.getInstance().getData4();
        Logger.error("username===" + username);
        // The notice count request runs on every resume, so the mine tab badge reflects the
        // server's latest count.
        loadNoticeCount();
        AppPreferences.getInstance().setRegist("");
        AppPreferences.getInstance().setForeground(true);
        AppPreferences.getInstance().setBiologicalLogin("login");
        PushManager.getInstance().initialize(this);
        AppPreferences.getInstance().setLoggedIn(true);
        if (NetWorkUtil.isNetworkAvailable(this))
        {
            // Push messages are polled on each resume when online, in addition to the broadcast
            // path in messageReceiver.
            requestPush();
        }

        // A stored login_again value shows a dialog whose confirm stops the heartbeat, cancels
        // notification 1, opens LoginActivity and clears local and session data; cancel leaves the
        // user here.
        if (AppPreferences.getInstance().getLoginAgain().equals("login_again")) {
            DialogHelper.showAlertDialog(this, getResources().getString(R.string.dialog_login_again), getResources().getString(R.string.dialog_message_alter), new DialogHelper.DialogCallback() {
                @Override
                public void onConfirm() {
                    stopService(new Intent(MainActivity.this, HeartBeatService.class));
                    NotificationManager nm = (NotificationManager) getSystemService(
                            Context.NOTIFICATION_SERVICE);
                    nm.cancel(1);
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    DeviceUtil.clearAllData(MainActivity.this);
                    BaseApplication.clearSessionData();
                }

                @Override
                public void onCancel() {

                }
            });

        }
        // The heartbeat service is started on each resume with a network, and that state is
        // recorded in preferences.
        if (NetWorkUtil.isNetworkAvailable(this))
        {
            Intent serviceIntent = new Intent(this, HeartBeatService.class);
            startService(serviceIntent);
            AppPreferences.getInstance().setHeartbeat("start_Heartbeat");
            AppPreferences.getInstance().setLoggedIn(true);
        }
    }

    /**
     * Reads the server notice count, stores it, and compares it with the count already seen. For
     * example, a server count of 7 with 5 seen gives 2, so the mine tab shows a dot badge (-1); a
     * count not above 5 shows it only when a verification setup is missing.
     */
    public void loadNoticeCount(){


        JsonObjectRequest getmessage = new JsonObjectRequest(
                "https://www.service.example/static/m/scripts/json/notice_length.json",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject, String key) {
                        MessageBean message = JsonParser.fromJson(jsonObject.toString(), MessageBean.class);
                        AppPreferences.getInstance().setMessage(Integer.parseInt(message.notice_length));
                        // notice_length must be a numeric string; otherwise parseInt throws and
                        // the badge is left unchanged.
                        int i = Integer.parseInt(message.notice_length) - AppPreferences.getInstance().getMyMessage();
                        Boolean hasMessage = false;
                        if(i > 0 ){
                            hasMessage = true;
                        }
                        if(hasMessage||isVerifyMissing()){
                            mineTab.setBadger("-1");
                        }else {
                            mineTab.setBadger("");
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        RequestManager.getInstance(this).getRequestQueue().add(getmessage);
    }

    /**
     * Missing means the face setting status or the voice state for the current user is 0; either
     * one alone is enough to return true.
     */
    private Boolean isVerifyMissing() {
        int face_status = faceBiz.getSettingStatus(AppPreferences.getInstance().getData5());
        int voice_status = voiceBiz.getVoiceState(AppPreferences.getInstance().getData5());
        if(face_status == 0 || voice_status == 0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Releases the pager, then unregisters receivers, unbinds and asks the socket service to
     * disconnect. The calls sit in one try because unregisterReceiver and unbindService throw for
     * anything not registered or bound, which happens when onStart found no network.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        contentPager.release();
        try {
            this.unregisterReceiver(messageReceiver);
            this.unregisterReceiver(pushIdReceiver);
            this.unbindService(serviceConnection);
            this.unregisterConnectivityReceiver();
            handler.sendEmptyMessage(2);
        } catch (Exception e) {
        }
        // Drops any queued push request, so its reply cannot reach this destroyed activity.
        RequestManager.getInstance(this).getRequestQueue().cancelAll("push");
        EventBus.getDefault().unregister(this);
        NotificationManager nm = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        nm.cancel(0);
        AppPreferences.getInstance().setIsUpdata("noupdata");
    }

    /**
     * Time of the last single tap on the password tab; see onViewClick.
     */
    private long lastClickTime = 0;

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.main_password:
                // A second tap within 1500 ms refreshes the password list without resetting the
                // timer. For example, taps at 0, 1000 and 1400 ms refresh twice, and a tap at 2000
                // ms starts a new window.
                long nowTime = System.currentTimeMillis();
                if (nowTime - lastClickTime < 1500)
                    ((PasswordListFragment) passwordFragment).refreshData();
                else
                    lastClickTime = nowTime;
                if (passwordFragment == null) {
                    passwordFragment = new PasswordListFragment();
                }
                contentPager.showFragment(passwordFragment);
                break;
            case R.id.main_captcha:
                if (captchaFragment == null) {
                    captchaFragment = new OtpSharedState();
                }
                contentPager.showFragment(captchaFragment);
                break;
            case R.id.main_center:
                if(centerFragment == null){
                    centerFragment = new VerificationCenterFragment();
                }
                contentPager.showFragment(centerFragment);
                break;
            case R.id.main_mine:
                if(mineFragment == null){
                    mineFragment = new MineFragment();
                }
                contentPager.showFragment(mineFragment);
                break;
            case R.id.main_sweep:
                // From Android M the camera permission is requested first; older versions open
                // CaptureActivity directly with request code 1, as openCaptureActivity does.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    MainPermissions.requestCameraPermission(this);
                } else {
                    Intent i = new Intent();
                    i.setClass(this, CaptureActivity.class);
                    this.startActivityForResult(i, 1);
                }
                break;
            case R.id.guide_but:
                dismissEditGuide();
                break;
            case R.id.guide_psd_sync_but:
                dismissSyncGuide();
                break;
            default:
                break;
        }
    }

    /**
     * Shared by syncUserData; network errors there are ignored without any message.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
        }
    };

    /**
     * Fetches the user's authentication settings and rebuilds the local face, voice and Wi-Fi
     * tables from the reply. Each table is emptied before refilling, so the local state mirrors
     * only the latest server answer.
     */
    public void syncUserData() {
        Map<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("username", AppPreferences.getInstance().getData5());
        urlParams.put("sceret", AppConstants.secretKey);
        urlParams.put("token", AppPreferences.getInstance().getData4());

        BaseApplication instance = (BaseApplication) this.getApplicationContext();
        String url = instance.getUrls().getSYNC_AUTH();
        EncryptedSignedRequest req = new EncryptedSignedRequest(url,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject, String mydecodekey) {
                try {
                    SyncBean syncBean = JsonParser.fromJson(jsonObject.toString(), SyncBean.class);
                    if (syncBean.flag.equals("0")) {
                        String face = syncBean.face;
                        faceBiz.recreateTable();
                        // switches 3 stores face status 2, which messageReceiver treats as face
                        // verification being enabled; otherwise face "1" stores status 1, and any
                        // other value leaves the table empty.
                        if(syncBean.switches == 3){
                            faceBiz.insertFace(AppPreferences.getInstance().getData5(), "", "", 2 );
                        }else if ("1".equals(face)) {
                            faceBiz.insertFace(AppPreferences.getInstance().getData5(), "", "", 1 );
                        }
                        String voiceid = syncBean.voice_flytek.voiceid;
                        String regid = syncBean.voice_flytek.regid;
                        // switches 4 stores voice state 2, the value messageReceiver routes to
                        // voice verification; otherwise both the voice id and reg id must be
                        // non-empty to store state 1. voice_flytek must be present, or the
                        // exception below is thrown after the face table was already rebuilt.
                        voiceBiz.dropVoiceTable();
                        if(syncBean.switches == 4){
                            voiceBiz.addVoice(regid, voiceid, 2, AppPreferences.getInstance().getData5());
                        }else if (StringUtils.isNotEmpty(voiceid)
                                && StringUtils.isNotEmpty(regid)){
                            voiceBiz.addVoice(regid, voiceid, 1, AppPreferences.getInstance().getData5());
                        }
                        // The Wi-Fi list is replaced wholesale; a null list leaves the table
                        // empty, so no network counts as trusted for queryWifiRecord.
                        List<WifiBean> wifiBeans = syncBean.wifi;
                        WifiDao wifiBiz = new WifiDao();
                        wifiBiz.recreateTable();
                        if(wifiBeans !=null){
                            for (WifiBean wifiBean : wifiBeans) {
                                wifiBiz.insertWifi(wifiBean.name, wifiBean.mac, AppPreferences.getInstance().getData5(), wifiBean.id);
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any parse or database failure is only printed, and tables rebuilt before the
                    // failure keep their new contents.
                    e.printStackTrace();
                }

            }
                }, errorListener, urlParams);
        req.encryptParams(true,true);
        RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(req);
    }

    /**
     * Sends the platform, the current version code and the language to the version endpoint. A
     * flag-0 reply stores the version fields and the APK URL, then shows the normal or the forced
     * update dialog.
     */
    private void checkUpdate() {
        Map<String, String> map = new HashMap<String, String>();
        int versionCode = BaseApplication.versionCode;
        map.put("type", "android");
        map.put("version", "" + BaseApplication.versionCode);
        if(DeviceUtil.isChineseLocale(this))
        {
            language = "cn";
        }else
        {
            language = "en";
        }
        map.put("language", language);
        BaseApplication instance = (BaseApplication) this.getApplicationContext();
        String url = instance.getUrls().getUpdata_Version();
        EncryptedSignedRequest req = new EncryptedSignedRequest(url,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject, String key) {
                Logger.errorTagged("获取版本", jsonObject.toString());
                VersionBean version = JsonParser.fromJson(jsonObject.toString(), VersionBean.class);
                if (version.flag.equals("0")) {
                    versionType = version.type;
                    versionSummary = version.summary;
                    versionLatest = version.lastest;
                    versionUpdate = version.update;
                    versionDownload = version.download;
                    AppConstants.apkUpdateUrl = version.download;
                    // Only update YES with type normal or type forbiden shows a dialog; any other
                    // combination only stores the fields.
                    if (versionUpdate.equals("YES") && versionType.equals("normal")) {
                        UpdateDialog.showUpdateDialog(MainActivity.this, versionSummary);
                    } else if (versionUpdate.equals("YES") && versionType.equals("forbiden")) {
                        UpdateDialog.showForcedUpdateDialog(MainActivity.this, versionSummary);
                    }
                }
            }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ErrorToaster.showError(volleyError);
                    }

                }, map);
        // Caching is off, so every check reaches the server instead of reusing an earlier reply.
        req.setShouldCache(false);
        RequestManager.getInstance(this).getRequestQueue().add(req);
    }

    private long lastBackPressTime = 0;

    /**
     * Back is always consumed; other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isExit=false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When 2000 ms have passed since the last prompt, the pager first tries to step back,
            // and only when it cannot is the exit toast shown and the timer restarted. For
            // example, presses at 0 and 1500 ms with nothing to go back to exit, while a second
            // press at 2500 ms only shows the toast again.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                isExit=contentPager.goBack();
                if (!isExit) {
                    showToastRes(R.string.please_again);
                    lastBackPressTime = System.currentTimeMillis();
                }
            } else {
                // 两秒内再次按返回键，退出应用
                NotificationManager nm = (NotificationManager) getSystemService(
                        Context.NOTIFICATION_SERVICE);
                nm.cancel(1);
                stopService(new Intent(this, HeartBeatService.class));
                // Exiting stops the heartbeat service and cancels notification 1 before clearing
                // the application's data.
                BaseApplication.clearAllData();
            }

        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to MainPermissions, which decides from the request code and grant results
        // which callback in this class runs.
        MainPermissions.handlePermissionResult(MainActivity.this, requestCode, grantResults);
    }

    /**
     * Opens the scanner with request code 1.
     */
    public void openCaptureActivity() {
        Intent i = new Intent();
        i.setClass(this, CaptureActivity.class);
        this.startActivityForResult(i, 1);
    }

    /**
     * Shows the camera rationale; the dialog's buttons continue or cancel the permission request.
     */
    public void requestCameraPermission(final PermissionRequest request) {
        showPermissionDialog(R.string.permission_camer_rationale, request);
    }

    public void onCameraGranted() {
    }

    public void showCameraDenied() {
        showToast(getResources().getString(R.string.premise_camera));
    }

    public void onCameraRationaleDone() {

    }

    public void requestLocationPermission(final PermissionRequest request) {
        showPermissionDialog(R.string.permission_gps_rationale, request);
    }

    public void onLocationGranted() {

    }

    public void onLocationDenied() {

    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so the request is always settled by
     * proceed or cancel.
     */
    private void showPermissionDialog(int messageResId, final PermissionRequest request) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.proceed();
            }
        })
                .setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.cancel();
            }
        })
                .setCancelable(false)
                .setMessage(messageResId);
        builder.show();
    }
}
