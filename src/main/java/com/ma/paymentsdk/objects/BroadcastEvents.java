/*
 * Sends payment events to receivers in the same app through LocalBroadcastManager. Each method
 * builds an Intent with the action "Payment_SDK_Events", puts an event name under PAYMENT_EVENT
 * and a message under ERROR_MSG, then broadcasts it. Receivers must register for that action with
 * the same LocalBroadcastManager to get these events.
 */
package com.ma.paymentsdk.objects;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ma.paymentsdk.utilities.Logcat;

import java.net.URLEncoder;

public class BroadcastEvents {
    private static final String TAG = "PaymentSDK_BroadcastEvents";

    /**
     * Success-style events always carry the message "OK" rather than an empty or absent extra.
     */
    public static void sendLimitedVersion(Context context){
        Logcat.d(TAG, "sender Broadcasting message");
        Intent intent = new Intent("Payment_SDK_Events");
        intent.putExtra("PAYMENT_EVENT", "Limited_version_click");
        intent.putExtra("ERROR_MSG", "OK");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendMT(Context context){
        Logcat.d(TAG, "sender Broadcasting message");
        Intent intent = new Intent("Payment_SDK_Events");
        intent.putExtra("PAYMENT_EVENT", "CPA-MT");
        intent.putExtra("ERROR_MSG", "OK");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendMO(Context context){
        Logcat.d(TAG, "sender Broadcasting message");
        Intent intent = new Intent("Payment_SDK_Events");
        intent.putExtra("PAYMENT_EVENT", "CPA-MO");
        intent.putExtra("ERROR_MSG", "OK");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The error text is URL-encoded with the platform default charset before sending, so receivers
     * must decode it; for example "no network" arrives as "no+network".
     */
    public static void sendMT_ERROR(Context context, String error){
        Logcat.d(TAG, "sender Broadcasting message");
        Intent intent = new Intent("Payment_SDK_Events");
        intent.putExtra("PAYMENT_EVENT", "CPA-MT-ERROR");
        intent.putExtra("ERROR_MSG", URLEncoder.encode(error));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Same as the MT error event, but with the event name CPA-MO-ERROR.
     */
    public static void sendMO_ERROR(Context context, String error){
        Logcat.d(TAG, "sender Broadcasting message");
        Intent intent = new Intent("Payment_SDK_Events");
        intent.putExtra("PAYMENT_EVENT", "CPA-MO-ERROR");
        intent.putExtra("ERROR_MSG", URLEncoder.encode(error));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The caller's string becomes the event name itself, so receivers must recognise whatever
     * values callers pass.
     */
    public static void sendPhoneNumberEvent(Context context, String phoneNumberEvent){
        Logcat.d(TAG, "sender Broadcasting message");
        Intent intent = new Intent("Payment_SDK_Events");
        intent.putExtra("PAYMENT_EVENT", phoneNumberEvent);
        intent.putExtra("ERROR_MSG", "OK");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
