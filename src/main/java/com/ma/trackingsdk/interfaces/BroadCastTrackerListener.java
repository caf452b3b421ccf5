/*
 * Callbacks for a referrer broadcast: JSON result on success, message on error.
 */
package com.ma.trackingsdk.interfaces;

import org.json.JSONObject;

public interface BroadCastTrackerListener 
{
	void  onBroadCastComplete(JSONObject object);
	void onBroadCastError(String  string);
}
