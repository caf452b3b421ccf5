/*
 * Reports app installs, install sources and app events to a remote tracking backend by building
 * GET URLs and passing them to a JSON parser inside AsyncTasks. The constructor reads the service
 * id, client guid, client key and an optional campaign id from manifest meta-data and gathers
 * device values. While the install flag is unset and the device is online, it also calls
 * addToInstall. A successful install response sets that flag in private preferences and notifies
 * the host app through a local broadcast. It then either reports the stored campaign through
 * broadcast or opens the landing page in a browser when no installer package is recorded.
 * Preferences under PREFS_SETTINGS keep the install flag and campaign id across launches, while
 * CLIENT_GUID, CLIENT_KEY, sessionId and tracker are static and shared by every instance.
 */
package com.ma.trackingsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ma.trackingsdk.GCM.RegistrationIntentService;
import com.ma.trackingsdk.Utilities.Logcat;
import com.ma.trackingsdk.Utilities.TrackingSDK_JSONParser;
import com.ma.trackingsdk.Utilities.Utility;
import com.ma.trackingsdk.broadcast.MA_CampaignTrackingReceiver;
import com.ma.trackingsdk.interfaces.BroadCastTrackerListener;
import com.ma.trackingsdk.interfaces.EventTrackerListener;

import java.net.URLEncoder;

import org.json.JSONObject;

public class MATracker {
	/**
	 * Request code handed to the Play Services error dialog; the dialog's result returns to the
	 * hosting activity's onActivityResult with this code.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static String TAG = "TrackingSDK_MATracker";
	private static final int GET = 1;
	private static final int POST = 2;
	private static final int PUT = 3;
	private static final int DELETE = 4;
	/**
	 * Preference key for the boolean set only after the backend answers an install report with
	 * Error 0; once true, later constructors skip addToInstall.
	 */
	public static final String KEY_ISADDTOINSTTALLCALLED = "addtoinsttallcalled";
	/**
	 * Preference key for the campaign id; a non-empty stored value makes broadcast report the
	 * APKOffline source instead of Google.
	 */
	public static final String KEY_CAMPAIGNID = "CampaignId";
	private String errorText = "";
	private Context mContext;
	
	public static final String PREFS_SETTINGS = "TrackingSDKPref"; 
	private String mServiceId;
	private String mDeviceId;
	private String mPLMN;
	private String mOS;
	private String mCampaignId;
	private String mDeviceModel;
	public static String SDK_VERSION = "8";
	public static String CLIENT_GUID ="";
	public static String CLIENT_KEY ="";
	/**
	 * Overwritten by each constructor call, so all instances see the most recent session id.
	 */
	public static String sessionId = "";
	/**
	 * Assigned only after the manifest settings pass validation, so it keeps its previous value
	 * (initially null) when getResourcesFromString returns false.
	 */
	public  static MATracker tracker =null;

	public MATracker(Context context, String sId){
		mContext = context;
		sessionId = sId;
		// Settings must load first because mServiceId goes into every URL; on failure nothing else
		// runs, no install is reported and no GCM registration starts.
		if(getResourcesFromString(context)) {
		try{
			this.setupDeviceValues();
			Logcat.e(TAG, "service id: "+mServiceId);
			tracker = this;
			
			Utility.getGoogleAdId(mContext);

			// Failed or offline attempts are retried on the next construction, because the flag is
			// set only after a successful response.
			if(!this.getIsAddToInstallCalled() && Utility.isOnline(context)){
				addToInstall(mContext);
			}

			// checkPlayServices may show a dialog, which needs mContext to be an Activity.
			if (checkPlayServices()) {
				// Start IntentService to register this application with GCM.
				try{
					Intent intent = new Intent(mContext, RegistrationIntentService.class);
					mContext.startService(intent);
				}
				catch(Exception exc) {
					Logcat.e(TAG, "error while starting playservie");
				}
			}
		}
		catch(Exception exc){
			Logcat.e(TAG, "error in constructor");
		}
		}
		else {
			Logcat.e(TAG, "error in constructor");
		}
	}
	public void openExtBrowser() {
		// The landing page URL carries the service id, then the device details, auth and version
		// parameters, and gps_adid; an empty advertising id is fetched again first, and the id is
		// appended in both branches.
		String url = "https://offers.sdk-backend.example/LP/LP_new/LP2.html?serviceId="+mServiceId;
		url = url + Utility.getURLOfDeviceDetails(mContext);
		url = url + Utility.getAuth_SDKVerParameters();
		if(Utility.AdvertisingId.length() == 0)
			{
			Utility.getGoogleAdId(mContext);
			url= url + "&gps_adid="+ Utility.AdvertisingId;
			}
		else
		{
			url= url + "&gps_adid="+ Utility.AdvertisingId;
		}
		
		Logcat.e(TAG, "browser url: "+url);
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		// No new-task flag is added, so mContext is expected to be able to start activities
		// directly.
		mContext.startActivity(browserIntent);
	}
	
	/*
	 * Set required values
	 */
	public void setupDeviceValues(){
		// Errors are logged and swallowed; fields assigned before the failing getter get new
		// values, and the rest keep their earlier values (null on the first run).
		try{
			this.mDeviceId = Utility.getDeviceId(mContext);
			this.mPLMN = Utility.getPLMN(mContext);
			this.mOS = Utility.getDeviceOS();
			this.mDeviceModel = Utility.getDeviceModel();
			}
		catch (Exception exc) {
			Logcat.e(TAG, "Error: "+exc.toString());
		}
	}
	/*
	 * Read the SDK settings from the manifest meta-data
	 */
	public boolean getResourcesFromString(Context context){
		// The checks run in order (service id, client guid, client key), and the first missing one
		// returns false with errorText set. A missing campaign id is only logged and still returns
		// true. If the manifest has no meta-data bundle, the resulting exception is caught and
		// false is returned.
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			this.mServiceId = ai.metaData.getString("com.ma.ServiceId");
			CLIENT_GUID = ai.metaData.getString("com.ma.ClientGuid");
			CLIENT_KEY = ai.metaData.getString("com.ma.ClientKey");
			this.mCampaignId = ai.metaData.getString("com.ma.Apk_CampaignId");
			if(mServiceId == null || mServiceId.isEmpty()){
				Logcat.e(TAG, "please set serviceid in strings file as well as in manifest");
				errorText = "service id  not found";
				return false;
			}
			else if(CLIENT_GUID == null || CLIENT_GUID.isEmpty()){
				Logcat.e(TAG, "please set client guid in strings file as well as in manifest");
				errorText = "clicketn guid  not found";
				return false;
			}
			else if(CLIENT_KEY == null || CLIENT_KEY.isEmpty()){
				Logcat.e(TAG, "please set client key in strings file as well as in manifest");
				errorText = "client key not found";
				return false;
			}
			else if(mCampaignId == null || mCampaignId.isEmpty()){
				Logcat.e(TAG, "if you are using offlineTracking please set ApkCampaignId in strings file as well as in manifest");
			}
			
			else if(mCampaignId != "" && mCampaignId != null){
				if(this.getStringPref(KEY_CAMPAIGNID)==""){
					Logcat.e(TAG, "mCampaignId: "+this.mCampaignId);
					this.setStringPref(KEY_CAMPAIGNID, this.mCampaignId);
				}
			}
		}
		catch (Exception exc) {
			Logcat.e(TAG, "error: "+exc.toString());
			errorText = exc.toString();
			return false;
		}
		return true;
	}
	
	/*
	 * Tracking code on install
	 */
	public void addToInstall(final Context context){
		// The work runs in three steps: onPreExecute runs on the main thread, doInBackground does
		// the network request off it, and onPostExecute runs back on the main thread with the
		// parsed response.
		new AsyncTask<String, Integer, JSONObject>() {
			String errorMessage = "";
			String deviceURL = "";
			String url = "";
			protected void onPreExecute() {
				super.onPreExecute();
				// Device details are gathered before the background step starts, so the URL
				// reflects the device state at the time of the call.
				deviceURL = Utility.getURLOfDeviceDetails(context);
			}

			@Override
			protected JSONObject doInBackground(String... params) {
				JSONObject json = null;
                try {
                    url = "https://sdk-backend.example/API/Auth/Tracking/AddToInstalls.aspx?serviceid="+mServiceId+"&plmn="+mPLMN ;
                    url = url + Utility.getAuth_SDKVerParameters() ;
                    url = url + this.deviceURL;
                    url = url + "&gps_adid="+ Utility.AdvertisingId;

                    Logcat.e(TAG,"add to install Url: "+ url);
                    // make request and get response 
					json = new TrackingSDK_JSONParser().getJSONFromUrl(url);
				} catch (Exception e) {
					Logcat.e(TAG, "JSON Parser Error parsing data " + e.toString());
					errorMessage = e.toString();
				}
				// Null is returned when the parser throws or yields nothing; onPostExecute then
				// does nothing and the install flag stays unset.
				return json;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				try {
					if (result != null){
					try{
						Logcat.e(TAG, "addtoinstall: "+result.toString());
						// Only a numeric Error of exactly 0 counts as success; a missing Error key
						// or any other value leaves the flag unset, so the next launch retries.
						if(result.has("Error") && result.getInt("Error") == 0)
						{
								setIsAddToInstallCalled(true);
								//invokeEvent in Host App
								sendMessageToHostingApp("install");
								// A stored campaign id means an offline APK campaign, which is
								// reported through broadcast with an empty referrer argument;
								// otherwise the browser branch is considered.
								if(!getStringPref(KEY_CAMPAIGNID).isEmpty()){
									MATracker.this.broadcast("", new BroadCastTrackerListener() {

										@Override
										public void onBroadCastError(String message) {
											Logcat.e("broadcast event",
													"broadcast failed ");

										}

										@Override
										public void onBroadCastComplete(
												JSONObject response) {
											Logcat.e("broadcast event",
													"broadcast called ");

										}
									}, context);
								}else if(getStringPref(KEY_CAMPAIGNID).isEmpty()
										&& mContext.getPackageManager()
						                .getInstallerPackageName(mContext.getPackageName())==null){
									// no installer package: not installed from a store
									openExtBrowser();
								}
						}
					}
					catch (Exception exc){
						Logcat.e(TAG, "addtoinstall: "+exc.toString());
					}
				}
				}
				catch (Exception exc){
					Logcat.e(TAG, "Addtoinstall on post: "+exc.toString());
				}
			}
		}.execute();
	}
	
	/*
	 * Report the install source (Google referrer or offline APK campaign)
	 */
	public void broadcast(final String referrer, final BroadCastTrackerListener trackerListener, final Context context){
		// Reports the install source to the Broadcast endpoint and passes the parsed response or
		// an error message to trackerListener, which may be null.
		new AsyncTask<String, Integer, JSONObject>() {
			String errorMessage = "";
			String deviceURL = "";
			String url;
			protected void onPreExecute() {
				deviceURL = Utility.getURLOfDeviceDetails(context);
				super.onPreExecute();
			}

			@Override
			protected JSONObject doInBackground(String... params) {
				JSONObject json = null;
                try {
                    url = "https://sdk-backend.example/API/Auth/Tracking/Broadcast.aspx?serviceid="+mServiceId;
                    url = url + Utility.getAuth_SDKVerParameters() ;
                    url = url+deviceURL;
                    if(Utility.AdvertisingId.length() == 0)
                    {
                        Utility.getGoogleAdId(mContext);
                        url= url + "&gps_adid="+ Utility.AdvertisingId;
                    }
                    else
                    {
                        url= url + "&gps_adid="+ Utility.AdvertisingId;
                    }
                    // The source is chosen in this order: a raw Play referrer with no stored
                    // campaign gives Google plus that referrer; any stored campaign gives
                    // APKOffline; otherwise it is Google with an empty referrer.
                    if(MA_CampaignTrackingReceiver.rawReferrer != null
                    		&& getStringPref(KEY_CAMPAIGNID).isEmpty()){
                    	url = url + "&TrafficSource=Google";
                    	url = url + "&referrer="+MA_CampaignTrackingReceiver.rawReferrer;
                    }
                    else if(!getStringPref(KEY_CAMPAIGNID).isEmpty()){
                    	url = url + "&TrafficSource=APKOffline";

                    	// For a stored campaign id of 42, this appends
                    	// "&referrer=campaignid%3D42"; encoding keeps the inner "=" from being
                    	// read as a separate query parameter.
                    	url = url + "&referrer="+java.net.URLEncoder.encode("campaignid="+getStringPref(KEY_CAMPAIGNID));

                    }
                    else{

                        url = url + "&TrafficSource=Google";
                    	url = url + "&referrer=";
                    }
                    Logcat.e(TAG, "broadcast url: "+url);
                    // make request and get response 
					json = new TrackingSDK_JSONParser().getJSONFromUrl(url);
				} catch (Exception e) {
					Logcat.e(TAG, "JSON Parser Error parsing data " + e.toString());
					errorMessage = e.toString();
				}
				return json;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				try {
					if (result != null){
						Logcat.e(TAG, "broadcasts: "+result.toString());
					}
					// A null result routes to onBroadCastError. errorMessage is empty there if the
					// parser returned null without throwing.
					if (trackerListener != null) {
						if (result != null)
							trackerListener.onBroadCastComplete(result);
						else {
							trackerListener.onBroadCastError(errorMessage);
						}
					}
					
				}catch (Exception exc) {
					Logcat.e(TAG, "broadcast onpost: "+exc.toString());
				}
			}
		}.execute();
	}
	
	/**
	 * commit writes synchronously, so the value is on disk before this returns.
	 */
	private void setStringPref(String param, String value) {
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE); 
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(param, value); 
        editor.commit();

    } 

    /**
     * Returns "" for an absent key, and callers test for emptiness rather than null.
     */
    private String getStringPref(String param) {
    	SharedPreferences settings = mContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE); 
        return settings.getString(param, "");

    } 
    
    /*
	 * Send a tracking event with its value
	 */
	public void sendEvent(final String event,final String value,final EventTrackerListener trackerListener,final Context context){
		// Device values are refreshed first so that mPLMN in the URL is current for each event.
		setupDeviceValues();
		new AsyncTask<String, Integer, JSONObject>() {
			String errorMessage = "";
            String deviceURL = "";
            String url = "";
            protected void onPreExecute() {
                super.onPreExecute();
                deviceURL = Utility.getURLOfDeviceDetails(context);
            }

			@Override
			protected JSONObject doInBackground(String... params) {
				JSONObject json = null;
				try {
					// value and event are inserted as given, with no encoding step in this method.
					url = "https://sdk-backend.example/API/Auth/Tracking/SendEvent.aspx?serviceid="+mServiceId+"&mode=SDK&value="+value;
					url = url +"&plmn="+mPLMN;
					url = url +"&Event="+event;
                    url = url + Utility.getAuth_SDKVerParameters();
					url = url+ deviceURL;
					if(Utility.AdvertisingId.length() == 0)
					{
						Utility.getGoogleAdId(mContext);
						url= url + "&gps_adid="+ Utility.AdvertisingId;
					}
					else
					{
						url= url + "&gps_adid="+ Utility.AdvertisingId;
					}
					Logcat.e(TAG, "send event Url: "+url);
					// make request and get response
					json = new TrackingSDK_JSONParser().getJSONFromUrl(url);
				} catch (Exception e) {
					Logcat.e(TAG, "JSON Parser Error parsing data " + e.toString());
					errorMessage = e.toString();
				}
				return json;
			}

			@Override
			protected void onPostExecute(JSONObject result) {

				if (result != null){
					Logcat.e(TAG, "send event: "+result.toString());
				}
				// The listener may be null. Otherwise, a parsed response goes to
				// onSendEventComplete and a null one goes to onSendEventError.
				if (trackerListener != null) {
					if (result != null)
						trackerListener.onSendEventComplete(result);
					else {
						trackerListener.onSendEventError(errorMessage);
					}
				}
			
			}

		}.execute();
	}

    /**
     * Posts an error record to the dump endpoint, with the service, device and auth details packed
     * into a single SourceURL parameter and the caller's value and relatedTo appended. No callback
     * is given, so the outcome is visible only in the log.
     */
    public void DumpRelatedTo(final String relatedTo, final String value, final Context context){
        setupDeviceValues();
        new AsyncTask<String, Integer, JSONObject>() {
            String errorMessage = "";
            String deviceURL = "";
            String url = "";
            protected void onPreExecute() {
                super.onPreExecute();
                deviceURL = Utility.getURLOfDeviceDetails(context);
            }

            @Override
            protected JSONObject doInBackground(String... params) {
                JSONObject json = null;
                try {
                    // The whole inner URL is encoded, so its own "?", "&" and "=" stay inside
                    // SourceURL instead of splitting the outer query.
                    url = "https://trk.sdk-backend.example/mobibox/apis/dumperror-sdks?SourceURL="+
                           URLEncoder.encode("http://test.com?serviceid=" + mServiceId + "&mode=SDK&plmn=" + mPLMN+this.deviceURL+
                          Utility.getAuth_SDKVerParameters());

                    url = url + "&Value="+value+"&SourceResponse=&RelatedTo="+relatedTo;

                    if(Utility.AdvertisingId.length() == 0)
                    {
                        Utility.getGoogleAdId(mContext);
                        url= url + "&gps_adid="+ Utility.AdvertisingId;
                    }
                    else
                    {
                        url= url + "&gps_adid="+ Utility.AdvertisingId;
                    }
                    Logcat.e(TAG, "dump url: "+url);
                    // make request and get response
                    json = new TrackingSDK_JSONParser().getJSONFromUrl(url);
                } catch (Exception e) {
                    Logcat.e(TAG, "JSON Parser Error parsing data " + e.toString());
                    errorMessage = e.toString();
                }
                return json;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                if (result != null){
                    Logcat.e(TAG, "dump event: "+result.toString());
                }
            }
        }.execute();

    }

	/**
	 * The host app receives this only if it registers a receiver with LocalBroadcastManager for
	 * the "Tracking_SDK_Events" action; the message is in the TRACKING_EVENT_MSG extra.
	 */
	private void sendMessageToHostingApp(String msg) {
		Logcat.d(TAG, "sender Broadcasting message");
		Intent intent = new Intent("Tracking_SDK_Events");
		// You can also include some extra data.
		intent.putExtra("TRACKING_EVENT_MSG", msg);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}
	private void setIsAddToInstallCalled(Boolean value) {
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE); 
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_ISADDTOINSTTALLCALLED, value); 
        editor.commit();

    } 

    /**
     * Defaults to false, so a fresh install, or one whose preferences were cleared, triggers
     * addToInstall.
     */
    private Boolean getIsAddToInstallCalled() {
    	SharedPreferences settings = mContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE); 
        return settings.getBoolean(KEY_ISADDTOINSTTALLCALLED, false);

    } 

	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		// Starts true; any non-success result code or any exception turns it false, so GCM
		// registration starts only when Play Services reports SUCCESS.
		boolean checkPlayServicesStatus = true;
		try {
			GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
			int resultCode = apiAvailability.isGooglePlayServicesAvailable(mContext);
			if (resultCode != ConnectionResult.SUCCESS) {
				if (apiAvailability.isUserResolvableError(resultCode)) {
					// The cast requires mContext to be an Activity; otherwise the
					// ClassCastException is caught below and false is returned with no dialog
					// shown.
					apiAvailability.getErrorDialog((Activity) mContext, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
							.show();
				} else {
					Logcat.i(TAG, "device related: This device is not supported.");
				}
				checkPlayServicesStatus = false;
			}
		}catch (Exception exc){
			Logcat.e(TAG,"Error in checking googleplay services");
			checkPlayServicesStatus = false;
		}
		return checkPlayServicesStatus;
	}
}
