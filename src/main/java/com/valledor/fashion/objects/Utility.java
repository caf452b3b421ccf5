package com.valledor.fashion.objects;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.valledor.fashion.R;

/**
 * The app's helpers: isOnline and getMD5Hash as the tracking SDK has them, the payment SDK's
 * credentials and the portal's progress dialog.
 */
public class Utility extends com.ma.trackingsdk.Utilities.Utility {

    /** Hands the payment SDK the service id, client credentials, language and session id. */
    public static void setPaymentValues(Context context) {
        MobileArts_Billing billing = MobileArts_Billing.getInstance(context);
        billing.setServiceId(context.getString(R.string.serviceId));
        billing.setCLIENT_GUID(context.getString(R.string.ClientGuid));
        billing.setCLIENT_KEY(context.getString(R.string.ClientKey));
        billing.setLanguage(PreferenceData.getStringPref("language", context));
        billing.setSessionId(PreferenceData.getStringPref("session_id", context));
    }

    public static Dialog createDialog(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("Loading...");
        dialog.setCancelable(true);
        return dialog;
    }

    public static void removeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
