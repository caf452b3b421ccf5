/*
 * Callbacks for a sent event: JSON result on success, message on error.
 */
package com.ma.trackingsdk.interfaces;

import org.json.JSONObject;

public interface EventTrackerListener 
{
	void  onSendEventComplete(JSONObject object);
	void onSendEventError(String  string);
}
