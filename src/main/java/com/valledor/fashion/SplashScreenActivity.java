/*
 * Drives app start-up. It stores a new session id, creates the shared tracker with it, saves the
 * device locale as the language and, when online, asks the server for the current version in the
 * background. Unless a forced update is due, navigateNext either runs a subscriber lookup for
 * users who are already billed or opens the billing activity. lookupResult and onActivityResult
 * then route to the portal, a blocking message dialog or the billing screen. While billing is
 * open, a local receiver forwards each payment event to the tracker.
 */
package com.valledor.fashion;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.ma.paymentsdk.MobileArts_BillingActivity;
import com.ma.paymentsdk.MobileArts_Lookup;
import com.ma.paymentsdk.interfaces.MobileArts_OnLookUp;
import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.ma.paymentsdk.utilities.Logcat;
import com.ma.paymentsdk.utilities.MobileArts_JSONParser;
import com.ma.trackingsdk.MATracker;
import com.ma.trackingsdk.interfaces.EventTrackerListener;
import com.valledor.fashion.objects.Global;
import com.valledor.fashion.objects.PreferenceData;
import com.valledor.fashion.objects.Utility;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity implements MobileArts_OnLookUp
{
	public static final String tag = "SplashScreenActivity";
	/**
	 * Fresh on every onCreate; the same value is saved as "session_id", which PortalViewActivity
	 * puts into its URL.
	 */
	private String sessionId;
	/**
	 * Request code for the billing activity, matched in onActivityResult.
	 */
	private final int BILLING_CODE=11;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		sessionId = UUID.randomUUID().toString();
		PreferenceData.setStringPref("session_id",this,sessionId);
		
		try
		{
			setContentView(R.layout.activity_splashscreen);
			// Both the payment and the tracking loggers are turned off before the tracker is
			// created.
			Logcat.ALLOW_LOG = false;
			com.ma.trackingsdk.Utilities.Logcat.ALLOW_LOG=false;
			
			// Kept in Global because mPaymentEventReceiver sends its events through
			// Global.maTracker.
			Global.maTracker = new MATracker(this,sessionId);
			// Runs before anything that reads the "language" preference, which callLookup and the
			// portal URL both use.
			setLocale();//For language
			Utility.setPaymentValues(this);//Set all credentials
			if (Utility.isOnline(this))
			{
				checkForVersion();
			}
			else
			{
				Toast.makeText(this, R.string.no_internet_connexion,Toast.LENGTH_LONG).show();
				finish();
			}

		}
		catch (Exception e)
		{
			// Any setup failure is only logged; the splash screen then stays up without navigating
			// anywhere.
			Log.e(tag,"home error "+e.toString());
		}
		
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		Adjust.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		Adjust.onResume();
	}
	
	private void navigateNext() 
	{
		Log.e(tag,"nav next called");
		if (Utility.isOnline(this))
		{
			if(MobileArts_Billing.getBillingStatus(this))//true if user is subscribed to the service
			{
				callLookup();
			}
			else//else go for payment(subscription)
			{
				// The receiver is registered just before the billing activity starts and
				// unregistered in onActivityResult, so payment events are forwarded only while
				// billing runs.
				LocalBroadcastManager.getInstance(this).registerReceiver(mPaymentEventReceiver, new IntentFilter("Payment_SDK_Events"));
				Intent it = new Intent(this, MobileArts_BillingActivity.class);
				it.putExtra("FromWhere", "InsideApp");
				startActivityForResult(it, BILLING_CODE);
			}
		}
		else{
			Toast.makeText(this, R.string.no_internet_connexion,Toast.LENGTH_LONG).show();
			finish();
		}
		
		
	}
	

	//to check in case of Repeat authentication: check subscription status of user
	//for details see class: MobileArts_Lookup

	private void callLookup()
	{
		MobileArts_Lookup lookup = new MobileArts_Lookup();
		// This activity is passed as the lookup callback, so the answer arrives in lookupResult;
		// the trailing false is the portal flag.
		String phonenum = MobileArts_Billing.getCorrectedPhoneNumber(this);
		// To make a lookup call you can send user's msisdn if you have or you can send empty string "";
		// You can also provide portal flag. See LookUpSubscriber() method in MobileArts_Lookup class.
		lookup.LookUpSubscriber(this, phonenum, getString(R.string.serviceId), PreferenceData.getStringPref("language", this), false);
	}
	
	@Override
	public void lookupResult(int callState, String Description)
	{
		Log.e(tag,"User status: "+callState+" description: "+Description);
		try
		{
			// callState 2 or 3 sends the user back to billing, 1 shows the recharge message, and
			// any other value, e.g. 0, opens the portal. An exception in these steps also opens
			// the portal.
			if (callState==2 || callState==3)//subscription expired//unsubscribed
			{
				LocalBroadcastManager.getInstance(this).registerReceiver(
						mPaymentEventReceiver,
						new IntentFilter("Payment_SDK_Events"));
				Intent it = new Intent(this, MobileArts_BillingActivity.class);
				it.putExtra("FromWhere", "InsideApp");
				startActivityForResult(it, BILLING_CODE);
				
			}
			else
			{
				if (callState==1)//no reload
				{
					showDialog(getString(R.string.recharge_phone));
					
				}
				else
				{
					callPortalUrl();
				}
			}
		}
		catch (Exception e)
		{
			callPortalUrl();
		}
		
	}
	
	private void callPortalUrl()
	{
		Intent browserIntent = new Intent(this,PortalViewActivity.class);
		startActivity(browserIntent);
		// Finishing here keeps the splash screen off the back stack beneath the portal.
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(tag,"onActivityResult");
		// The receiver is unregistered for any request code, before the result is inspected,
		// matching the registration made before each billing launch.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mPaymentEventReceiver);
		if (requestCode==BILLING_CODE)
		{
			// RESULT_OK opens the portal when billing now reports a subscription or getIsFreelink
			// is true, and otherwise shows the failure dialog. RESULT_CANCELED shows that dialog.
			// Other result codes leave the splash screen as it is.
			if (resultCode==Activity.RESULT_OK)
			{
				if (MobileArts_Billing.getBillingStatus(this)) 
				{
					//user subscribed/ subscription successful
					callPortalUrl();
				}else 
				{ 
					//Subscription process failed
					if (MobileArts_Billing.getIsFreelink(this)) 
					{
						//freelink lets the user use the service 
						//even after subscription is unsuccessful
						callPortalUrl();
					}else 
					{
						showDialog("Subscription unsuccessful");
					}
				}
			}
			if (resultCode==Activity.RESULT_CANCELED) 
			{
				showDialog("Subscription unsuccessful");
				Log.e(tag, "Result: Payment Unsuccessful");
			}
		}
	}


	
	//for version check
	private void checkForVersion()
	{
		// The version request runs off the UI thread; onPostExecute runs on it, so dialogs and
		// navigation can be started there.
		new AsyncTask<Void, Integer, JSONObject>()
		{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
			}
			
			@Override
			protected JSONObject doInBackground(Void... arg0)
			{
				MobileArts_JSONParser jParser = new MobileArts_JSONParser();
				String url = "https://content-portal.example/API/CheckVersion.aspx?" + "IDService=" + getString(R.string.serviceId) + "&createdAt=" + System.currentTimeMillis();
				return jParser.getJSONFromUrl(url);
			}
			@Override
			protected void onPostExecute(JSONObject jsonObj)
			{
				try
				{
					Log.e("json result", jsonObj.toString());
					// With these defaults, a reply without "Error" counts as failed, and a reply
					// without currentVer leaves 0, which a positive versionCode never falls below.
					// Either way, navigateNext runs.
					int currServerVer = 0;
					int error = 1;
					boolean isForceUpdate = false;
					PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					int appVersion = pInfo.versionCode;

					if (jsonObj != null) 
					{
						if (jsonObj.has("Error")) 
						{
							error = jsonObj.getInt("Error");
						}
						if (error == 0) 
						{
							if (jsonObj.has("currentVer")) 
							{
								currServerVer = jsonObj.getInt("currentVer");
							}
							if (jsonObj.has("isForceUpdate")) 
							{
								isForceUpdate = jsonObj.getBoolean("isForceUpdate");
							}
							// Example: versionCode 5 with currentVer 6 and isForceUpdate true
							// shows the blocking dialog; with isForceUpdate false or currentVer 5,
							// navigateNext runs. Both buttons finish the activity, so the app
							// cannot continue without updating.
							if (isForceUpdate && appVersion < currServerVer) 
							{
								AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this);
								builder.setCancelable(false);
								builder.setMessage("App needs latest update.")
										.setPositiveButton("Update", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												Uri uri = Uri.parse("market://details?id=" + getPackageName());
												Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
												goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
														Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
														Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
												try {
													startActivity(goToMarket);
													finish();
												} catch (ActivityNotFoundException e) {
													// When no app handles market: links, the store's web
													// page is opened instead.
													startActivity(new Intent(Intent.ACTION_VIEW,
															Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
													finish();
												}
											}
										})
										.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												finish();
											}
										});
								// Show the update dialog
								builder.show();
							}
							else 
							{
								Log.e(tag,"checkForVersion finish: else if(isForceUpdate && appVersion<currServerVer) ");
								navigateNext();

							}
						} else {
							navigateNext();
						}
					} else
					{
						navigateNext();
					}
				} catch (Exception e) 
				{
					navigateNext();
				}
				super.onPostExecute(jsonObj);

			}
		}.execute();
	}

	//Below code is used for other events during subscription process
	
    private BroadcastReceiver mPaymentEventReceiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(final Context context, Intent intent) 
        {
            try
            {
                // The event name and the optional ERROR_MSG, empty when absent, are sent as a
                // tracker event; send errors are ignored.
                String message = intent.getStringExtra("PAYMENT_EVENT");
                String value="";
                if (intent.hasExtra("ERROR_MSG"))
                {
                    value = intent.getStringExtra("ERROR_MSG");
                }

                Global.maTracker.sendEvent(message,value,new EventTrackerListener() {
					
					@Override
					public void onSendEventError(String error) {
					}
					
					@Override
					public void onSendEventComplete(JSONObject obj) {
						Log.e(tag,"Event sent successful: " + obj.toString());
					}
				}, context);
                
                Log.e(tag,"receiver Got message: " + message);
                Log.e(tag,"receiver Got value: " + value);
                
            }
            catch(Exception e)
            {
            	Log.e(tag,"receiver Exception: " + e.toString());
            }
        }
    };
	
	/**
	 * The dialog cannot be dismissed without its button. Pressing it opens the portal when
	 * getIsFreelink is true and finishes the activity otherwise.
	 */
	private void showDialog(String msg)
	{
		AlertDialog.Builder bld = new AlertDialog.Builder(SplashScreenActivity.this);
		bld.setCancelable(false);
		bld.setMessage(msg);
		bld.setPositiveButton(getString(R.string.ok),
				new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						if(MobileArts_Billing.getIsFreelink(SplashScreenActivity.this))
						{
							callPortalUrl();
						}
						else{
							dialogInterface.dismiss();
							finish();
						}
						
					}
				});
		bld.create().show();
	}
	
	//to set language
	private void setLocale()
	{
		try
		{
			// Locale.toString gives values such as "en_US"; if this fails, the stored language is
			// left unchanged.
			String deviceLan = Locale.getDefault().toString();
			PreferenceData.setStringPref("language", this, deviceLan);
		}
		catch(Exception e)
		{
		}
	}
	
}
