/*
 * Fetches a URL with OkHttp, parses the body as a JSON object, and reports suspicious responses to
 * an error-collection endpoint. getJSONFromUrl calls getStringFromUrl and passes the source URL
 * and raw body to SendError in three cases: the object lacks "Error", "Error" equals 100, or the
 * fetch or parse throws. Every call blocks on the network, so it belongs off the main thread; the
 * activities here call it from AsyncTasks.
 */
package com.ma.trackingsdk.Utilities;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class TrackingSDK_JSONParser {
    private static TrackingSDK_JSONParser parserObject;
    private static String TAG = "TrackingSDK_JSONParser";

    /**
     * Creates the shared instance on the first call and returns the cached one afterwards.
     */
    public static TrackingSDK_JSONParser getInstance()
    {
        if(parserObject != null)
            return parserObject;
        else{
            parserObject = new TrackingSDK_JSONParser();
            return parserObject;
        }
    }

    public JSONObject getJSONFromUrl(String url) {
        JSONObject json = null;
        // Starting from "" gives SendError a non-null body to encode even when the fetch itself
        // throws.
        String responsetext = "";
        try {
            responsetext = getStringFromUrl(url);
            json = new JSONObject(responsetext);
            if(json.has("Error")){
                int error = json.getInt("Error");
                if(error == 100)
                {
                    SendError(url, responsetext);
                }
            }
            else{
                SendError(url, responsetext);
            }
        } catch (Exception e) {
            Logcat.e(TAG, "error in api call: "+e.toString());
            SendError(url, responsetext);
        }
        // This is null when the fetch or parse failed. A parsed object is still returned when an
        // error report was sent for it.
        return json;
    }

    public String getStringFromUrl(String url) throws IOException {
        // A new client is built on each call, with 60-second connect, read and write timeouts, so
        // one stalled phase can hold the calling thread that long.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);
        Request request = new Request.Builder()
                .url(url)
                .build();

        OkHttpClient client = httpClient.build();
        Response response = client.newCall(request).execute();
        // string() reads the whole body into memory. A non-2xx status is not an exception here, so
        // its body is returned like any other.
        return response.body().string();
    }

    public void SendError(String SourceUrl, String response) {
        try {
            // Both values are URL-encoded with the one-argument URLEncoder.encode, which uses the
            // platform default charset.
            String url = "https://errors.service.example/tracker/apis/dumperror-sdks" + "?SourceURL=" + URLEncoder.encode(SourceUrl) + "&SourceResponse=" + URLEncoder.encode(response);
            Logcat.e(TAG, " Url: " + url);

            // The reply is ignored and failures are only logged, so reporting never throws back
            // into getJSONFromUrl.
            getStringFromUrl(url);
        } catch (Exception e) {
            Logcat.e(TAG, "Error Dump: " + e.toString());
        }
    }
}
