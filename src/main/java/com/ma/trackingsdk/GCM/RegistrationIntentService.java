package com.ma.trackingsdk.GCM;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.ma.trackingsdk.Objects.Globals;
import com.ma.trackingsdk.R;
import com.ma.trackingsdk.Utilities.Logcat;
import com.ma.trackingsdk.Utilities.TrackingSDK_JSONParser;
import com.ma.trackingsdk.Utilities.Utility;

import java.io.IOException;

import org.json.JSONObject;

/**
 * The Class RegistrationIntentService.
 */
public class RegistrationIntentService extends IntentService {

    /**
     * The m token.
     */
    public static String mToken = "";

    /**
     * The Constant GET.
     */
    private static final int GET = 1;

    /**
     * The Constant POST.
     */
    private static final int POST = 2;

    /**
     * The Constant PUT.
     */
    private static final int PUT = 3;

    /**
     * The Constant DELETE.
     */
    private static final int DELETE = 4;
    /**
     * The Constant TAG.
     */
    private static final String TAG = "RegIntentService";
    /**
     * The Constant TOPICS.
     */
    private static final String[] TOPICS = {"global"};
    /**
     * The context.
     */
    private Context mContext;

    /**
     * Instantiates a new registration intent service.
     */
    public RegistrationIntentService() {
        super(TAG);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        PreferenceManager.getDefaultSharedPreferences(this);
        mContext = this;

        try {
            // Initially this call goes out to the network to retrieve the
            // token, subsequent calls
            // are local.
            InstanceID instanceID = InstanceID.getInstance(this);
            // Get token

            mToken = instanceID.getToken(
                    getString(R.string.gcm_defaultSenderId),
                    "GCM", null);
            Logcat.i(TAG, "GCM Registration Token received");

            sendRegistrationToServer(mToken);

            // Subscribe to topic channels
            subscribeTopics(mToken);
        } catch (Exception e) {
            Logcat.d(TAG, "Failed to complete token refresh: " + e.getMessage());
        }
    }

    /**
     * Sends the device registration details to the server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // Generate url to register data on the server for this user...
        final String mDeviceId = Utility.getDeviceId(mContext);
        final String mServiceId = Utility.getServiceId(mContext);

        Logcat.e(TAG, "mDeviceId: " + mDeviceId);
        new AsyncTask<String, Integer, JSONObject>() {

            String errorMessage;

            @Override
            protected JSONObject doInBackground(String... params) {

                JSONObject json = null;
                try {

                    String url = "";
                    url = Globals.UPDATE_HASH_KEY_URL + "serviceid=" + mServiceId;
                    url += Utility.getURLOfDeviceDetails(mContext);
                    url += Utility.getAuth_SDKVerParameters();

                    if (Utility.AdvertisingId.length() == 0) {
                        Utility.getGoogleAdId(mContext);
                        url += "&gps_adid=" + Utility.AdvertisingId;
                    } else {
                        url += "&gps_adid=" + Utility.AdvertisingId;
                    }

                    TrackingSDK_JSONParser jsonParser = new TrackingSDK_JSONParser();
                    Logcat.e(TAG, "sendRegistrationToServer Url: " + url);
                    json = jsonParser.getJSONFromUrl(
                            url);

                } catch (Exception e) {
                    Logcat.e(TAG, "JSON Parser Error parsing data " + e.toString());
                    errorMessage = e.toString();
                }

                return json;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
            }
        }.execute();
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS
     * constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
