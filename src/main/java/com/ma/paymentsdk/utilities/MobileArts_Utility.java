package com.ma.paymentsdk.utilities;

import android.content.Context;

import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.ma.paymentsdk.objects.MobileArts_Constants;
import com.ma.trackingsdk.Utilities.Utility;

import java.util.UUID;

/**
 * The payment SDK's device and network helpers: the tracking SDK's Utility (isOnline,
 * getURLOfDeviceDetails) plus the payment SDK's own authentication parameters.
 */
public class MobileArts_Utility extends Utility {

    /** Grants the purchase without billing when true; it stays false. */
    public static final boolean isTestFullFeature = false;

    /**
     * The authentication parameters of every billing call, signed with the ClientGuid and ClientKey
     * that the app handed to MobileArts_Billing.
     */
    public static String getAuthSDKVerParameters(Context context) {
        MobileArts_Billing billing = MobileArts_Billing.getInstance(context);
        String transactionId = UUID.randomUUID().toString();
        return "&TransationID=" + transactionId
                + "&HashSignature=" + getMD5Hash(billing.getCLIENT_GUID() + transactionId)
                + "&ClientKey=" + billing.getCLIENT_KEY()
                + "&sdkversion=" + MobileArts_Constants.SDK_VERSION
                + "&sessionid=" + MobileArts_Billing.sessionId
                + "&createdAt=" + System.currentTimeMillis();
    }
}
