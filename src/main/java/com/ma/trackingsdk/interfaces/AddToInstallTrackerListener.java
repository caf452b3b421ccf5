/*
 * Callbacks for add-to-install: parsed JSON on success, a message on error.
 */
package com.ma.trackingsdk.interfaces;

import org.json.JSONObject;

public interface AddToInstallTrackerListener 
{
	void  onAddToInstallComplete(JSONObject object);
	void onAddToInstallError(String  string);
}
