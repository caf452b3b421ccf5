/*
 * Receives incoming SMS broadcasts, joins the body of a multipart message, and acts only when the
 * sender matches the configured PINCODE sender ID. It then sends the text and the billing settings
 * to a parse endpoint on a background task. On a success response, and only while auto pincode
 * detection is on and the isWaitingForPincode preference is set, the returned pincode goes to the
 * running MobileArts_BillingActivity, or starts that activity with it as the "smsBroadcast" extra.
 */
package com.ma.paymentsdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.ma.paymentsdk.MobileArts_BillingActivity;
import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.ma.paymentsdk.utilities.Logcat;
import com.ma.paymentsdk.utilities.MobileArts_JSONParser;
import com.ma.paymentsdk.utilities.MobileArts_PreferenceData;
import com.ma.paymentsdk.utilities.MobileArts_Utility;

import java.net.URLEncoder;

import org.json.JSONObject;

public class MobileArts_MessageReceiver extends BroadcastReceiver {

	public static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	private static final String TAG = "PaymentSDK_MessageReceiver";
	@Override
	public void onReceive(final Context context, Intent intent) {
		Logcat.e(TAG, "onReceive");
		final String action = intent.getAction();
		try {
			if (action.equalsIgnoreCase(SMS_RECEIVED)) {
				SmsMessage msgs[] = null;
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					String completemessage = "";
					// "pdus" holds one raw PDU per part of a multipart SMS.
					Object[] pdus = (Object[]) bundle.get("pdus");
					msgs = new SmsMessage[pdus.length];
					for (int i = 0; i < msgs.length; i++) {
						msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
						// Bodies are joined in the order the parts were delivered.
						completemessage = completemessage
								+ msgs[i].getMessageBody();
					}
					// The sender address and the non-empty body check come from the first part
					// only.
					SmsMessage sms = SmsMessage
							.createFromPdu((byte[]) pdus[0]);

					if (sms != null && sms.getOriginatingAddress() != null
							&& sms.getMessageBody().length() != 0) {
						processMessage(context, sms.getOriginatingAddress(),
								completemessage);
					} else
						Logcat.e(TAG, "something wrong with msg");

				} else
					Logcat.e(TAG, "message null");

			} else
				Logcat.e(TAG, "bundle null");
		} catch (Exception e) {
			Logcat.e(TAG, "Exception : " + e.toString());
		}
	}

	private void processMessage(final Context context,
			final String originatingAddress, final String messagetext) {
		final MobileArts_Billing mBillingInfo = MobileArts_Billing
				.getInstance(context);
		if (mBillingInfo != null) {
			try {
				Logcat.e(TAG, "orginating address: " + originatingAddress);
				Logcat.e(TAG, "sms number: " + mBillingInfo.getPINCODE_SenderID());
				// Only an exact, case-insensitive match proceeds; other senders are ignored
				// without a log.
				if (originatingAddress.equalsIgnoreCase(mBillingInfo.getPINCODE_SenderID())) {
					Logcat.e(TAG, "found match found with " + originatingAddress);
					new AsyncTask<String, Integer, JSONObject>() {
						MobileArts_Billing mBillingInfo;
						String type = "";

						@Override
						protected void onPreExecute() {
							// The type is fixed on the main thread when the task starts: "pincode"
							// while waiting for a pincode, otherwise "general".
							if (!MobileArts_PreferenceData.getBooleanPref("isWaitingForPincode", context))
								type = "general";
							else
								type = "pincode";
							super.onPreExecute();
						}

						@Override
						protected JSONObject doInBackground(String... params) {
							// This task field shadows the outer mBillingInfo and is fetched again
							// on the background thread.
							mBillingInfo = MobileArts_Billing.getInstance(context);
							JSONObject json = null;
							String url;

							url = "https://trk.billing.example/ParsePincode?"
									+ "&message=" + URLEncoder.encode(messagetext)
									+ "&type=" + type
									+ "&serviceid=" + mBillingInfo.getServiceId()
									+ "&plmn=" + mBillingInfo.getPLMN()
									+ "&langcode=" + mBillingInfo.getLanguage()
									+ "&Receiver=" + mBillingInfo.getBillingPhoneNumber()
									+ "&mode=SDK"
									+ "&PINCODE_SenderID=" + mBillingInfo.getPINCODE_SenderID()
									+ "&SMS_OptIn_Short_code="+ mBillingInfo.getSMS_OptIn_Short_code()
									+ "&SMS_OptOut_Short_code=" + mBillingInfo.getSMS_OptOut_Short_code()
									+ "&Keyword="+ URLEncoder.encode(mBillingInfo.getSMSPrefix())
									+ "&UnsubKeyword="+ URLEncoder.encode(mBillingInfo.getUnsubway())
									+ "&BillingMode="+ mBillingInfo.getMode()
									+ "&AutoPinCodeDetection="+ mBillingInfo.isAutoPincodeDetection()
									+ "&AutoPinCodeVerification="+ mBillingInfo.isAutoPincodeVerification()
									+ "&CGType=" + mBillingInfo.getCG_TYPE();

							// The device and SDK parameters are appended after the billing fields.
							url = url + MobileArts_Utility.getURLOfDeviceDetails(context);
							url = url + MobileArts_Utility.getAuthSDKVerParameters(context);
							Logcat.e(TAG, "url: " + url);
							try {
								// On failure json stays null, and onPostExecute then skips all
								// processing.
								json = new MobileArts_JSONParser().getJSONFromUrl(url);
							} catch (Exception e) {
								Logcat.e(TAG, "error: " + e.toString());
							}
							return json;
						}

						@Override
						protected void onPostExecute(JSONObject jsonObject) {
							if (jsonObject != null) {
								try {
									Logcat.e(TAG, "result ->"+ jsonObject.toString());
									if (jsonObject.has("Error")&& jsonObject.getInt("Error") == 0) {
										// A success response carries the pincode as the string in
										// "Result".
										String pincode = jsonObject.getString("Result");
										// The waiting flag is read again after the request, so a
										// pincode that arrives after waiting has ended is dropped.
										if (mBillingInfo.isAutoPincodeDetection()
												&& MobileArts_PreferenceData.getBooleanPref("isWaitingForPincode", context)) {
											MobileArts_BillingActivity mActivity = MobileArts_BillingActivity.getInstance();
											if (mActivity != null) {
												// A live activity instance gets the pincode directly
												// without starting a new activity.
												mActivity.onSmsDialogVerify(pincode);
											} else {
												Intent intentBilling = new Intent(context, MobileArts_BillingActivity.class);
												intentBilling.putExtra("smsBroadcast", pincode);
												// FLAG_ACTIVITY_NEW_TASK is required when starting
												// an activity from a receiver's non-Activity
												// context.
												intentBilling.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												context.startActivity(intentBilling);
											}
										}
									} else {
										Logcat.e(TAG, "pincode api error");
									}
								} catch (Exception e) {
									Logcat.e(TAG, "error pincode exception");
								}
							}
							super.onPostExecute(jsonObject);
						}
					}.execute();
				}
			} catch (Exception e) {
				Logcat.e(TAG, "error: " + e.toString());
			}
		}
	}
	
}
