/*
 * Shows one notification's detail page in a WebView with JavaScript turned on, using the launching
 * intent's "ID" extra as the query parameter. onCreate sets the layout first and then calls
 * initGlobals, which reads the extra and loads the page at once. The inner AsyncTask fetches the
 * same detail endpoint as JSON through TrackingSDK_JSONParser. It shows a non-cancelable progress
 * dialog while it runs and only logs the parsed result.
 */
package com.ma.trackingsdk.UI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.ma.trackingsdk.R;
import com.ma.trackingsdk.Utilities.Logcat;
import com.ma.trackingsdk.Utilities.TrackingSDK_JSONParser;

import org.json.JSONObject;

public class NotificationDetails extends Activity{
    private static final String TAG = "NotificationDetails";
    private WebView mWebView;
    String mID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_details);
        // This must follow setContentView, because initGlobals looks up the WebView in that
        // layout.
        initGlobals();
    }

    public void initGlobals(){
        Intent i = getIntent();
        Bundle b = i.getExtras();
        if (b != null) {
            // If there are no extras or no "ID" key, mID stays null and string concatenation
            // writes the text null into the URL.
            mID = (String) b.get("ID");
        }

        mWebView = (WebView)findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        String url = "https://service.example/API/Notifications/ViewNotificationDetail.aspx?ID="+mID;
        Logcat.e(TAG, "url: "+url);
        mWebView.loadUrl(url);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating any menu resource leaves the options menu empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action, and every other item falls through to
            // the default handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    private class GetNotificationDetails extends AsyncTask<String, Integer, JSONObject> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                pd = new ProgressDialog(NotificationDetails.this);
                pd.setMessage("Please wait....");
                pd.setIndeterminate(false);
                pd.setCancelable(false);
                pd.show();
            }
            catch (Exception e){}
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // The notification ID must be the first execute argument; calling execute with no
            // arguments makes this index throw.
            String id = params[0];

            String url = "http://service.example/API/Notifications/ViewNotificationDetail.aspx?ID="+id;
            Logcat.e(TAG, "url: "+url);
            TrackingSDK_JSONParser parser = new TrackingSDK_JSONParser();
            // getJSONFromUrl returns null when the fetch or parse fails, and onPostExecute checks
            // for that.
            JSONObject json = parser.getJSONFromUrl(url);

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);

            // pd can be null here because any exception while creating the dialog in onPreExecute
            // is swallowed.
            if(pd != null && pd.isShowing()){
                pd.dismiss();
            }

            if(json != null){
                try{
                    Logcat.e(TAG, "json: "+json.toString());

                }
                catch (Exception e){
                    Logcat.e(TAG, "onPostExecute Exception: "+e.toString());
                }
            }
        }
    }
}
