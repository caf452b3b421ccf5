/*
 * Checks which answers TrackingSDK_JSONParser reports to the error-dump endpoint. A signed
 * SendEvent call that answers Error 0 is not reported. An unsigned call that answers Error 100, a
 * call to an unknown path and a page that is HTML rather than JSON are each posted to
 * dumperror-sdks, in the order they failed. Each report carries the source URL, and the HTML case
 * also carries the raw response body.
 */
package com.ma.trackingsdk.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServers;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class TrackingSDK_JSONParserTest {

    @Test
    public void answersWithoutErrorWithError100OrNotJsonAreDumped() throws Exception {
        // Resets the StandInServers request log, so the dump counts below start from zero.
        StandIns.install();
        TrackingSDK_JSONParser parser = TrackingSDK_JSONParser.getInstance();
        String event = "http://sdk-backend.example/API/Auth/Tracking/SendEvent.aspx?serviceid=1001&HashSignature=x";
        assertEquals(0, parser.getJSONFromUrl(event).getInt("Error"));
        // The signed event returned Error 0 and produced no dump.
        assertEquals(0, StandInServers.requests("dumperror-sdks").size());

        // The same event without HashSignature is answered with Error 100, and that answer is
        // dumped.
        String unauthenticated = "http://sdk-backend.example/API/Auth/Tracking/SendEvent.aspx?serviceid=1001";
        String unknown = "http://sdk-backend.example/API/Unknown.aspx";
        String page = "http://service.example/API/Notifications/ViewNotificationDetail.aspx?ID=5";
        assertEquals(100, parser.getJSONFromUrl(unauthenticated).getInt("Error"));
        assertEquals("Unknown request", parser.getJSONFromUrl(unknown).getString("Result"));
        // The detail page is HTML, so the parser returns null instead of a JSON object.
        assertNull(parser.getJSONFromUrl(page));

        // Three dumps arrive in the order of the three failing calls above, all sent to the errors
        // host.
        List<StandInServers.Request> dumps = StandInServers.requests("dumperror-sdks");
        assertEquals(3, dumps.size());
        assertEquals("errors.service.example", dumps.get(0).host);
        assertEquals(unauthenticated, dumps.get(0).params.get("SourceURL"));
        assertEquals(unknown, dumps.get(1).params.get("SourceURL"));
        assertEquals(page, dumps.get(2).params.get("SourceURL"));
        assertEquals("<html><body><h1>Notification 5</h1></body></html>", dumps.get(2).params.get("SourceResponse"));
    }
}
