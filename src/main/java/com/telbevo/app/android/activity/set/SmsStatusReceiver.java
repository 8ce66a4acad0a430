/*
 * Reports SMS send and delivery results for Alter_TelActivity as toasts. Alter_TelActivity creates
 * one receiver per action in onResume and unregisters each in onPause.
 */
package com.telbevo.app.android.activity.set;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.telbevo.app.android.R;

/**
 * 发送短信
 */
public class SmsStatusReceiver extends BroadcastReceiver{
final Alter_TelActivity activity;
public  SmsStatusReceiver(Alter_TelActivity activity) {
this.activity = activity;
}
@Override
public void onReceive(Context context, Intent intent) {
// getResultCode carries the outcome set by the broadcast sender. RESULT_OK shows the sent toast,
// code 1 shows the failure toast, and any other code shows nothing.
if(intent.getAction().equals(Alter_TelActivity.sendSmsAction)){
try{
switch(getResultCode()){
case Activity.RESULT_OK:
// Toasts use the activity's own activity field, which is set in initData.
Toast.makeText(activity.activity, R.string.send, Toast.LENGTH_LONG).show();
break;
case 1:
Toast.makeText(activity.activity, R.string.send_fail, Toast.LENGTH_LONG).show();
break;
}
}catch(Exception e){
e.getStackTrace();
}
}else if(intent.getAction().equals(Alter_TelActivity.deliveredSmsAction)){
try{
switch(getResultCode()){
case Activity.RESULT_OK:
Toast.makeText(activity.activity, R.string.send, Toast.LENGTH_LONG).show();
break;
case 1:
Toast.makeText(activity.activity, R.string.send_fail, Toast.LENGTH_LONG).show();
break;
}
}catch(Exception e){
e.getStackTrace();
}
}else{
// Any other action makes the receiver unregister itself from the context the broadcast arrived on.
context.unregisterReceiver(this);
}
}
}
