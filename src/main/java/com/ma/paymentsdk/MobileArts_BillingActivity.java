/*
 * The screen keeps a static reference to itself in instance while it is alive, and the SMS
 * verification callback can reach it through getInstance. onCreate checks the network, wires the
 * buttons, and starts LoadBillingInfo behind the shared progress dialog. When that task finishes,
 * it decides whether a full version is offered and shows the phone-number step. The action button
 * then goes to subscribe or verify, depending on mCodeStep. subscribe branches on the billing
 * mode: it sends an SMS itself, asks the Play in-app billing service for a buy intent, or asks the
 * server through PaymentAction. The outcome is kept in the preferences flags purchaseStatus,
 * isWaitingForPincode and BillingNumber.
 */
package com.ma.paymentsdk;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.ma.paymentsdk.interfaces.MobileArts_CountrySelect;
import com.ma.paymentsdk.interfaces.MobileArts_OnSmsVerificationDialog;
import com.ma.paymentsdk.objects.BroadcastEvents;
import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.ma.paymentsdk.objects.MobileArts_Constants;
import com.ma.paymentsdk.objects.MobileArts_Dialogs;
import com.ma.paymentsdk.objects.MobileArts_PhoneDetails;
import com.ma.paymentsdk.sdktextobjects.SDKTexts;
import com.ma.paymentsdk.themeobjects.GeneralLink;
import com.ma.paymentsdk.themeobjects.OTP;
import com.ma.paymentsdk.themeobjects.ThemeNew;
import com.ma.paymentsdk.utilities.Logcat;
import com.ma.paymentsdk.utilities.MobileArts_JSONParser;
import com.ma.paymentsdk.utilities.MobileArts_PreferenceData;
import com.ma.paymentsdk.utilities.MobileArts_Utility;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The subscription screen: the phone-number step (OTP), then the code step (VCODE), themed and
 * worded by the billing server's settings. It returns RESULT_OK once subscribed or on the free link,
 * RESULT_CANCELED otherwise.
 */
public class MobileArts_BillingActivity extends AppCompatActivity
		implements MobileArts_CountrySelect, MobileArts_OnSmsVerificationDialog {

	private static final String TAG = "MobileArts_BillingActivity";
	/**
	 * The two request codes differ so that onActivityResult and onRequestPermissionsResult can
	 * each recognise their own reply.
	 */
	private static final int GOOGLE_WALLET_CODE = 1001;
	private static final int SMS_PERMISSION_CODE = 1002;
	/**
	 * This is set in onCreate and cleared in onDestroy only while it still points at the screen
	 * being destroyed, so getInstance returns null when no screen is alive.
	 */
	private static MobileArts_BillingActivity instance;

	private MobileArts_Billing mBillingInfo;
	private View mLayout, mPanel;
	private TextView mHeader, mDisclaimer, mChargingDisclaimer, mAskAgain, mFreeLink, mTerms, mPrivacy;
	private EditText mInput;
	private Button mCountry, mAction;
	/**
	 * This is written only by showStep, and it decides whether the action button verifies a code
	 * or subscribes a number.
	 */
	private boolean mCodeStep;
	/**
	 * This is true only when the payment info carries a non-empty PAYMENTDETAILS array; when
	 * false, showStep hides the input, the action and country buttons, and the terms and privacy
	 * links.
	 */
	private boolean mFullVersion;
	/**
	 * This is the pincode passed in the "smsBroadcast" extra, or null when the screen was opened
	 * normally; it is applied once after the first load and then cleared.
	 */
	private String mSmsCode;

	public static MobileArts_BillingActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billing);
		// This is set before the online check, so even a screen that leaves at once is briefly
		// reachable; onDestroy clears it again.
		instance = this;
		mLayout = findViewById(R.id.billing_layout);
		mPanel = findViewById(R.id.billing_panel);
		mHeader = (TextView) findViewById(R.id.billing_header);
		mDisclaimer = (TextView) findViewById(R.id.billing_disclaimer);
		mChargingDisclaimer = (TextView) findViewById(R.id.billing_charging_disclaimer);
		mAskAgain = (TextView) findViewById(R.id.billing_ask_again);
		mFreeLink = (TextView) findViewById(R.id.billing_free_link);
		mTerms = (TextView) findViewById(R.id.billing_terms);
		mPrivacy = (TextView) findViewById(R.id.billing_privacy);
		mInput = (EditText) findViewById(R.id.billing_input);
		mCountry = (Button) findViewById(R.id.billing_country);
		mAction = (Button) findViewById(R.id.billing_action);
		mSmsCode = getIntent().getStringExtra("smsBroadcast");

		mBillingInfo = MobileArts_Billing.getInstance(this);
		mBillingInfo.setFromWhere(getIntent().getStringExtra(MobileArts_Constants.FROMWHERE));
		// Parsing an empty JSONObject gives a texts object before the server has sent any, so the
		// getSdkTexts() calls below never meet null.
		if (mBillingInfo.getSdkTexts() == null) {
			mBillingInfo.setSdkTexts(new SDKTexts().getSDKTextFromJson(new JSONObject()));
		}
		// The check runs before any listener or load; the return is needed because finish() does
		// not stop the rest of onCreate from running.
		if (!MobileArts_Utility.isOnline(this)) {
			leave(mBillingInfo.getSdkTexts().getmInternetConnectionError(), RESULT_CANCELED);
			return;
		}
		mCountry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen country comes back through onCountrySelected, which this activity
				// implements.
				SelectCountry.newInstance(0).show(getFragmentManager(), "SelectCountry");
			}
		});
		mAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCodeStep) {
					verify();
				} else {
					// The typed number is only trimmed here; subscribe decides whether it is
					// acceptable.
					subscribe(mInput.getText().toString().trim());
				}
			}
		});
		mAskAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asking again resends to the saved corrected number, because on the code step the
				// input holds the code, not the number.
				subscribe(MobileArts_Billing.getCorrectedPhoneNumber(MobileArts_BillingActivity.this));
			}
		});
		mFreeLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The free link returns RESULT_OK without setting purchaseStatus, unlike every
				// paid path below.
				BroadcastEvents.sendLimitedVersion(MobileArts_BillingActivity.this);
				setResult(RESULT_OK);
				finish();
			}
		});
		mTerms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// openBrowser adds the service id and language to either page address.
				openBrowser(MobileArts_Constants.TERMSURL);
			}
		});
		mPrivacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openBrowser(MobileArts_Constants.PRIVACYURL);
			}
		});
		// The dialog is created once here; LoadBillingInfo, PaymentAction and onCountrySelected
		// only show and dismiss this same dialog.
		MobileArts_Dialogs.createProgressDialog(this, "", mBillingInfo.getSdkTexts().getmPleaseWait(), false);
		MobileArts_Dialogs.showProgressDialog();
		new LoadBillingInfo(true).execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog from outliving the screen when it is destroyed during a
		// load.
		MobileArts_Dialogs.dismissProgressDialog();
		// A newer screen, such as one reopened by an SMS, may already have replaced instance, so
		// only this screen's own reference is cleared.
		if (instance == this) {
			instance = null;
		}
		// isFinishing separates a real close from a recreation, so the waiting flag survives a
		// rotation but not leaving the screen.
		if (isFinishing()) {
			MobileArts_PreferenceData.setBooleanPref("isWaitingForPincode", this, false);
		}
	}

	/** Loads the settings (when asked) and the payment details of the known number. */
	private class LoadBillingInfo extends AsyncTask<Void, Void, JSONObject> {
		/**
		 * This is false on a country change, which reloads only the payment details and keeps the
		 * theme and texts already loaded.
		 */
		private final boolean withSettings;

		LoadBillingInfo(boolean withSettings) {
			this.withSettings = withSettings;
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			MobileArts_BillingActivity context = MobileArts_BillingActivity.this;
			// The PLMN is stored on the billing object because PaymentAction reads it back from
			// there.
			String plmn = MobileArts_Billing.getCorrectedPLMN(context);
			if (plmn.isEmpty()) {
				plmn = MobileArts_PhoneDetails.getPLMN(context);
			}
			mBillingInfo.setPLMN(plmn);
			if (withSettings) {
				String url = MobileArts_Constants.GET_SETTINGS_URL
						+ "serviceid=" + mBillingInfo.getServiceId()
						+ "&langcode=" + mBillingInfo.getLanguage()
						+ "&plmn=" + plmn
						+ "&msisdn=" + MobileArts_Billing.getCorrectedPhoneNumber(context)
						+ MobileArts_Utility.getURLOfDeviceDetails(context)
						+ MobileArts_Utility.getAuthSDKVerParameters(context);
				JSONObject settings = MobileArts_JSONParser.getInstance().getJSONFromUrl(url);
				// Without settings, no payment info is fetched; the null result makes
				// onPostExecute leave with the server error.
				if (settings == null) {
					return null;
				}
				// This must run before getPaymentInfo below, since the number that call reads is
				// saved by applying the settings.
				MobileArts_Billing.setmBillingInfoFromSettingsJson(settings, context);
			}
			// the settings' corrected number is saved as "BillingNumber" already
			JSONObject payment = MobileArts_Billing.getPaymentInfo(MobileArts_Billing.getCorrectedPhoneNumber(context), context);
			MobileArts_Billing.getPaymentDetailsFromJson(context, payment);
			return payment;
		}

		@Override
		protected void onPostExecute(JSONObject payment) {
			MobileArts_Dialogs.dismissProgressDialog();
			// A failed settings call and a null payment reply both end the screen with
			// RESULT_CANCELED.
			if (payment == null) {
				leave(mBillingInfo.getSdkTexts().getmServerConnectionError(), RESULT_CANCELED);
				return;
			}
			JSONArray details = payment.optJSONArray(MobileArts_Constants.PAYMENTDETAILS);
			// For example, a country with no payment details yields an empty array, so
			// mFullVersion is false and only the disclaimer and any links remain.
			mFullVersion = details != null && details.length() > 0;
			// showStep fills the disclaimer from the settings, so the not-allowed text must be set
			// after it.
			showStep(false);
			if (!mFullVersion) {
				mDisclaimer.setText(mBillingInfo.getSdkTexts().getmFullVersionNotAllowed());
			} else if (mSmsCode != null) {
				onSmsDialogVerify(mSmsCode);
				mSmsCode = null;
			}
		}
	}

	/** Shows the phone-number step or the code step, themed. */
	private void showStep(boolean codeStep) {
		mCodeStep = codeStep;
		// A missing theme becomes a fresh ThemeNew, so every section below checks its own part for
		// null before using it.
		ThemeNew theme = mBillingInfo.getThemenew() == null ? new ThemeNew() : mBillingInfo.getThemenew();
		SDKTexts texts = mBillingInfo.getSdkTexts();
		Typeface font = Typeface.create(theme.getmFontFamily(), Typeface.NORMAL);
		// The EditText and the two Buttons are TextView subclasses, so one loop sets the font on
		// all ten views.
		for (TextView view : new TextView[] {mHeader, mDisclaimer, mChargingDisclaimer, mAskAgain, mFreeLink,
				mTerms, mPrivacy, mInput, mCountry, mAction}) {
			view.setTypeface(font);
		}
		if (theme.getmThemeBackground() != null) {
			paint(mLayout, theme.getmThemeBackground().getmColor(), null);
		}
		if (theme.getmPanel() != null) {
			paint(mPanel, theme.getmPanel().getmColor(), null);
		}
		// The code step's Vcode parts fit these variables because Vcode extends OTP.
		OTP header = null, textBox = null, button = null;
		if (theme.getmHeader() != null) {
			paint(mHeader, theme.getmHeader().getmBackgroundColor(), theme.getmHeader().getmFontColor());
			header = codeStep ? theme.getmHeader().getmVcode() : theme.getmHeader().getmOTP();
		}
		if (theme.getmTextBox() != null) {
			paint(mInput, null, theme.getmTextBox().getmFontColor());
			textBox = codeStep ? theme.getmTextBox().getmVcode() : theme.getmTextBox().getmOTP();
		}
		if (theme.getmButton() != null) {
			paint(mAction, theme.getmButton().getmBackgroundColor(), theme.getmButton().getmFontColor());
			paint(mCountry, theme.getmButton().getmBackgroundColor(), theme.getmButton().getmFontColor());
			button = codeStep ? theme.getmButton().getmVcode() : theme.getmButton().getmOTP();
		}
		// text() falls back when the theme part is missing or blank; for example, a button OTP
		// with text "" on the phone step gives "Subscribe".
		mHeader.setText(text(header, texts.getmWelcome()));
		mInput.setHint(text(textBox, codeStep ? "Code" : "Phone number"));
		mAction.setText(text(button, codeStep ? "Verify" : "Subscribe"));
		mDisclaimer.setText(html(codeStep ? mBillingInfo.getVcodeDisclaimer() : mBillingInfo.getDisclaimer()));
		mChargingDisclaimer.setText(html(codeStep ? mBillingInfo.getVcodeChargingDisclaimer()
				: mBillingInfo.getChargingDisclaimer()));
		// Clearing the input on the code step keeps the phone number from being sent as the
		// pincode.
		mInput.setText(codeStep ? "" : MobileArts_Billing.getCorrectedPhoneNumber(this));
		mCountry.setText(mBillingInfo.getCountryCode());
		// The country button shows only on the phone step of a full version, while ask-again shows
		// only on the code step.
		mCountry.setVisibility(!codeStep && mFullVersion ? View.VISIBLE : View.GONE);
		mInput.setVisibility(mFullVersion ? View.VISIBLE : View.GONE);
		mAction.setVisibility(mFullVersion ? View.VISIBLE : View.GONE);
		link(mFreeLink, theme.getmFreeLink());
		link(mAskAgain, codeStep ? theme.getmAskCodeAgain() : null);
		link(mTerms, mFullVersion ? theme.getmTermsAndConditions() : null);
		link(mPrivacy, mFullVersion ? theme.getmPrivacyPolicy() : null);
	}

	private static String text(OTP part, String fallback) {
		// Both null and "" count as absent, so a theme can't set an empty label.
		return part != null && part.getmText() != null && !part.getmText().isEmpty() ? part.getmText() : fallback;
	}

	private static CharSequence html(String text) {
		// Guarding null means a missing disclaimer shows as empty text instead of reaching
		// Html.fromHtml.
		return text == null ? "" : Html.fromHtml(text);
	}

	private static void link(TextView view, GeneralLink link) {
		// A link shows only when the theme has one with Show true; its text and colour are still
		// applied while it is hidden.
		view.setVisibility(link != null && link.ismShow() ? View.VISIBLE : View.GONE);
		if (link != null) {
			view.setText(link.getmText());
			paint(view, null, link.getmFontColor());
		}
	}

	/** Colours a view with the theme's colours; an empty or malformed colour is left out. */
	private static void paint(View view, String backgroundColor, String fontColor) {
		// One try covers both colours: a malformed background also skips the font colour, but a
		// good background stays set when only the font colour fails.
		try {
			if (backgroundColor != null && !backgroundColor.isEmpty()) {
				view.setBackgroundColor(Color.parseColor(backgroundColor));
			}
			if (fontColor != null && !fontColor.isEmpty()) {
				((TextView) view).setTextColor(Color.parseColor(fontColor));
			}
		} catch (Exception e) {
			Logcat.e(TAG, "theme colour: " + e.toString());
		}
	}

	private void alert(String message) {
		MobileArts_Dialogs.showAlertDialog(this, Html.fromHtml(message));
	}

	/**
	 * finish() only schedules the close, so callers return right after calling this.
	 */
	private void leave(String message, int resultCode) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		setResult(resultCode);
		finish();
	}

	private void openBrowser(String url) {
		// The constant is used as a prefix, and the parameters are appended with no separator
		// added.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url + "serviceid=" + mBillingInfo.getServiceId()
				+ "&langcode=" + mBillingInfo.getLanguage())));
	}

	private void waitForPincode() {
		// The flag is stored before the code step shows; verify success and a finishing onDestroy
		// set it back to false.
		MobileArts_PreferenceData.setBooleanPref("isWaitingForPincode", this, true);
		showStep(true);
	}

	/** Subscribes the number by the billing mode of the payment details. */
	private void subscribe(String msisdn) {
		String mode = mBillingInfo.getMode();
		SDKTexts texts = mBillingInfo.getSdkTexts();
		// The mode is checked before the number, so the SMS and Play modes ignore whatever is in
		// the input.
		if (MobileArts_Constants.MO_BIILING_MODE.equalsIgnoreCase(mode)) {
			if (checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
				// When the permission is missing, the flow continues in onRequestPermissionsResult
				// once the user answers.
				requestPermissions(new String[] {Manifest.permission.SEND_SMS}, SMS_PERMISSION_CODE);
			} else {
				sendMO();
			}
		} else if (MobileArts_Constants.GOOGLE_WALLET_BIILING_MODE.equalsIgnoreCase(mode)) {
			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			serviceIntent.setPackage("com.android.vending");
			// The purchase continues in mServiceConn.onServiceConnected once the service binds.
			bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);
		} else if (msisdn.isEmpty()) {
			alert(texts.getmMissingMSISDN());
		} else if (!msisdn.matches("\\d{6,15}")) {
			alert(texts.getmInvalidMSISDN());
		} else {
			BroadcastEvents.sendPhoneNumberEvent(this, "Phone_Number_Entered");
			// SendPincode passes a null pincode, so the pincode parameter is left out of the
			// request.
			new PaymentAction("SendPincode", msisdn, null).execute();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == SMS_PERMISSION_CODE) {
			// A cancelled request can deliver an empty result array, which is treated the same as
			// a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				sendMO();
			} else {
				alert(mBillingInfo.getSdkTexts().getmSendSMSPermission());
			}
		}
	}

	private void sendMO() {
		try {
			// No sent or delivery intents are given, so success here means only that SmsManager
			// accepted the message, not that it arrived.
			SmsManager.getDefault().sendTextMessage(mBillingInfo.getSMS_OptIn_Short_code(), null,
					mBillingInfo.getSMSPrefix(), null, null);
			BroadcastEvents.sendMO(this);
			waitForPincode();
		} catch (Exception e) {
			BroadcastEvents.sendMO_ERROR(this, e.toString());
			alert(mBillingInfo.getSdkTexts().getmFailedSub());
		}
	}

	private void verify() {
		String pincode = mInput.getText().toString().trim();
		if (pincode.isEmpty()) {
			alert(mBillingInfo.getSdkTexts().getmMissingPincode());
		} else {
			// The number comes from the saved corrected number, because the input field now holds
			// the code.
			new PaymentAction("VerifyPincode", MobileArts_Billing.getCorrectedPhoneNumber(this), pincode).execute();
		}
	}

	@Override
	public void onSmsDialogVerify(String pincode) {
		// The step must switch before setText, because showStep(true) empties the input and would
		// wipe the pincode.
		if (!mCodeStep) {
			showStep(true);
		}
		mInput.setText(pincode);
		// Without automatic verification, the code is only filled in and the user presses Verify.
		if (mBillingInfo.isAutoPincodeVerification()) {
			verify();
		}
	}

	@Override
	public void onCountrySelected(String countryCode, String countryName) {
		mBillingInfo.setCountryCode(countryCode);
		MobileArts_PreferenceData.setStringPref("CountryCode", this, countryCode);
		mCountry.setText(countryCode);
		// LoadBillingInfo has no onPreExecute, so the dialog is shown here; its result resets the
		// screen to the phone step.
		MobileArts_Dialogs.showProgressDialog();
		new LoadBillingInfo(false).execute();
	}

	/** SendPincode or VerifyPincode on the billing server. */
	private class PaymentAction extends AsyncTask<Void, Void, JSONObject> {
		private final String action, msisdn, pincode;

		PaymentAction(String action, String msisdn, String pincode) {
			this.action = action;
			this.msisdn = msisdn;
			this.pincode = pincode;
		}

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the main thread, so the dialog appears before the request
			// starts.
			MobileArts_Dialogs.showProgressDialog();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			MobileArts_BillingActivity context = MobileArts_BillingActivity.this;
			String url = MobileArts_Constants.PAYMENTACTIONS + "action=" + action
					+ "&msisdn=" + msisdn
					+ "&serviceid=" + mBillingInfo.getServiceId()
					+ "&plmn=" + mBillingInfo.getPLMN()
					+ "&country=" + mBillingInfo.getCountryCode()
					+ "&langcode=" + mBillingInfo.getLanguage()
					+ (pincode == null ? "" : "&pincode=" + pincode)
					+ MobileArts_Utility.getURLOfDeviceDetails(context)
					+ MobileArts_Utility.getAuthSDKVerParameters(context);
			return MobileArts_JSONParser.getInstance().getJSONFromUrl(url);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			MobileArts_Dialogs.dismissProgressDialog();
			MobileArts_BillingActivity context = MobileArts_BillingActivity.this;
			SDKTexts texts = mBillingInfo.getSdkTexts();
			// A null reply gives an empty result, so the alerts below fall back to the
			// failed-subscription text.
			String result = json == null ? "" : json.optString(MobileArts_Constants.RESULT);
			// Success needs an ERROR of exactly 0; an absent key reads -1 and counts as failure.
			boolean ok = json != null && json.optInt(MobileArts_Constants.ERROR, -1) == 0;
			if (action.equals("VerifyPincode")) {
				if (ok) {
					MobileArts_PreferenceData.setBooleanPref("purchaseStatus", context, true);
					MobileArts_PreferenceData.setBooleanPref("isWaitingForPincode", context, false);
					setResult(RESULT_OK);
					finish();
				} else {
					alert(result.isEmpty() ? texts.getmFailedSub() : result);
				}
			} else if (json != null && json.optBoolean("AlreadySubscribed")) {
				MobileArts_PreferenceData.setBooleanPref("purchaseStatus", context, true);
				MobileArts_PreferenceData.setBooleanPref("alrady_subscribed", context, true);
				leave(texts.getmAlreadySub(), RESULT_OK);
			} else if (ok) {
				BroadcastEvents.sendMT(context);
				// The number that received the pincode is saved in the preferences and on the
				// billing object before the code step shows.
				MobileArts_PreferenceData.setStringPref("BillingNumber", context, msisdn);
				mBillingInfo.setBillingPhoneNumber(msisdn);
				waitForPincode();
			} else {
				BroadcastEvents.sendMT_ERROR(context, result);
				alert(result.isEmpty() ? texts.getmFailedSub() : result);
			}
		}
	}

	/**
	 * The same connection object is passed to bindService and unbindService, so it is kept in a
	 * field.
	 */
	private final ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				// These are the Play billing service's API version 3, the item id, the
				// subscription type "subs", and a random payload for each request.
				Bundle buyIntent = IInAppBillingService.Stub.asInterface(service).getBuyIntent(3, getPackageName(),
						mBillingInfo.getItemID(), "subs", UUID.randomUUID().toString());
				// A RESPONSE_CODE of 0 is the billing service's success value; any other value
				// fails without starting the purchase.
				if (buyIntent.getInt("RESPONSE_CODE") == 0) {
					PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
					// The purchase result comes back in onActivityResult under GOOGLE_WALLET_CODE.
					startIntentSenderForResult(pendingIntent.getIntentSender(), GOOGLE_WALLET_CODE, new Intent(), 0, 0, 0);
				} else {
					alert(mBillingInfo.getSdkTexts().getmFailedSub());
				}
			} catch (Exception e) {
				Logcat.e(TAG, "buy intent: " + e.toString());
				alert(mBillingInfo.getSdkTexts().getmFailedSub());
			}
			// The service is unbound after every attempt, so the next press of the action button
			// binds it again.
			unbindService(mServiceConn);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != GOOGLE_WALLET_CODE) {
			return;
		}
		// An absent RESPONSE_CODE defaults to 1, so success needs RESULT_OK, an intent, and an
		// explicit 0.
		if (resultCode == Activity.RESULT_OK && data != null && data.getIntExtra("RESPONSE_CODE", 1) == 0) {
			// The server is told about the subscription off the main thread; its reply, even null,
			// does not change the outcome below.
			new AsyncTask<Void, Void, JSONObject>() {
				@Override
				protected JSONObject doInBackground(Void... params) {
					MobileArts_BillingActivity context = MobileArts_BillingActivity.this;
					return MobileArts_JSONParser.getInstance().getJSONFromUrl(
							MobileArts_Constants.GET_GOOGLEWALLET_CALLBACK_URL
									+ "serviceid=" + mBillingInfo.getServiceId()
									+ "&langcode=" + mBillingInfo.getLanguage()
									+ "&Receiver=" + MobileArts_Billing.getCorrectedPhoneNumber(context)
									+ "&status=sub"
									+ MobileArts_Utility.getURLOfDeviceDetails(context)
									+ MobileArts_Utility.getAuthSDKVerParameters(context));
				}

				@Override
				protected void onPostExecute(JSONObject json) {
					MobileArts_PreferenceData.setBooleanPref("purchaseStatus", MobileArts_BillingActivity.this, true);
					setResult(RESULT_OK);
					finish();
				}
			}.execute();
		} else {
			// A cancelled or refused purchase leaves the screen open with the failed-subscription
			// alert.
			alert(mBillingInfo.getSdkTexts().getmFailedSub());
		}
	}
}
