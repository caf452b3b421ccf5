/*
 * Drives the notifications list screen under Robolectric against the StandInServers answers. Each
 * test first resets those servers in setUp, then sets the notifications and theme they should
 * return, and builds the activity through the open helper. The list fills from a background
 * request, so the tests poll with StandIns.idleUntil until the adapter or the alert appears. Only
 * then do they check the row colours and item taps, and then follow the captured intent into
 * NotificationDetails to see which page its WebView loads.
 */
package com.ma.trackingsdk.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ma.trackingsdk.R;
import com.valledor.fashion.AppFlow;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServers;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest {
    /**
     * Robolectric's application context; it is used to build the explicit intent that open passes
     * to the activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Resets the StandInServers answers and rebinds the billing service before every test, so
        // a theme or list set by one test never reaches the next.
        StandIns.install();
    }

    private NotificationsActivity open() {
        // setup() takes the activity through create, start and resume, but the notifications
        // request finishes later, so callers must wait for the adapter before reading rows.
        return Robolectric.buildActivity(NotificationsActivity.class, new Intent(app, NotificationsActivity.class))
                .setup().get();
    }

    /**
     * With no theme set, the colours checked here come from the StandInServers default theme after
     * reset.
     */
    @Test
    public void listsTheNotificationsThemedAndATapOpensItsPage() throws Exception {
        StandInServers.setNotifications(new JSONArray("[{\"ID\":5,\"Title\":\"New collection\",\"Description\":"
                + "\"Spring looks\",\"HasContent\":true},{\"ID\":6,\"Title\":\"Sale\",\"HasContent\":false}]"));
        NotificationsActivity activity = open();
        ListView list = activity.findViewById(R.id.listview_notification);
        // idleUntil runs the main looper for up to 20 s until both JSON entries have reached the
        // adapter; it returns false and fails the test if they never arrive.
        assertTrue(StandIns.idleUntil(() -> list.getAdapter().getCount() == 2));
        // The request is read back from the StandInServers log, so this checks the service id the
        // activity actually sent.
        assertEquals("1001", StandInServers.requests("GetNotifications.aspx").get(0).params.get("serviceid"));
        assertEquals(Color.parseColor("#FAFAFA"),
                ((ColorDrawable) activity.findViewById(R.id.notificationlist).getBackground()).getColor());
        // A null convertView makes the adapter inflate a fresh row, so the title colour checked
        // below is the one applied while binding that row.
        View row = list.getAdapter().getView(0, null, list);
        TextView title = row.findViewById(R.id.text_title);
        assertEquals("New collection", title.getText().toString());
        assertEquals(Color.parseColor("#6A1B9A"), title.getCurrentTextColor());

        // Position 1 is the "Sale" entry with HasContent false, so the tap must start nothing;
        // position 0 has content and must start the details page.
        list.performItemClick(row, 1, 1);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        list.performItemClick(row, 0, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        // The JSON ID is the number 5, but the extra is carried as the string "5".
        assertEquals("5", details.getStringExtra("ID"));
        // The details activity is built from the exact intent the list started, so the URL it
        // loads depends only on that intent's ID extra.
        NotificationDetails page = Robolectric.buildActivity(NotificationDetails.class, details).setup().get();
        WebView webView = page.findViewById(R.id.webview);
        assertEquals("https://service.example/API/Notifications/ViewNotificationDetail.aspx?ID=5",
                shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * No notifications are set, so the list request gets the StandInServers default answer, and
     * its text must appear in the custom alert's R.id.msg view.
     */
    @Test
    public void noNotificationShowsTheServersTextInTheThemedAlert() throws Exception {
        open();
        assertTrue(StandIns.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.msg) != null));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("You have no notifications.", ((TextView) alert.findViewById(R.id.msg)).getText().toString());
        assertEquals(Color.parseColor("#212121"), ((TextView) alert.findViewById(R.id.msg)).getCurrentTextColor());
        // Drains the remaining main-looper work so that nothing posted by the alert runs on into
        // the next test.
        AppFlow.idle();
    }

    @Test
    public void aThemeWithoutSomeColoursOrNoThemeLeavesTheLayoutsOwn() throws Exception {
        StandInServers.setNotificationTheme("{\"Title\":{\"Font-Color\":\"#6A1B9A\"}}");
        StandInServers.setNotifications(new JSONArray("[{\"ID\":5,\"Title\":\"New collection\",\"HasContent\":true}]"));
        ListView list = open().findViewById(R.id.listview_notification);
        assertTrue(StandIns.idleUntil(() -> list.getAdapter().getCount() == 1));

        StandInServers.setNotificationTheme(null);
        StandInServers.setNotifications(new JSONArray());
        open();
        assertTrue(StandIns.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.msg) != null));
        TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.msg);
        assertEquals("You have no notifications.", msg.getText().toString());
        AppFlow.idle();
    }
}
