/*
 * Runs once per install referrer broadcast until a "CampaignId" preference exists. It URL-encodes
 * the intent's "referrer" extra and keeps it in the shared static rawReferrer. When the device is
 * online, it hands that value to the tracker's broadcast call, creating a tracker first if none
 * exists. The broadcast result is only logged.
 */
package com.ma.trackingsdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ma.trackingsdk.MATracker;
import com.ma.trackingsdk.Utilities.Logcat;
import com.ma.trackingsdk.Utilities.Utility;
import com.ma.trackingsdk.interfaces.BroadCastTrackerListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class MA_CampaignTrackingReceiver extends BroadcastReceiver
{
	private static final String TAG = "MA_CampaignTrackingReceiver";
	public static String rawReferrer;
	private Context appContext;
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// Must be set before getStringPref, which reads preferences through it.
		appContext = context;
		if(getStringPref("CampaignId").isEmpty())
		{
			Logcat.e(TAG,"campaign tracking called");
			rawReferrer = intent.getStringExtra("referrer");
			Logcat.e(TAG,"Raw Referrer: " + rawReferrer);
			if (rawReferrer != null)
			{
				try {
					// If encoding fails, rawReferrer keeps the unencoded value and is still sent.
					rawReferrer = URLEncoder.encode(rawReferrer , "UTF-8");
					Logcat.e(TAG,"Encoded referrer: " + rawReferrer);
		    	} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
		    	}
			}
			
			if(rawReferrer!=null && Utility.isOnline(context))
			{
				if(MATracker.tracker !=null)
				{
				callTracker(rawReferrer,context);
				}
				else
				{
					// callTracker dereferences MATracker.tracker, so this branch needs the new
					// instance to have set it.
					new MATracker(context,MATracker.sessionId);
					callTracker(rawReferrer,context);
				}
			}
			else
			{
                Logcat.e(TAG,"campaign tracking No Value in rawReferrer");
			}
		}
		
	}
	
	
	public void callTracker(String rawReferrer,Context context)
	{
		MATracker.tracker.broadcast(rawReferrer,new BroadCastTrackerListener() {
			
			@Override
			public void onBroadCastError(String error) {
				Logcat.e(TAG,"broadcast failed ");
			}
			
			@Override
			public void onBroadCastComplete(JSONObject jsonObj) {
				Logcat.e(TAG,"broadcast called ");
				
			}
		},context);
	}
	
	/**
	 * Returns "" for a missing key, which onReceive treats as not yet tracked.
	 */
	private String getStringPref(String key){
		SharedPreferences pref = appContext.getSharedPreferences(("TrackingSDKPref"),Context.MODE_PRIVATE);
	    return pref.getString(key, "");
	}

}
