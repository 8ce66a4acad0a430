/*
 * Reports SMS outcomes for FindGestureActivity, which registers one instance for each action
 * string. Send results pass through an empty switch and show nothing. For delivery results, codes
 * -1 and 1 each show a toast with a different message on the host activity, and other codes show
 * nothing. An intent with neither action makes the receiver unregister itself.
 */
package com.telbevo.app.android.activity.gestrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class SmsStatusReceiver extends BroadcastReceiver
{
  final FindGestureActivity host;

  public SmsStatusReceiver(FindGestureActivity activity)
  {
    host = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    if (intent.getAction().equals(FindGestureActivity.smsSendAction)) {
      try
      {
        switch (getResultCode())
        {
        }
        return;
      }
      catch (Exception e)
      {
    	  e.getStackTrace();
    	  return;
      }
    }
    if (intent.getAction().equals(FindGestureActivity.smsDeliveredAction))
    {
      try
      {
        switch (getResultCode())
        {
        case -1: 
          Toast.makeText(host.activity, 2131165681, 1).show();
          return;
        case 1: 
          Toast.makeText(host.activity, 2131165680, 1).show();
          return;
        }
        return;
      }
      catch (Exception e)
      {
    	  e.getStackTrace();
    	  return;
      }
    }
    context.unregisterReceiver(this);
  }
}
