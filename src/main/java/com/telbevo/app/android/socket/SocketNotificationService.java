/*
 * Keeps one long-lived TCP connection to a push server and turns verified server messages into
 * broadcasts or login-verification notifications. SocketConnectThread calls connect(), which opens
 * the socket, starts a SocketReadThread on it, sends a JSON registration packet and schedules
 * heartbeatTask; failures and server-side closes start a fresh SocketConnectThread. The read
 * thread checks each message's hash against sessionTimestamp and messageCount, which connect()
 * resets on registration. It then broadcasts the message while the app is in the foreground, or
 * finishes the face-verification screen and posts a notification. Bound clients drive the
 * connection through the ISocketCallback binder.
 */
package com.telbevo.app.android.socket;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;

import com.telbevo.app.android.ISocketCallback;
import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.MainActivity;
import com.telbevo.app.android.activity.face.FaceDetectionVertifyActivity;
import com.telbevo.app.android.activity.finger.FingerprintActivity;
import com.telbevo.app.android.activity.gesture.UnlockActivity;
import com.telbevo.app.android.activity.voice.VoiceIdentifyActivity;
import com.telbevo.app.android.base.ActivityStack;
import com.telbevo.app.android.bean.SocketBean;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.database.FaceDao;
import com.telbevo.app.android.database.VoiceBiz;
import com.telbevo.app.android.utils.DateFormatter;
import com.telbevo.app.android.utils.Logger;
import com.telbevo.app.android.utils.Md5Util;
import com.telbevo.app.android.utils.NetPolicyUtil;
import com.telbevo.app.android.utils.NetWorkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.Arrays;

/**
 * This class is to manage the notification service.
 */
public class SocketNotificationService extends Service {
    /**
     * Start time of the current session, set on each registration in connect() and mixed into both
     * the registration hash and the hash expected for every incoming message.
     */
    public static long sessionTimestamp = System.currentTimeMillis();
    /**
     * Count of messages read in this session. The read thread increments it before computing the
     * expected hash, so the first message after registration is checked with count 1. It is reset
     * to 0 on registration and to 1 after a hash mismatch.
     */
    public static int messageCount = 0;

    /**
     * Time of the last successful send; heartbeatTask sends only when four minutes have passed
     * since it. Reads do not update it.
     */
    private long lastActivityTime = 0;
    private boolean reconnectRequested = false;
    /**
     * Created while the service is constructed, which happens on the main thread, so tasks it
     * runs, including heartbeatTask, run there too.
     */
    private Handler handler = new Handler();
    /**
     * Set true at the end of connect() and false by the failure paths; connect() and
     * startConnection() skip opening a socket while it is true.
     */
    private boolean connected = false;
    /**
     * Weak reference to the current socket; sendMessage and closeSocket do nothing when it is null
     * or has been cleared.
     */
    private WeakReference<Socket> socketRef;
    private SocketConnectThread connectThread;
    private SocketReadThread readThread;
    /**
     * Set by disconnect(); the read thread checks it so that a manual disconnect does not lead to
     * a reconnect.
     */
    private boolean stopped;
    protected ISocketCallback.Stub binder = new ISocketCallback.Stub() {

        @Override
        public boolean send(String msg) throws RemoteException {
            return sendMessage(msg);
        }

        @Override
        public void disconnect() throws RemoteException {// 断开长连接
            // stopped is set first so the read thread, which fails once its socket closes, sees it
            // and does not start a reconnect; then pending heartbeats are cancelled, the reader is
            // stopped and the socket closed.
            stopped = true;
            if (handler != null)
                handler.removeCallbacks(heartbeatTask);
            if (readThread != null)
                readThread.stopReading();
            if (socketRef != null)
                closeSocket(socketRef);
        }

        @Override
        public void reconnect() throws RemoteException {// 重新连接
            // Starts a new connect thread unconditionally; connected is cleared first because
            // connect() returns early while it is true.
            connected = false;
            connectThread = null;
            connectThread = new SocketConnectThread();
            connectThread.start();
        }

        @Override
        public void startConnection() throws RemoteException {// 开启连接
            reconnectRequested = true;

            // A connect thread is started only when not already connected, so repeated calls do
            // not open a second socket while one is live.
            if (! connected) {
                connectThread = null;
                connectThread = new SocketConnectThread();
                connectThread.start();
            }
        }

        @Override
        public void stopReconnect() throws RemoteException {//停止长连接不再重新连接
            reconnectRequested = false;
        }
    };

    /**
     * Consecutive failed connect attempts; it selects the delay before the next attempt and
     * returns to 0 once connect() returns normally.
     */
    private int retryCount = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The first connection attempt starts as soon as the service is created, whether by a
        // start or a bind.
        connectThread = new SocketConnectThread();
        connectThread.start();
    }

    @Override

    public int onStartCommand(Intent intent, int flags, int startId) {

        // Skipped when onCreate or an earlier start already left a connect thread, so a start
        // command does not open a second connection.
        if (connectThread == null) {
            connectThread = new SocketConnectThread();
            connectThread.start();
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and reconnects.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            // Errors during teardown are ignored so super.onDestroy still runs.
            binder.disconnect();
            connected = false;
            connectThread = null;
        } catch (Exception ex) {
        }
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            binder.disconnect();
            connected = false;
            connectThread = null;
            Intent localIntent = new Intent();
            localIntent.setClass(this, SocketNotificationService.class);// 销毁时重新启动Service
            this.startService(localIntent);
        } catch (Exception ex) {
        }
        super.onTaskRemoved(rootIntent);

    }

    /**
     * Appends CRLF as the message delimiter and writes with the platform default charset. Returns
     * true only when the bytes were written and flushed; it returns false when there is no socket,
     * the reference was cleared, the socket is closed or its output is shut down, or the write
     * throws. An empty msg therefore sends just CRLF, which the heartbeat relies on.
     */
    public boolean sendMessage(String msg) {
        boolean result = false;

        if (socketRef != null) {

            Socket socket = socketRef.get();

            if (socket != null) {

                try {
                    if ((!socket.isClosed()) && (!socket.isOutputShutdown())) {
                        OutputStream os = socket.getOutputStream();
                        msg += "\r\n";
                        os.write(msg.getBytes());
                        os.flush();
                        lastActivityTime = System.currentTimeMillis();

                        result = true;

                        String sd_time = DateFormatter.formatNow("yyyy-MM-dd HH:mm:ss");
                        Logger.infoTrace("App_SocketService", "发送Message成功的时间为：" + sd_time);
                    }
                } catch (IOException e) {
                    Logger
                            .errorTagged("App_SocketService", "socketError: " + e.getMessage());
                }

            }

        }

        return result;
    }

    /**
     * Each thread makes one attempt: if the network is available it calls connect(); when that
     * throws, it waits according to retryCount and starts a replacement thread, so attempts repeat
     * until connect() returns normally. When the network is unavailable the thread ends without
     * scheduling another attempt.
     */
    private class SocketConnectThread extends Thread {

        @Override
        public void run() {

            try {
                if (NetWorkUtil.isNetworkAvailable(getApplicationContext())) {
                    connect();
                    retryCount = 0;
                }
            } catch (Exception ex) {
                retryCount++;
                Logger.errorTagged("App_SocketService",
                        "连接socket失败，errorMessage：" + ex.getMessage());
                connected = false;
                // 按失败次数递增等待时间后重连
                try {
                    // The delay grows with retryCount: counts 2 to 5 sleep that many seconds and 6
                    // or more sleep 10 seconds; for example the third consecutive failure waits 3
                    // seconds before the next thread starts.
                    if (retryCount == 1) {
                        this.wait(1000);
                    } else if (retryCount == 2) {
                        Thread.sleep((long) 2 * 1000);
                    }
                    if (retryCount == 3) {
                        Thread.sleep((long) 3 * 1000);
                    }
                    if (retryCount == 4) {
                        Thread.sleep((long) 4 * 1000);
                    }
                    if (retryCount == 5) {
                        Thread.sleep((long) 5 * 1000);
                    }
                    if (retryCount >= 6) {
                        Thread.sleep((long) 10 * 1000);
                    }

                } catch (Exception ex1) {
                }
                // The failing thread replaces itself in connectThread with a new attempt and then
                // ends.
                connected = false;
                connectThread = null;
                connectThread = new SocketConnectThread();
                connectThread.start();
            }
            super.run();
        }

    }

    //每4分钟发送心跳包（很重要）
    private Runnable heartbeatTask = new Runnable() {

        @Override
        public void run() {
            // Runs every 240000 ms (4 minutes) and sends only when nothing was sent for at least
            // that long; the write runs on a new thread because socket I/O is not allowed on the
            // main thread, where this Handler runs.
            if (System.currentTimeMillis() - lastActivityTime >= 240000L) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendMessage("");
                    }
                }).start();
            }
            // Reschedules itself, so after connect() first posts it the task keeps running until
            // disconnect removes it.
            if (handler != null)
                handler.postDelayed(this, 240000L);
        }

    };
    /**
     * Returns without opening anything when no message key is stored or a connection is already
     * marked live. Otherwise it opens the socket, starts its reader, sends the registration packet
     * only for a key of 21 to 59 characters, then marks the connection live and schedules the
     * first heartbeat four minutes later. An exception from opening the socket propagates to
     * SocketConnectThread, which retries.
     */
    private void connect() throws Exception {
        Logger.errorTagged("App_SocketService",
                "---------------------------------开始链接socket服务器----------------------------------------");
        String pushid = AppPreferences.getInstance().getMessageKey();

        if (pushid == null || connected) {
            Logger.errorTagged("App_SocketService",
                    "socket正处于连接状态或者pushid为空");
            return;
        }
        // Blocks until the TCP connection is established; a failure throws and leaves connected
        // false.
        Socket socket = new Socket("push.example", 19583);

        socketRef = new WeakReference<Socket>(socket);

        readThread = new SocketReadThread(socket);
        readThread.start();

        if (pushid != null && (pushid.length() > 20 && pushid.length() < 60)) {

            //每次建立长链接后重新赋值 Session起始时间
            sessionTimestamp = System.currentTimeMillis();
            //每次建立长链接后重新赋值 Sessionid发送推送消息总量
            messageCount = 0;

            //连接后发送一次注册包
            String hash = Md5Util.md5(Md5Util.md5(pushid) + sessionTimestamp);

            // The key field carries sessionTimestamp as a string, and hash is md5 of md5(pushid)
            // followed by the timestamp's decimal digits; sendMessage adds the trailing CRLF.
            String str = "{"
                    + "\"version\":1  "
                    + ", \"key\":\"" + sessionTimestamp + "\""
                    + "  "
                    + ", \"push_id\":\"" + pushid + "\" "
                    + " "
                    + ", \"hash\":\"" + hash + "\""
                    + " , \"device_type\":\"Android\" "
                    + " }";

            String message = str;

            sendMessage(message);
        }

        /**
         * 设置长链接为连接状态
         */
        connected = true;
        handler.postDelayed(heartbeatTask, 240000L);

    }
    /**
     * Closes the referenced socket if it is still reachable and open, and only prints errors from
     * close. Closing it makes a read blocked in SocketReadThread throw, which ends that thread's
     * loop.
     */
    private void closeSocket(WeakReference<Socket> mSocket) {
        if (mSocket != null) {
            try {
                Socket sk = mSocket.get();
                if (sk != null && !sk.isClosed()) {
                    sk.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads from one socket until it is closed, its input shuts down, stopReading is called, the
     * stream ends or a read fails. Each read is handled as one whole JSON message, so every server
     * message must arrive in a single read of at most 4096 bytes.
     */
    public class SocketReadThread extends Thread {
        /**
         * Cleared by stopReading and checked only between reads, so a blocked read ends through
         * the socket close instead.
         */
        private boolean running = true;
        /**
         * This thread's own reference to the socket it reads, separate from the service's
         * socketRef, which a later connect() replaces.
         */
        private WeakReference<Socket> socketRef;


        public SocketReadThread(Socket socket) {
            this.socketRef = new WeakReference<Socket>(socket);
        }

        public void stopReading() {
            running = false;
            closeSocket(socketRef);
        }


        @Override
        public void run() {
            super.run();
            Socket socket = socketRef.get();
            if (socket != null) {
                try {
                    InputStream is = socket.getInputStream();
                    byte[] buffer = new byte[4096];
                    while (((!socket.isClosed() && !socket.isInputShutdown()) && running)) {
                        int length = is.read(buffer);
                        if (length == -1) {
                            // The server closed the connection: wait as after repeated failed
                            // connects, so a server that closes every connection is not flooded.
                            if (!stopped) {
                                Thread.sleep((long) 10 * 1000);
                            }
                            if (!stopped) {
                                connected = false;
                                connectThread = null;
                                connectThread = new SocketConnectThread();
                                connectThread.start();
                            }
                            break;
                        } else if (length > 0) {
                            // Incremented before the hash check, so the expected hash uses this
                            // message's position in the session: 1 for the first message after
                            // registration, 2 for the second.
                            messageCount++;
                            String message = new String(Arrays.copyOf(buffer, length))
                                    .trim();


                            /**
                             * 1.获取push_id
                             * 2.使用初始化连接时的时间sessionTimestamp和messageCount
                             * 3.md5(md5(push_id + sessionTimestamp) + messageCount)与服务端的hash比对
                             **/

                            String xg_id = AppPreferences.getInstance()
                                    .getMessageKey();

                            String md5 = Md5Util.md5(
                                    Md5Util.md5(xg_id + sessionTimestamp)
                                            + messageCount);

                            Logger.errorTagged("App_SocketService",
                                    "dev--->Md5:" + md5);

                            SocketBean socketBean = JsonParser.fromJson(message,
                                    SocketBean.class);

                            String hash = socketBean.getHash();

                            Logger.errorTagged("App_SocketService",
                                    "dev--->hash:" + hash);

                            Logger.errorTagged("App_SocketService",
                                    "dev--->socketBean.getType():" + socketBean.getType());

                            // Only a type-1 message whose hash matches, ignoring case, is acted
                            // on; anything else, including a message without a hash, goes to the
                            // mismatch branch.
                            if (hash != null && (md5 != null && hash.equalsIgnoreCase(md5)) && socketBean.getType() == 1) {
                                Logger.infoTrace("App_SocketService",
                                        "收到服务器发送来的消息：" + message);

                                // In the foreground the message goes to the UI as a broadcast;
                                // otherwise the user is alerted through a notification.
                                if (NetPolicyUtil
                                        .isAppRunning(getApplicationContext())
                                        && !NetPolicyUtil
                                        .isBackground(getApplicationContext())) {
                                    broadcastMessage(message);
                                } else {
                                    finishVerificationActivity();
                                }

                            } else {

                                // After a mismatch the count becomes 1, so the next message is
                                // checked with count 2.
                                messageCount = 1;
                                Logger.infoTrace("App_SocketService",
                                        "hash不正确，无推送消息");
                                //如果Hash不正确，是无效推送
                            }
                        } else {
                            Logger.errorTagged("App_SocketService",
                                    "收到服务器消息为空，重新连接长链");
                            // A zero-length read clears connected and starts a new connect thread,
                            // which opens a fresh socket with its own reader.
                            connected = false;
                            connectThread = null;
                            connectThread = new SocketConnectThread();

                            connectThread.start();
                        }
                    }
                } catch (Exception ex) {
                    Logger.errorTagged("App_SocketService",
                            "ReadThreadException:" + ex.getMessage());
                    //手动关闭connection不再重新连接
                    if (!stopped && (ex.getMessage() == null || !ex.getMessage().contains("Connection reset by peer"))) {

                        // Reached unless a manual disconnect happened or the message reports a
                        // reset by the peer; a failure whose exception has no message also
                        // reconnects.
                        connected = false;
                        connectThread = null;
                        connectThread = new SocketConnectThread();

                        connectThread.start();
                    }
                }
            }
        }


    }

    /**
     * The literal message "ok" is a heartbeat reply and is broadcast on the heartbeat action
     * without extras; any other message is broadcast on the message action with the raw JSON in
     * the "message" extra.
     */
    public void broadcastMessage(String message) {
        if (message.equals("ok")) {
            Intent intent = new Intent("com.telbevo.appheart_beat_ACTION");
            sendBroadcast(intent);
        } else {
            Intent intent = new Intent("com.telbevo.app.message_ACTION");
            intent.putExtra("message", message);
            sendBroadcast(intent);
        }
    }

    /**
     * Called from the read thread only when the app is not in the foreground, and always ends by
     * posting the login-request notification.
     */
    public void finishVerificationActivity() {
        /**
         *假如人脸验证界面存在，进入等待验证状态的，就执行关闭界面操作
         */

        if (FaceDetectionVertifyActivity.running) {
            Activity face_detection_vertify = ActivityStack.getInstance(
                    getApplicationContext()).findActivity(
                    FaceDetectionVertifyActivity.class.getName());
            ActivityStack.getInstance(getApplicationContext()).finishActivity(face_detection_vertify);
        }

        showNotification();
    }

    /**
     * 显示Notification消息
     */
    private Notification notification;
    /**
     * Both are set again on each showNotification call; only the fingerprint, face and voice
     * branches use notificationBuilder.
     */
    private NotificationManager notificationManager;
    private android.support.v7.app.NotificationCompat.Builder notificationBuilder;

    /**
     * Records in preferences that a notification is pending and sets the QR code id to "bound",
     * then picks the screen the notification opens. It opens MainActivity when
     * NetWorkUtil.queryWifiRecord returns true; otherwise the fingerprint screen when getSecretB
     * is "2", then face or voice verification when their stored status for getData5 is 2, and the
     * unlock screen as the fallback. Every branch posts with id 1, so a new notification replaces
     * the previous one.
     */
    public void showNotification() {

        FaceDao faceBiz = new FaceDao();
        VoiceBiz voiceBiz = new VoiceBiz();

        AppPreferences.getInstance().setNotification("HaveNotification");
        AppPreferences.getInstance().setQrCodeId("bound");

        notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(
                        getApplicationContext().NOTIFICATION_SERVICE);
        notificationBuilder = new android.support.v7.app.NotificationCompat.Builder(getApplicationContext());
        notification = new Notification(R.mipmap.logo,
                getApplicationContext().getResources().getString(R.string.inform),
                System.currentTimeMillis());


        if (NetWorkUtil.queryWifiRecord(getApplicationContext())) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.DEFAULT");

            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),
                    0, intent, 0);

            NotificationCompat.Builder notifibuider = new NotificationCompat.Builder(getApplicationContext());

            notifibuider.setSmallIcon(R.mipmap.logo);
            notifibuider.setContentIntent(contentIntent);
            notifibuider.setAutoCancel(true);

            notifibuider.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.logo));

            notifibuider.setContentTitle(getResources().getString(R.string.inform));
            notifibuider.setContentText(getResources().getString(R.string.login_ask));//点击后显示的内容
            notifibuider.build().flags |= Notification.FLAG_AUTO_CANCEL;
            notifibuider.build().defaults = Notification.DEFAULT_SOUND;
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            manager.notify(1, notifibuider.build());

        } else {

            if (AppPreferences.getInstance().getSecretB().equals("2")) {//是指纹登陆
                Intent intent = new Intent(getApplicationContext(),
                        FingerprintActivity.class);
                intent.putExtra("from", 1);//登录来源
                intent.addFlags(0x14000000);

                PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),
                        0, intent, 0);

                notificationBuilder
                        .setContentTitle(getResources().getString(R.string.inform))//设置标题
                        .setContentText(getResources().getString(R.string.login_ask))//设置消息内容
                        .setContentIntent(contentIntent)
                        .setTicker(getResources().getString(R.string.login_ask))//相当于标题
                        .setWhen(System.currentTimeMillis()).setPriority(0).setAutoCancel(true).setOngoing(false).setDefaults(3)
                        .setSmallIcon(R.mipmap.logo);//这个可以设置通知的左侧图标

                Notification notification = notificationBuilder.build();
                // Assigning rather than OR-ing replaces the flags the builder set, so the posted
                // notification carries only FLAG_ONGOING_EVENT.
                notification.flags = Notification.FLAG_ONGOING_EVENT;
                notificationManager.notify(1, notification);
            } else {//人脸或者密码或者声纹--密码在锁屏页面弹出
                // Face is checked before voice, so face takes precedence when both report 2.
                if (faceBiz.getSettingStatus(AppPreferences.getInstance().getData5()) == 2) {
                    //返回值2表示人脸登录
                    Intent intent;
                        // While the lock screen is showing, the notification opens UnlockActivity;
                        // otherwise it opens face verification with extras that mark the push
                        // origin.
                        if (UnlockActivity.isLockShowing) {
                            intent = new Intent(getApplicationContext(),
                                    UnlockActivity.class);
                        } else {
                            intent = new Intent(getApplicationContext(),
                                    FaceDetectionVertifyActivity.class);
                            intent.putExtra("from", "wellcome");//欢迎页面
                            intent.putExtra("isPush", true);//代表是从正式登陆的通知栏进行登录验证的
                        }

                    intent.addFlags(0x14000000);

                    PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),
                            0, intent, 0);

                    notificationBuilder
                            .setContentTitle(getResources().getString(R.string.inform))//设置标题
                            .setContentText(getResources().getString(R.string.login_ask))//设置消息内容
                            .setContentIntent(contentIntent)
                            .setTicker(getResources().getString(R.string.login_ask))//相当于标题
                            .setWhen(System.currentTimeMillis()).setPriority(0).setAutoCancel(true).setOngoing(false).setDefaults(3)
                            .setSmallIcon(R.mipmap.logo);//这个可以设置通知的左侧图标

                    Notification notification = notificationBuilder.build();
                    notification.flags = Notification.FLAG_ONGOING_EVENT;
                    notificationManager.notify(1, notification);

                } else if (voiceBiz.getVoiceState(AppPreferences.getInstance().getData5()) == 2) {
                    //假如不是指纹和人脸验证的话，就弹出声纹验证页面
                    //返回值2表示声纹登录

                    Intent intent;
                    if (UnlockActivity.isLockShowing) {//锁屏是否展示

                        intent = new Intent(getApplicationContext(),
                                UnlockActivity.class);
                        intent.putExtra("cishu", 1);//是否从声纹登陆处理判断

                    } else {

                        intent = new Intent(getApplicationContext(),
                                VoiceIdentifyActivity.class);
                        intent.putExtra("from", 1);//登录来源
                    }

                    intent.addFlags(0x14000000);

                    PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),
                            0, intent, 0);

                    notificationBuilder
                            .setContentTitle(getResources().getString(R.string.inform))//设置标题
                            .setContentText(getResources().getString(R.string.login_ask))//设置消息内容
                            .setContentIntent(contentIntent)
                            .setTicker(getResources().getString(R.string.login_ask))//相当于标题
                            .setWhen(System.currentTimeMillis()).setPriority(0).setAutoCancel(true).setOngoing(false).setDefaults(3)
                            .setSmallIcon(R.mipmap.logo);//这个可以设置通知的左侧图标

                    Notification notification = notificationBuilder.build();
                    notification.flags = Notification.FLAG_ONGOING_EVENT;
                    notificationManager.notify(1, notification);

                } else {
                    //假如不是指纹、声纹和人脸验证的话，就弹出锁屏密码页面
                    Intent intent = new Intent(getApplicationContext(),
                            com.telbevo.app.android.activity.gesture.UnlockActivity.class);
                    intent.addFlags(0x10000000);
                    // This fallback uses request code 1 and its own flags, which keeps its
                    // PendingIntent apart from the request-code-0 ones built in the other
                    // branches.
                    PendingIntent pendingIntent = PendingIntent.getActivity
                            (getApplicationContext(),
                                    1, intent, 0x08000000);

                    NotificationCompat.Builder notifibuider = new NotificationCompat.Builder(getApplicationContext());
                    notifibuider.setSmallIcon(R.mipmap.logo);
                    notifibuider.setContentIntent(pendingIntent);
                    notifibuider.setAutoCancel(true);
                    notifibuider.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.logo));
                    notifibuider.setContentTitle(getResources().getString(R.string.inform));
                    notifibuider.setContentText(getResources().getString(R.string.login_ask));//点击后显示的内容
                    notifibuider.build().flags |= Notification.FLAG_AUTO_CANCEL;
                    notifibuider.build().defaults = Notification.DEFAULT_SOUND;
                    notifibuider.setDefaults(3);
                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                    manager.notify(1, notifibuider.build());

                }
            }
        }
    }
}
