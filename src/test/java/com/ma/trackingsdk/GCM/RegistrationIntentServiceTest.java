/*
 * Runs RegistrationIntentService once and checks three effects: a token is kept in the static
 * mToken, the token is sent to UpdateHashKey.aspx with the service id, and the token is subscribed
 * to the global topic. The service is built and handleIntent is called directly on the test
 * thread, so only the server request has to be waited for.
 */
package com.ma.trackingsdk.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.gcm.GcmPubSub;
import com.ma.trackingsdk.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServers;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {

    @Test
    public void sendsItsTokenAndSubscribesToTheGlobalTopic() throws Exception {
        StandIns.install();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, RegistrationIntentService.class); // as MATracker starts it
        Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().handleIntent();
        String token = RegistrationIntentService.mToken;
        // The token is only checked to contain the sender id, not to have an exact value.
        assertTrue(token, token.contains(app.getString(R.string.gcm_defaultSenderId)));
        assertTrue(StandIns.idleUntil(() -> !StandInServers.requests("UpdateHashKey.aspx").isEmpty()));
        StandInServers.Request update = StandInServers.requests("UpdateHashKey.aspx").get(0);
        assertEquals(token, update.params.get("AndroidHashKey"));
        assertEquals("1001", update.params.get("serviceid"));
        // The token must be subscribed to exactly one topic, the global one.
        assertEquals(Collections.singletonList("/topics/global"), GcmPubSub.getInstance(app).getTopics(token));
    }
}
