package com.telbevo.app.android.activity.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * Receives android.provider.Telephony.SMS_RECEIVED, registered by the screens that wait for a
 * code, and hands the text of each incoming message to their listener.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

    public interface SmsCodeListener {
        void onSmsReceived(String smsContent);
    }

    private SmsCodeListener smsCodeListener;

    public void setSmsCodeListener(SmsCodeListener smsCodeListener) {
        this.smsCodeListener = smsCodeListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // With no listener set, or an intent without extras, the message is ignored.
        if (smsCodeListener == null || extras == null) {
            return;
        }
        // "pdus" holds one byte[] for each part of the message.
        Object[] pdus = (Object[]) extras.get("pdus");
        if (pdus == null) {
            return;
        }
        // A long message arrives in several parts; they are joined in order.
        StringBuilder body = new StringBuilder();
        for (Object pdu : pdus) {
            body.append(SmsMessage.createFromPdu((byte[]) pdu).getMessageBody());
        }
        // The listener gets the whole text; finding the code in it is left to the listener.
        smsCodeListener.onSmsReceived(body.toString());
    }
}
