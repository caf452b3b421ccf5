/*
 * Checks whether the user is subscribed and reports the result to the host context, which must
 * implement MobileArts_OnLookUp. When the stored "Mode" preference is "GoogleWallet", it binds to
 * the Play billing service, reads owned subscriptions, notifies the backend callback URL, and then
 * reports 0/"Active" or 1/"Non Active". In any other mode, SubscribersLookUP queries the lookup
 * endpoint and passes on the server's Status and Description. Both paths can show the upgrade
 * dialog when executeBilling is true. LookUpSubscriber stores the fields that the connection and
 * tasks read later, so it must run first.
 */
package com.ma.paymentsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;

import com.android.vending.billing.IInAppBillingService;
import com.ma.paymentsdk.interfaces.MobileArts_OnLookUp;
import com.ma.paymentsdk.utilities.Logcat;
import com.ma.paymentsdk.utilities.MobileArts_JSONParser;
import com.ma.paymentsdk.utilities.MobileArts_PreferenceData;
import com.ma.paymentsdk.utilities.MobileArts_Utility;

import java.util.ArrayList;

import org.json.JSONObject;

public class MobileArts_Lookup {

	private String mPhonenumber;
	private String mServiceId;
	private String mLangcode;
	private Context mContext;
	private boolean shouldExecBilling;
	public static int lookUpStatus;
	public static String lookupDescription;
	private static String TAG = "MobileArts_Lookup";
	IInAppBillingService mService;
	MobileArts_OnLookUp lookup;
	/**
	 * 
	 * @param context
	 *            Context of activity
	 * @param msisdn
	 *            Phone Number
	 * @param serviceId
	 *            service id
	 * @param langCode
	 *            Language Code
	 * @param executeBilling
	 *            show the upgrade dialog if the user is not subscribed
	 */
	public void LookUpSubscriber(Context context, String msisdn,
			String serviceId, String langCode, boolean executeBilling) {
		mPhonenumber = msisdn;
		mServiceId = serviceId;
		mLangcode = langCode;
		mContext = context;
		this.shouldExecBilling = executeBilling;
		// The cast throws ClassCastException if the context does not implement
		// MobileArts_OnLookUp, before any lookup starts.
		lookup = (MobileArts_OnLookUp) mContext;
		if(MobileArts_PreferenceData.getStringPref("Mode", mContext).equalsIgnoreCase("GoogleWallet")) {
			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
					serviceIntent.setPackage("com.android.vending");
					// Binding is asynchronous, so the result arrives later in
					// mServiceConn.onServiceConnected.
					context.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	
		}else {

		// The argument order msisdn, serviceId, langCode must match params[0], params[1] and
		// params[2] in doInBackground.
		new SubscribersLookUP().execute(msisdn, serviceId, langCode);
		}

	}
	
	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
			try {
				// Billing API version 3 with type "subs" and a null continuation token, so only
				// the first page of owned subscriptions is read.
				Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(), "subs", null);
				ArrayList<String> list = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				// Any owned subscription counts as subscribed; no SKU is checked.
				if (list != null && list.size() > 0) {

					callGoogleWalletCallback(0,"sub");
				
				}else if(list != null && list.size() == 0 && shouldExecBilling){
					// This branch shows the dialog but leaves the purchaseStatus preference as it
					// was; only the final branch clears it.
					callGoogleWalletCallback(1,"unsub");
					showUpgradeDialogue();
				}
				else {
					// This branch is reached for a null list, or for an empty list when billing is
					// not to be executed.
					MobileArts_PreferenceData.setBooleanPref("purchaseStatus", mContext, false);
					callGoogleWalletCallback(1,"unsub");
				}
			} catch (Exception e) {
				Logcat.e(TAG,"error while query subscription");
			}

			// The service is unbound after this single query, so each lookup binds again.
			if (mService != null) {
				mContext.unbindService(mServiceConn);

			}

		}
	};


	/** Queries the subscription status for the given MSISDN, service id and language code. */
	public class SubscribersLookUP extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				MobileArts_JSONParser jsonParser = MobileArts_JSONParser.getInstance();
				String url = "https://billing.example/API/Auth/Payment/LookUP.aspx?"
								+ "plmn=" + MobileArts_PreferenceData.getStringPref("key_plmn", mContext)
								+ "&MSISDN=" + params[0]
								+ "&serviceid=" + params[1] 
								+ "&langcode=" + params[2];
				url = url + MobileArts_Utility.getURLOfDeviceDetails(mContext);
				url = url + MobileArts_Utility.getAuthSDKVerParameters(mContext);
				Logcat.e(TAG, "subscriber lookup URL: " + url);
				// json stays null if the request throws, and onPostExecute then receives null.
				json = jsonParser.getJSONFromUrl(url);
			}  catch (Exception e) {
				Logcat.e(TAG, "subscriber lookup Error " + e.toString());
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			try {

			          // Only Error == 0 copies the server's Status and Description. Any other
			          // Error resets them to 0 and "". A null result throws here and is only
			          // logged, so the static fields keep the values from the previous lookup.
			          if (result.has("Error") && (result.getInt("Error")== 0)) {
				          lookUpStatus = result.getJSONObject("Result").getInt("Status");
				          lookupDescription = result.getJSONObject("Result").getString("Description");


				       } else {

				    	   lookUpStatus = 0;	   
				    	   lookupDescription = "";  

				            }

			       } catch (Exception e) {
			    	   Logcat.e(TAG,"json read error: " + e.toString());
			       }
			// Status 2 or 3 clears the stored purchase flag; other statuses leave it untouched.
			if (lookUpStatus == 2 || lookUpStatus == 3) {
				MobileArts_PreferenceData.setBooleanPref("purchaseStatus", mContext, false);
			}
 
		if ((lookUpStatus == 2 || lookUpStatus == 3) && shouldExecBilling) {
			showUpgradeDialogue();
	      }
		// The callback runs on the main thread on every path, including after a parse exception.
		lookup.lookupResult(lookUpStatus, lookupDescription);
			super.onPostExecute(result);

		}

	}
	/**
	 * The dialog cannot be cancelled. Upgrade opens MobileArts_BillingActivity with
	 * FromWhere=InsideApp, and the free-version button only closes the dialog. mContext must be an
	 * Activity for the dialog to show.
	 */
	private void showUpgradeDialogue() {

	AlertDialog.Builder bld = new AlertDialog.Builder(mContext);
	bld.setMessage(mContext.getString(R.string.lookup_subscribe));
	bld.setCancelable(false);
	bld.setPositiveButton(mContext.getString(R.string.upgrade),
	new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Intent intent= new Intent(mContext,MobileArts_BillingActivity.class);
			intent.putExtra("FromWhere", "InsideApp");
			mContext.startActivity(intent);

		}
	});
	bld.setNegativeButton(mContext.getString(R.string.free_version),
	new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			
		}
	});
	bld.create().show();

	}
	/**
	 * val selects what is reported to the listener (0 gives 0/"Active", anything else gives 1/"Non
	 * Active"), and status is the value sent to the backend.
	 */
	private void callGoogleWalletCallback(final int val, final String status) {

		new AsyncTask<Void, Integer, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				JSONObject jsonResult = null;
				try { 
					
					MobileArts_JSONParser jsonParser = MobileArts_JSONParser.getInstance();
					String url = "https://billing.example/API/Auth/Payment/GoogleWalletCallBack.aspx"
					+ "?serviceid=" + mServiceId
					+ "&langcode=" + mLangcode
					+ "&Receiver=" + mPhonenumber
					+ "&status=" + status
					+ MobileArts_Utility.getURLOfDeviceDetails(mContext)
					+ MobileArts_Utility.getAuthSDKVerParameters(mContext);

					
					Logcat.e(TAG, "google wallet call back Url: " + url);
					try {
						jsonResult = jsonParser.getJSONFromUrl(url);
					} catch (Exception e) {
						Logcat.e(TAG, "error: " + e.toString());
					}

				} catch (Exception e) {
					Logcat.e(TAG, "GetPaymentInfo Error: " + e.toString());
				}

				return jsonResult;
			}

			@Override
			protected void onPostExecute(JSONObject jsonObject) {
				
				// The backend response is ignored, so the listener is called even when the request
				// failed and jsonObject is null.
				if(val==0){
					lookup.lookupResult(0, "Active");
				}else{
					lookup.lookupResult(1, "Non Active");
				}
				
				super.onPostExecute(jsonObject);
			}
		}.execute();
	}
}
