/*
 * Checks that each BroadcastEvents sender puts one intent on the local Payment_SDK_Events action,
 * with the event name in PAYMENT_EVENT and a message in ERROR_MSG. The receiver records each
 * intent as name=message in order of arrival, so the expected list fixes both the order and the
 * content.
 */
package com.ma.paymentsdk.objects;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.valledor.fashion.AppFlow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BroadcastEventsTest {

    @Test
    public void eachEventGoesOutOnTheLocalPaymentAction() {
        Context app = RuntimeEnvironment.getApplication();
        final List<String> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Joining the two extras keeps each event and its message together in one string.
                received.add(intent.getStringExtra("PAYMENT_EVENT") + "=" + intent.getStringExtra("ERROR_MSG"));
            }
        }, new IntentFilter("Payment_SDK_Events"));
        BroadcastEvents.sendLimitedVersion(app);
        BroadcastEvents.sendMT(app);
        BroadcastEvents.sendMO(app);
        BroadcastEvents.sendMT_ERROR(app, "no credit");
        BroadcastEvents.sendMO_ERROR(app, "not sent");
        BroadcastEvents.sendPhoneNumberEvent(app, "Phone_Number_Entered");
        // Delivery is checked only after AppFlow.idle, so broadcasts queued on the main looper
        // have been delivered.
        AppFlow.idle();
        // Senders given no message report OK, and given messages arrive form-encoded, with spaces
        // turned into plus signs.
        assertEquals(Arrays.asList("Limited_version_click=OK", "CPA-MT=OK", "CPA-MO=OK", "CPA-MT-ERROR=no+credit",
                "CPA-MO-ERROR=not+sent", "Phone_Number_Entered=OK"), received);
    }
}
