package com.valledor.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ma.paymentsdk.MobileArts_BillingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIns.install();
    }

    @Test
    public void notSubscribedOpensTheSubscriptionScreenForAResult() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        assertTrue(StandIns.idleUntil(() -> (started[0] = shadow.getNextStartedActivityForResult()) != null));
        Intent intent = started[0].intent;
        assertEquals(MobileArts_BillingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("InsideApp", intent.getStringExtra("FromWhere"));
    }
}
