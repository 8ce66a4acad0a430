/*
 * Runs a repeating background heartbeat. Each start command triggers a send, and a delayed Handler
 * message re-enters the scheduler so the cycle repeats while serviceState allows it. A send
 * happens only when the network is available and the stored heartbeat preference reads
 * "start_Heartbeat". The stored token and username go to the status URL as an encrypted, signed
 * request on the shared Volley queue. On certain operation or error codes, the reply is routed to
 * handleSessionInvalid.
 */
package com.telbevo.app.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.GestureBean;
import com.telbevo.app.android.common.AppConstants;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.common.JsonParser;
import com.telbevo.app.android.http.EncryptedSignedRequest;
import com.telbevo.app.android.http.RequestManager;
import com.telbevo.app.android.utils.NetPolicyUtil;
import com.telbevo.app.android.utils.Logger;
import com.telbevo.app.android.utils.NetWorkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HeartBeatService extends Service {
    /**
     * Set to 2 by a start command and to 1 by onDestroy; scheduleHeartbeat acts only when it is
     * above 1.
     */
    public int serviceState = 0;
    private String logTag = HeartBeatService.class.getSimpleName();
    private Map<String, String> requestParams;
    /**
     * Set to 1 just before each send, so the "status" parameter is always "1".
     */
    private static int status;

    private final IBinder binder = new HeartBeatBinder();

    public class HeartBeatBinder extends Binder {
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }


    @Override
    public void onDestroy() {
        // Dropping to 1 makes the next delayed scheduleHeartbeat call do nothing, which ends the
        // loop.
        serviceState = 1;
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        serviceState = 2;
        scheduleHeartbeat();
        // START_STICKY has the system restart the service after it is killed, which calls
        // onStartCommand again and restarts the cycle. The intent is never read.
        return START_STICKY;
    }


    private void requestHeartbeat() {
        requestParams = new HashMap<>();
        requestParams.put("token", AppPreferences.getInstance().getData4());
        requestParams.put("username", AppPreferences.getInstance().getData5());
        requestParams.put("status", status + "");
        requestParams.put("sceret", AppConstants.secretKey);


        String urlString = BaseApplication.getUrls().getStatus_URL();
        EncryptedSignedRequest anotherRequest = new EncryptedSignedRequest(
                urlString,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response, String mydecodekey) {
                        handleHeartbeatResponse(response, mydecodekey);
                    }

                    public void handleHeartbeatResponse(JSONObject response, String mydecodekey) {

                        GestureBean tempBean = JsonParser.fromJson(response.toString(), GestureBean.class);
                       if(tempBean.flag.equals("0")){
                           Logger.errorTagged(logTag,"发送心跳成功");
                           // Operations "1", "2" and "3" on a successful reply are handled the
                           // same way as error code 300025 below.
                           if("1".equals(tempBean.operation) || "2".equals(tempBean.operation) || "3".equals(tempBean.operation))
                           {
                               handleSessionInvalid();
                           }


                       }else{
                           if(tempBean.error_code.equals("300025")){

                               handleSessionInvalid();
                           }
                       }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.e("tag", "------------onErrorResponse---------------");


                    }
                },requestParams);
        // Both flags are set before the request is added to the queue, since Volley may dispatch
        // it once added.
        anotherRequest.encryptParams(true, true);
        RequestManager.getInstance(
                getApplicationContext()).getRequestQueue()
                .add(anotherRequest);
    }


    private void handleSessionInvalid() {
        if (NetPolicyUtil.isAppRunning(getApplicationContext())) {
            if (!NetPolicyUtil.isBackground(getApplicationContext())) {

            }
        }

    }

    /**
     * Created without an explicit Looper, so it is bound to the thread that constructs the
     * service, and message 1 runs scheduleHeartbeat there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    scheduleHeartbeat();
                    break;
            }
        }

    };

    /**
     * serviceState 大于1时发送心跳（需已开启心跳且网络可用），并在30分钟后再次检查
     */
    private void scheduleHeartbeat() {
        try {
            if (serviceState > 1) {
                // Reset to 1, then incremented back to 2 after the send (2 → 1 → 2), so the next
                // delayed call passes the check unless onDestroy sets it to 1 first.
                serviceState = 1;
                String heartbeat = AppPreferences.getInstance().getHeartbeat();
                if (NetWorkUtil.isNetworkAvailable(this) && heartbeat.equals("start_Heartbeat")) {
                    status = 1;
                    requestHeartbeat();
                }
                serviceState++;

                handler.sendEmptyMessageDelayed(1, 1800000L);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
