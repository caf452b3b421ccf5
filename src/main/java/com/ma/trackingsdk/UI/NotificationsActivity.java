/*
 * Lists notifications fetched from a remote endpoint and opens NotificationDetails for entries
 * that carry content. onCreate sets the layout, then initGlobals reads the service ID from
 * manifest meta-data, wires an empty list and adapter, and starts LoadNotifications with the "ID"
 * extra or "-1". Only after that does onCreate apply an optional "theme" extra, so the first
 * adapter is built while nf is still null. When the response arrives, onPostExecute can take a new
 * theme from it, rebuild the adapter with the parsed list, or show the server's text through
 * alert, which colours its dialog from nf when one is set.
 */
package com.ma.trackingsdk.UI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ma.trackingsdk.Objects.Notification;
import com.ma.trackingsdk.Objects.NotificationTheme;
import com.ma.trackingsdk.R;
import com.ma.trackingsdk.Utilities.Logcat;
import com.ma.trackingsdk.Utilities.TrackingSDK_JSONParser;
import com.ma.trackingsdk.Utilities.Utility;
import com.ma.trackingsdk.adapters.NotificationAdapter;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationsActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "NotificationsActivity";
    private ListView mListViewNotification;
    private ArrayList<Notification> mArrayNotification;
    private NotificationAdapter mAdapter;
    private RelativeLayout mNotificationList;
    /**
     * This is the current theme. It stays null until the "theme" extra or a response Theme is
     * parsed, and alert and each new adapter read it.
     */
    NotificationTheme nf;
    private String serviceId;
    String mID;

    /**
     * Sets the default notification ID to "-1", which is sent to the server when the intent brings
     * no "ID" extra.
     */
    public NotificationsActivity(){
        mID = "-1";
    }

    @Override
    public void onClick(View view) {

        Intent i = new Intent(NotificationsActivity.this, NotificationDetails.class);
        startActivity(i);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        initGlobals();


        if (getIntent().hasExtra("theme")){
            try {
                // The extra is a JSON string for NotificationTheme to parse. Any failure,
                // including a malformed colour inside setThemeProperties, is only logged, and the
                // layout keeps its own background.
                String jsonTheme = getIntent().getStringExtra("theme");
                nf= NotificationTheme.generateNotificationObjectFromString(jsonTheme);

                    setThemeProperties(nf);

            } catch (Exception e) {
                Logcat.e(TAG, "theme set: " + e.toString());
            }
        }

    }

    private void setThemeProperties(NotificationTheme nf){
        Logcat.e(TAG, "background color: " + nf.getmLayoutBackgroudColor());
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB", so "#FF0000" gives
        // opaque red. An unparseable string throws IllegalArgumentException, which the callers
        // catch.
        if (nf.getmLayoutBackgroudColor() != null) {
            mNotificationList.setBackgroundColor(Color.parseColor(nf.getmLayoutBackgroudColor()));
        }
    }

    private void initGlobals() {
        mNotificationList = (RelativeLayout) findViewById(R.id.notificationlist);

        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // The service ID comes from the host app's manifest meta-data and is later sent as the
            // serviceid query parameter.
            serviceId = ai.metaData.getString("com.ma.ServiceId");


            Logcat.e(TAG, "serviceid: " + serviceId);
            mArrayNotification = new ArrayList<>();
            mListViewNotification = (ListView) findViewById(R.id.listview_notification);
            // The adapter starts on an empty list with whatever nf holds now; onPostExecute
            // replaces both the list and the adapter.
            mAdapter = new NotificationAdapter(this, mArrayNotification, nf);
            mListViewNotification.setAdapter(mAdapter);
            mListViewNotification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only entries whose content flag is set open the detail screen. The ID is
                    // concatenated onto "" because NotificationDetails casts the extra to String.
                    if (mArrayNotification.get(position).ismHasContent()) {
                        Intent i = new Intent(NotificationsActivity.this, NotificationDetails.class);
                        i.putExtra("ID", "" + mArrayNotification.get(position).getmId());
                        startActivity(i);
                    }

                }
            });

            Intent i = getIntent();
            Bundle b = i.getExtras();
            // Both checks are needed: the bundle is null when there are no extras, and when the
            // "ID" key is absent the constructor's "-1" must stay.
            if (b != null && b.get("ID") != null) {
                mID = (String) b.get("ID");
            }

            // The task takes mID as it is now. The request runs off the main thread, and its
            // result arrives in onPostExecute.
            new LoadNotifications().execute(mID);
        } catch (PackageManager.NameNotFoundException e) {
            Logcat.e(TAG,"error: "+e.toString() );
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private class LoadNotifications extends AsyncTask<String, Integer, JSONObject> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            try {
                pd = new ProgressDialog(NotificationsActivity.this);
                pd.setMessage("Please wait....");
                pd.setIndeterminate(false);
                pd.setCancelable(false);
                pd.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            TrackingSDK_JSONParser parser;
            JSONObject json = null;
            try {
                // For example, with no "ID" extra and an English locale, the query holds
                // notificationid=-1 and langcode=en. The device ID and serviceId go in as they
                // are, without URL encoding.
                String url = "http://service.example/API/Notifications/GetNotifications.aspx?" +
                        "notificationid=" + params[0] +
                        "&deviceid=" + Utility.getDeviceId(NotificationsActivity.this)+
                        "&serviceid=" + serviceId +
                        "&multiple=true&langcode=" + Locale.getDefault().getLanguage();
                Logcat.e(TAG, "notification Url: " + url);
                parser = new TrackingSDK_JSONParser();
                json = parser.getJSONFromUrl(url);
            } catch (Exception e) {
                // Any failure leaves json null, so onPostExecute does nothing except dismiss the
                // dialog.
                Logcat.e(TAG, "GetPaymentInfo Error: " + e.toString());
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            if (json != null) {
                try {
                    // A response with no "Error" key is only logged. An "Error" of 0 means
                    // success, and any other value shows the "Result" text as a message.
                    if (json.has("Error")){
                    int error = json.getInt("Error");
                    JSONObject jsobj;
                    String strResult;
                    if (error == 0) {

                        if (json.has("Result")) {
                            jsobj = json.getJSONObject("Result");
                          }
                        else jsobj=null;

                        if (jsobj.has("Notifications")) {
                            JSONArray notif = jsobj.getJSONArray("Notifications");


                            // A Theme in the response replaces any theme from the intent and
                            // recolours the list background before the new adapter is built with
                            // it.
                            if (jsobj.has("Theme")){
                                nf=NotificationTheme.
                                        generateNotificationObjectFromString(jsobj.getString("Theme"));
                                setThemeProperties(nf);

                            }

                            // isNull(0) is true both for an empty array and for a JSON null first
                            // element, so either case counts as no notifications.
                            if (!notif.isNull(0)) {
                                // The field is replaced rather than refilled, and the item click
                                // listener reads it at click time, so clicks map to the new
                                // entries. A new adapter is needed because the old one still holds
                                // the previous list object.
                                mArrayNotification = Notification.getNotificationListFromJSON(notif);
                                Logcat.e(TAG, "array size: " + mArrayNotification.size());
                                mAdapter = new NotificationAdapter(NotificationsActivity.this, mArrayNotification,nf);

                                mListViewNotification.setAdapter(mAdapter);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // The server can supply its own empty-list message under
                                // "NoNotification"; otherwise a fixed English text is shown.
                                if (jsobj.has("NoNotification")) {
                                    alert(jsobj.getString("NoNotification"));
                                } else {
                                    alert("No notification found");
                                }
                            }
                        }else{
                            strResult=json.getString("Result");
                            alert(strResult);
                        }



                    }
                    else {
                        strResult=json.getString("Result");
                        alert(strResult);
                    }
                }
                    // Every successfully parsed response is logged here, including ones without an
                    // "Error" key.
                    Logcat.e(TAG,"json: "+json.toString());
                } catch (Exception e) {
                    Logcat.e(TAG, "onPostExecute Exception: " + e.toString());
                }
            }
            super.onPostExecute(json);
        }
    }

    /**
     * Shows message in a non-cancelable custom dialog that closes only through its OK area, and
     * tints each part of the dialog from the current theme. onPostExecute calls it on the main
     * thread, so it can build views directly.
     */
    public void alert(String message) {

        LayoutInflater li = getLayoutInflater();
        View v = li.inflate(R.layout.dialogue_layout, null);
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setCancelable(false);
        bld.setView(v);

        // a colour that the theme doesn't give, or no theme, leaves the layout's own
        NotificationTheme theme = nf != null ? nf : new NotificationTheme();
        LinearLayout layout_main = (LinearLayout) v.findViewById(R.id.layout_main);
        TextView btn_textview = (TextView) v.findViewById(R.id.okbtn_textview);
        if (theme.getmTitleFontColor() != null)
            btn_textview.setTextColor(Color.parseColor(theme.getmTitleFontColor()));
        if (theme.getmLayoutBackgroudColor() != null)
            layout_main.setBackgroundColor(Color.parseColor(theme.getmLayoutBackgroudColor()));
        TextView msg=(TextView) v.findViewById(R.id.msg);
        if (theme.getmDescriptionFontColor() != null)
            msg.setTextColor(Color.parseColor(theme.getmDescriptionFontColor()));

        msg.setText(message);

        // The dialog is created before the click listener is attached because the listener needs
        // ad in order to dismiss it.
        final AlertDialog ad = bld.create();

        LinearLayout btn = (LinearLayout) v.findViewById(R.id.btn);
        if (theme.getmTitleBackgroundColor() != null)
            btn.setBackgroundColor(Color.parseColor(theme.getmTitleBackgroundColor()));

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();

            }
        });

        ad.show();
    }

}
