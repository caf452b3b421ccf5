package standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/**
 * Stand-in for the Play Store's billing service (bound with the intent
 * com.android.vending.billing.InAppBillingService.BIND). It answers unpaid: no owned
 * subscription, and a purchase that is not completed (RESPONSE_CODE 1), unless a test's own call
 * sets it paid.
 */
public class PlayStoreBillingStandIn extends IInAppBillingService.Stub {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static boolean paid;
    private static String ownedSku;
    private final Context context;

    public PlayStoreBillingStandIn(Context context) {
        this.context = context;
    }

    /** A test's own call: the user owns sku, and buying completes. */
    public static synchronized void setPaid(String sku) {
        paid = sku != null;
        ownedSku = sku;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        ArrayList<String> owned = new ArrayList<>();
        if (paid && "subs".equals(type)) {
            owned.add(ownedSku);
        }
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", owned);
        return bundle;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle bundle = new Bundle();
        if (!paid) {
            bundle.putInt("RESPONSE_CODE", 1);
            return bundle;
        }
        Intent purchase = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }
}
