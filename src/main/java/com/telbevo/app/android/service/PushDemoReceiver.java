/*
 * Handles broadcasts from the push SDK's PushManager. A payload broadcast is parsed into a
 * PushReceiverBean and routed by its type, and a client-ID broadcast sends that ID to the server
 * through uploadPushId. For type 1 payloads, a foreground app calls fetchPushMessages, which posts
 * an encrypted request and, for a new message id, opens BoundActivity or badges the main tab. A
 * background app instead posts notification 1, whose tap target depends on trusted Wi-Fi and the
 * user's enabled verification method. Type 3 payloads set a re-login flag and may open
 * MainActivity at once. The context field is set in onReceive and read later by the uploadPushId
 * callback, so onReceive must run first.
 */
package com.telbevo.app.android.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.igexin.sdk.PushManager;
import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.MainActivity;
import com.telbevo.app.android.activity.auth.BoundActivity;
import com.telbevo.app.android.activity.face.FaceDetectionVertifyActivity;
import com.telbevo.app.android.activity.finger.FingerprintActivity;
import com.telbevo.app.android.activity.gesture.UnlockActivity;
import com.telbevo.app.android.activity.voice.VoiceIdentifyActivity;
import com.telbevo.app.android.base.ActivityStack;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.PushBean;
import com.telbevo.app.android.bean.PushReceiverBean;
import com.telbevo.app.android.bean.RegistUserBean;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.database.FaceDao;
import com.telbevo.app.android.database.VoiceBiz;
import com.telbevo.app.android.errors.ErrorToaster;
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.utils.DeviceUtil;
import com.telbevo.app.android.utils.NetPolicyUtil;
import com.telbevo.app.android.utils.NetWorkUtil;
import com.telbevo.app.android.utils.Logger;
import com.telbevo.app.android.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps per-broadcast state in instance fields: each onReceive call overwrites context, the two
 * database helpers and receiverBean before using them.
 */
public class PushDemoReceiver extends BroadcastReceiver {
    /**
     * Created only in the background branch of a type 1 message, just before a notification is
     * posted.
     */
    private NotificationManager notificationManager;
    /**
     * Set at the top of onReceive and read by the uploadPushId success callback, which runs after
     * onReceive has returned.
     */
    private Context context;
    /**
     * Action of the broadcast sent once the server accepts a new client id; receivers must filter
     * on this exact string.
     */
    private final String pushIdAction = "pushid_action";
    /**
     * Last pull response parsed by handlePushResponse; the whole object is also handed to
     * BoundActivity in its extras.
     */
    private PushBean pushBean;

    private VoiceBiz voiceDatabase;
    private FaceDao faceDatabase;
    private PushReceiverBean receiverBean;
    private NotificationCompat.Builder notificationBuilder;
    public static StringBuilder logBuilder = new StringBuilder();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Saved before any branch, because the network callbacks below need a context after this
        // method returns.
        this.context = context;

        // The integer under "action" in these extras selects the branch below.
        Bundle bundle = intent.getExtras();

        // Action 10001 carries a payload message and action 10002 carries the client id; any other
        // action code is ignored.
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传（payload）数据
                byte[] payload = bundle.getByteArray("payload");

                // The task and message ids are echoed back unchanged in the feedback call below.
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                // 发送回执
                PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);

                // Feedback is sent even when the payload is null; only a non-null payload is
                // decoded and handled.
                if (payload != null) {
                    // Bytes are turned into text with the platform default charset before JSON
                    // parsing.
                    String data = new String(payload);

                    Logger.errorTagged("GetuiSdkDemo", "receiver payload : " + data);
                    // New helper objects are created for every message; only the background type 1
                    // path consults them.
                    faceDatabase = new FaceDao();
                    voiceDatabase = new VoiceBiz();
                    // Title and body text are shared by every notification branch below, so all
                    // notifications look the same and differ only in their tap target.
                    String title = context.getResources().getString(R.string.inform);
                    String content = context.getResources().getString(R.string.login_ask);
                    receiverBean = JsonParser.fromJson(data, PushReceiverBean.class);

                    // The type arrives as a string; 1 is an authentication request, 2 is only
                    // logged, 3 is an account change split by pt, and any other value is only
                    // logged.
                    int type = Integer.parseInt(receiverBean.type);

                    switch (type) {
                        case 1://推送认证
                            // Foreground means the app is running and not in the background; a
                            // stopped app or a background app both take the notification path.
                            if (NetPolicyUtil.isAppRunning(context) && !NetPolicyUtil.isBackground(context)) {
                                // 应用在前台
                                Logger.errorTagged("PushReceiver", "在前台1111");
                                // The pending-notification flag is stored before pulling, so it is
                                // set even if the pull fails.
                                AppPreferences.getInstance().setNotification("HaveNotification");
                                // The payload itself is not shown; the full message list is pulled
                                // from the server instead.
                                fetchPushMessages(context);
                            } else {
                                // 应用在后台
                                Logger.errorTagged("PushReceiver", "在后台1111");

                                // A running face verification screen is closed before the
                                // notification is posted.
                                if (FaceDetectionVertifyActivity.running) {
                                    Activity activity = ActivityStack.getInstance(context).findActivity(FaceDetectionVertifyActivity.class.getName());
                                    ActivityStack.getInstance(context).finishActivity(activity);
                                }
                                AppPreferences.getInstance().setNotification("HaveNotification");
                                // Defaults to "bound"; the trusted Wi-Fi branch overwrites it with
                                // "boundlogin".
                                AppPreferences.getInstance().setQrCodeId("bound");
                                notificationManager = (NotificationManager) context
                                        .getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationBuilder = new NotificationCompat.Builder(
                                        context);
                                // The order of checks picks the tap target: trusted Wi-Fi opens
                                // MainActivity, else SecretB "2" opens fingerprint, else face
                                // status 2 for the stored username opens face verification, else
                                // voice state 2 opens voice identification, else the gesture
                                // UnlockActivity.
                                if (NetWorkUtil.queryWifiRecord(context)) {
                                    Logger.errorTagged("PushReceiver", "信任wifi");
                                    AppPreferences.getInstance().setQrCodeId("boundlogin");
                                    Intent intent1 = new Intent(context, MainActivity.class);
                                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    PendingIntent pendingContent = PendingIntent.getActivity(context, 0, intent1, 0);


                                    // The same builder chain is repeated in every branch; only the
                                    // content intent differs between them.
                                    notificationBuilder
                                            .setContentTitle(title)
                                            .setContentText(content)
                                            .setContentIntent(pendingContent)
                                            .setTicker(content)
                                            .setWhen(System.currentTimeMillis())
                                            .setPriority(0).setOngoing(false).setDefaults(3).setSmallIcon(R.mipmap.logo);
                                    Notification notify = notificationBuilder.build();
                                    notify.flags = 2;
                                    // Every branch posts with id 1, so a newer request replaces
                                    // the earlier notification instead of stacking a second one.
                                    notificationManager.notify(1, notify);
                                } else {
                                    // The stored SecretB value "2" selects fingerprint
                                    // verification ahead of face, voice and gesture.
                                    if (AppPreferences.getInstance().getSecretB().equals("2")) {
                                        Logger.errorTagged("PushReceiver", "指纹");
                                        Intent intent1 = new Intent(context, FingerprintActivity.class);
                                        intent1.putExtra("from", 1);
                                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        PendingIntent pendingContent = PendingIntent.getActivity(context, 0, intent1, 0);


                                        notificationBuilder
                                                .setContentTitle(title)
                                                .setContentText(content)
                                                .setContentIntent(pendingContent)
                                                .setTicker(content)
                                                .setWhen(System.currentTimeMillis())
                                                .setPriority(0).setOngoing(false).setDefaults(3).setSmallIcon(R.mipmap.logo);
                                        Notification notify = notificationBuilder.build();
                                        notify.flags = 2;
                                        notificationManager.notify(1, notify);

                                    } else {
                                        // Face status is looked up for the username from getData5;
                                        // only the value 2 selects face verification.
                                        if (faceDatabase.getSettingStatus(AppPreferences.getInstance().getData5()) == 2) {
                                            Logger.errorTagged("PushReceiver", "人脸");
                                            Intent intent1;
                                            // When the gesture lock screen is already showing, a
                                            // tap opens it rather than the face screen.
                                            if (UnlockActivity.isLockShowing) {
                                                intent1 = new Intent(context, UnlockActivity.class);
                                            } else {
                                                intent1 = new Intent(context, FaceDetectionVertifyActivity.class);
                                                // These two extras are set only for the face screen,
                                                // not when UnlockActivity is the target.
                                                intent1.putExtra("from", "welcome");
                                                intent1.putExtra("facenum", 1);
                                            }
                                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            PendingIntent pendingContent = PendingIntent.getActivity(context, 0, intent1, 0);


                                            notificationBuilder
                                                    .setContentTitle(title)
                                                    .setContentText(content)
                                                    .setContentIntent(pendingContent)
                                                    .setTicker(content)
                                                    .setWhen(System.currentTimeMillis())
                                                    .setPriority(0).setOngoing(false).setDefaults(3).setSmallIcon(R.mipmap.logo);
                                            Notification notify = notificationBuilder.build();
                                            notify.flags = 2;
                                            notificationManager.notify(1, notify);

                                        } else {
                                            // Voice is checked only when neither fingerprint nor
                                            // face applies; state 2 selects it.
                                            if (voiceDatabase.getVoiceState(AppPreferences.getInstance().getData5()) == 2) {
                                                Logger.errorTagged("PushReceiver", "声音");
                                                Intent intent1;
                                                if (UnlockActivity.isLockShowing) {
                                                    intent1 = new Intent(context, UnlockActivity.class);
                                                } else {
                                                    intent1 = new Intent(context, VoiceIdentifyActivity.class);
                                                }
                                                // The "from" extra is added to whichever activity
                                                // was chosen, including UnlockActivity.
                                                intent1.putExtra("from", 1);
                                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                PendingIntent pendingContent = PendingIntent.getActivity(context, 0, intent1, 0);


                                                notificationBuilder
                                                        .setContentTitle(title)
                                                        .setContentText(content)
                                                        .setContentIntent(pendingContent)
                                                        .setTicker(content)
                                                        .setWhen(System.currentTimeMillis())
                                                        .setPriority(0).setOngoing(false).setDefaults(3).setSmallIcon(R.mipmap.logo);
                                                Notification notify = notificationBuilder.build();
                                                notify.flags = 2;
                                                notificationManager.notify(1, notify);

                                            } else {
                                                // Fallback when none of the other methods is
                                                // enabled: the gesture unlock screen.
                                                Logger.errorTagged("PushReceiver", "手势");


                                                Intent intent1 = new Intent(context, UnlockActivity.class);
                                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                // Only this branch adds the "cishu" extra.
                                                intent1.putExtra("cishu", 1);
                                                PendingIntent pendingContent = PendingIntent.getActivity(context, 0, intent1, 0);

                                                notificationBuilder
                                                        .setContentTitle(title)
                                                        .setContentText(content)
                                                        .setContentIntent(pendingContent)
                                                        .setTicker(content)
                                                        .setWhen(System.currentTimeMillis())
                                                        .setPriority(0).setOngoing(false).setDefaults(3).setSmallIcon(R.mipmap.logo);
                                                Notification notify = notificationBuilder.build();
                                                notify.flags = 2;
                                                notificationManager.notify(1, notify);

                                            }
                                        }
                                    }

                                }
                            }

                            break;
                        case 2:

                            // Type 2 messages are only logged; nothing is stored or shown.
                            Logger.errorTagged("接受到消息1111", "接受到消息");

                            break;
                        case 3:
                            // The pt field picks the change kind; cases 1, 2 and 3 run identical
                            // code, and any other value does nothing.
                            switch (Integer.parseInt(receiverBean.pt)) {

                                case 1://电话
                                    // In the foreground with no lock screen, MainActivity starts
                                    // at once with only the re-login flag set; in the background,
                                    // under the lock screen or when not running, both flags are
                                    // stored for a later launch.
                                    if (NetPolicyUtil.isAppRunning(context)) {
                                        if (NetPolicyUtil.isBackground(context) || UnlockActivity.isLockShowing) {
                                            AppPreferences.getInstance().setNotification("HaveNotification");
                                            AppPreferences.getInstance().setLoginAgain("login_again");

                                        } else {
                                            Logger.errorTagged("电话修改", "电话修改");
                                            AppPreferences.getInstance().setLoginAgain("login_again");
                                            Intent intent1 = new Intent(context, MainActivity.class);
                                            // NEW_TASK is needed because a receiver's context is
                                            // not an Activity.
                                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent1);

                                        }
                                    } else {
                                        AppPreferences.getInstance().setNotification("HaveNotification");
                                        AppPreferences.getInstance().setLoginAgain("login_again");

                                    }
                                    break;
                                case 2://手势修改
                                    if (NetPolicyUtil.isAppRunning(context)) {
                                        // Same rule as the phone case: background or lock screen
                                        // only records flags.
                                        if (NetPolicyUtil.isBackground(context) || UnlockActivity.isLockShowing) {
                                            AppPreferences.getInstance().setNotification("HaveNotification");
                                            AppPreferences.getInstance().setLoginAgain("login_again");

                                        } else {
                                            Logger.errorTagged("手势修改", "手势修改");
                                            AppPreferences.getInstance().setLoginAgain("login_again");
                                            Intent intent1 = new Intent(context, MainActivity.class);
                                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent1);
                                        }
                                    } else {

                                        AppPreferences.getInstance().setNotification("HaveNotification");
                                        AppPreferences.getInstance().setLoginAgain("login_again");

                                    }
                                    break;
                                case 3:
                                    if (NetPolicyUtil.isAppRunning(context)) {
                                        // Same handling as cases 1 and 2.
                                        if (NetPolicyUtil.isBackground(context) || UnlockActivity.isLockShowing) {
                                            AppPreferences.getInstance().setNotification("HaveNotification");
                                            AppPreferences.getInstance().setLoginAgain("login_again");


                                        } else {
                                            Logger.errorTagged("手势修改", "手势修改");
                                            AppPreferences.getInstance().setLoginAgain("login_again");
                                            Intent intent1 = new Intent(context, MainActivity.class);
                                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent1);
                                        }
                                    } else {

                                        AppPreferences.getInstance().setNotification("HaveNotification");
                                        AppPreferences.getInstance().setLoginAgain("login_again");

                                    }
                                    break;
                                default:

                                    break;
                            }

                            break;
                        default:

                            // Unknown types are logged and otherwise ignored.
                            Logger.errorTagged("接受到消息1111", "接受到消息");
                            break;
                    }
                }
                break;
            case 10002:
                // 获取ClientID(CID),第三方应用需保存CID到自己的应用服务器
                String cid = bundle.getString("clientid");
                Logger.errorTagged("GetuiSdkDemo", "Got ClientID:" + cid);
                uploadPushId(cid);
                break;
            default:
                break;
        }

    }

    /**
     * 拉取推送消息
     */
    private void fetchPushMessages(final Context context) {
        // Sends token (getData4), username (getData5), the app constant under the key "sceret",
        // and a language code.
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("token", AppPreferences.getInstance().getData4());
        requestParams.put("username", AppPreferences.getInstance().getData5());
        requestParams.put("sceret", AppConstants.secretKey);
        String language;
        // A Chinese locale sends "cn"; every other locale sends "en".
        if (DeviceUtil.isChineseLocale(context)) {
            language = "cn";
        } else {
            language = "en";
        }
        requestParams.put("language", language);

        // The endpoint comes from the application's URL configuration.
        String urlString = BaseApplication.getUrls().getPushs();
        EncryptedSignedRequest anotherRequest = new EncryptedSignedRequest(
                urlString,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response, String mydecodekey) {
                        handlePushResponse(response, mydecodekey);
                    }

                    // Acts only on a new first message: its id is compared with the stored push
                    // id, and an empty stored id or a different id counts as new. A repeat pull
                    // that returns the same first message therefore does nothing.
                    public void handlePushResponse(JSONObject response, String mydecodekey) {

                        String push_id = AppPreferences.getInstance().getPushId();
                        pushBean = JsonParser.fromJson(response.toString(), PushBean.class);
                        if (pushBean != null) {
                            String id;
                            // A missing or empty message list makes get(0) throw; the exception is
                            // swallowed and the response ignored.
                            try {
                                id = pushBean.getMsgs().get(0).getId();
                            } catch (Exception e) {
                                return;
                            }
                            if (id == null) {
                                return;
                            }
                            String push_ids = pushBean.getMsgs().get(0).getId();
                            if (!StringUtils.isNotEmpty(push_id) || !push_id.equals(push_ids)) {
                                // The new id is saved before the flag check, so even a non-zero
                                // flag marks this message as seen.
                                AppPreferences.getInstance().setPushId(pushBean.getMsgs().get(0).getId());
                                // Only a response flag of 0 goes on to badge or open a screen.
                                if (pushBean.getFlag() == 0) {
                                    // If a verification screen is active, it is not interrupted:
                                    // the message is marked unhandled and the tab shows the
                                    // message count, e.g. three messages give the badge "3".
                                    if (UnlockActivity.isLockShowing || FaceDetectionVertifyActivity.running || VoiceIdentifyActivity.isActive || FingerprintActivity.isForeground) {
                                        Logger.errorTagged("morgan", "morgan---->pushDemo");
                                        AppPreferences.getInstance().setHasNodeal(true);
                                        MainActivity.centerTab.setBadger(pushBean.getMsgs().size() + "");

                                    } else {
                                        // The badge is cleared because the message is about to be
                                        // shown directly.
                                        MainActivity.centerTab.setBadger("");
                                        Intent intent = new Intent(context, BoundActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        AppPreferences.getInstance().setPushId(pushBean.getMsgs().get(0).getId());
                                        Bundle bundle = new Bundle();
                                        bundle.putString("from", "push");
                                        // BoundActivity receives the whole response, not only the
                                        // first message.
                                        bundle.putSerializable("pushbean", pushBean);
                                        // The first message's authtype picks the texts: 1
                                        // authorised login, 2 gesture, 3 face, 4 voice; other
                                        // values leave event, title and button text unset.
                                        switch (Integer.parseInt(pushBean.getMsgs().get(0).getAuthtype())) {
                                            case 1://授权登录
                                                bundle.putString("event", context.getString(R.string.authoriza));
                                                bundle.putString("title", context.getString(R.string.one_comfrim));
                                                bundle.putString("button_text", context.getString(R.string.event_login));
                                                break;
                                            case 2:
                                                bundle.putString("event", context.getString(R.string.gesture_check));
                                                bundle.putString("title", context.getString(R.string.gesture_check));
                                                bundle.putString("button_text", context.getString(R.string.go_verification));
                                                break;
                                            case 3:
                                                bundle.putString("event", context.getString(R.string.set_face_verify));
                                                bundle.putString("title", context.getString(R.string.set_face_verify));
                                                bundle.putString("button_text", context.getString(R.string.go_verification));
                                                break;
                                            case 4:
                                                bundle.putString("event", context.getString(R.string.set_voice_verify));
                                                bundle.putString("title", context.getString(R.string.set_voice_verify));
                                                bundle.putString("button_text", context.getString(R.string.go_verification));
                                                break;
                                            default:

                                                break;
                                        }
                                        intent.putExtras(bundle);
                                        context.startActivity(intent);

                                    }

                                }

                            }

                        }
                    }
                },
                new Response.ErrorListener() {

                    // Errors are dropped silently; the stored push id is unchanged, so a later
                    // pull treats the same message as new again.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }, requestParams);
        anotherRequest.encryptParams(true, true);
        // Queued on the shared request queue; the listeners above run after this method returns.
        RequestManager.getInstance(
                context).getRequestQueue()
                .add(anotherRequest);

    }


    /**
     * 上传pushid
     */
    private void uploadPushId(final String push_id) {

        // Same credentials as the pull request, plus the new client id under "pushid".
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("username", AppPreferences.getInstance().getData5());
        requestParams.put("sceret", AppConstants.secretKey);
        requestParams.put("token", AppPreferences.getInstance().getData4());
        requestParams.put("pushid", push_id);


        String urlString = BaseApplication.getUrls().getSet_PushID();
        EncryptedSignedRequest anotherRequest = new EncryptedSignedRequest(
                urlString,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response, String mydecodekey) {
                        handlePushIdResponse(response, mydecodekey);

                    }

                    // Only a server flag "0" stores the id as the message key and announces it
                    // with pushIdAction; any other flag leaves the stored state unchanged.
                    public void handlePushIdResponse(JSONObject response, String mydecodekey) {
                        RegistUserBean userperson = null;

                        userperson = JsonParser.fromJson(response.toString(), RegistUserBean.class);
                        if (userperson.flag.equals("0")) {
                            Logger.errorTagged("发送pushid", "pushid:" + response.toString());
                            Logger.errorTagged("发送pushid", "pushid:" + push_id);
                            // The client id is stored only after the server has accepted it.
                            AppPreferences.getInstance().setMessageKey(push_id);

                            Intent mIntent = new Intent(pushIdAction);
                            // Sent through the context saved by the most recent onReceive call.
                            context.sendBroadcast(mIntent);
                        }


                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Unlike the pull request, an upload failure is shown to the user.
                        ErrorToaster.showError(error);

                    }
                }, requestParams);
        anotherRequest.encryptParams(true, true);
        RequestManager.getInstance(
                context).getRequestQueue()
                .add(anotherRequest);
    }

}
