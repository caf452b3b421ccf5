/*
 * Shows the payment code's dialogs: one shared progress dialog kept in a static field, a plain
 * HTML alert, a themed alert, and two themed unsubscribe dialogs that render HTML in a WebView.
 * Each themed dialog first rebuilds a theme from the "themejson" preference and stores it on the
 * billing singleton. It then inflates a layout and colors its views from that theme. Failures in
 * either step are only logged, so the dialog still appears with whatever theme the singleton
 * already held, or with the layout's own colors. createProgressDialog must run before
 * showProgressDialog; otherwise showProgressDialog does nothing.
 */
package com.ma.paymentsdk.objects;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ma.paymentsdk.R;
import com.ma.paymentsdk.sdktextobjects.SDKTexts;
import com.ma.paymentsdk.themeobjects.ThemeNew;
import com.ma.paymentsdk.utilities.Logcat;
import com.ma.paymentsdk.utilities.MobileArts_PreferenceData;
import com.ma.paymentsdk.utilities.MobileArts_Utility;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;

public class MobileArts_Dialogs {
	private static final String TAG = "PaymentSDK_MobileArts_Dialogs";
	/**
	 * One instance is shared across all callers. Each createProgressDialog call replaces it, so an
	 * earlier dialog that is still showing can no longer be dismissed through this class.
	 */
	public static ProgressDialog progressDialog;

	public static void createProgressDialog(Context context, String title, String message,
			boolean cancelable) {
		progressDialog = new ProgressDialog(context);
		// The title must not be null, because equals would throw. An empty title leaves the dialog
		// with no title line.
		if (!title.equals("")) {
			progressDialog.setTitle(title);
		}
		progressDialog.setMessage(message);
		progressDialog.setCancelable(cancelable);
		// The same flag controls both the back key and touches outside the dialog.
		progressDialog.setCanceledOnTouchOutside(cancelable);
	}

	public static void showProgressDialog() {
		if (progressDialog != null) {
			progressDialog.show();
		}
	}

	public static void dismissProgressDialog() {
		// Any exception from dismiss is ignored. Callers can therefore call this at any point,
		// including when no dialog was ever created.
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

	public static void showAlertDialog(Activity context, String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				context);
		// The message is parsed as HTML. The OK button's listener is empty because a neutral
		// AlertDialog button closes the dialog by itself.
		alertDialog.setMessage(Html.fromHtml(message));
		alertDialog.setNeutralButton(context.getString(R.string.ok),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		alertDialog.create().show();
	}

	
	public static void showAlertDialog(Activity context, Spanned message) {
		String themestring;
		MobileArts_Billing mBillingInfo = MobileArts_Billing.getInstance(context);
		// The theme is read again from preferences on every call. If the preference is missing or
		// is not valid JSON, the error is logged and the singleton keeps its previous theme.
		try {
			themestring = MobileArts_PreferenceData.getStringPref(
					"themejson", context);
			JSONObject themejson = new JSONObject(themestring);
	        ThemeNew themenew=new ThemeNew().getThemeFromJson(themejson);
			mBillingInfo.setThemenew(themenew);
		}catch (Exception e){
			Logcat.e(TAG,"Error: "+e.toString());
		}

		LayoutInflater inflater = context.getLayoutInflater();
		View v = inflater.inflate(R.layout.dialogue_layout, null);
		android.support.v7.app.AlertDialog.Builder bld = new android.support.v7.app.AlertDialog.Builder(context);
		// The dialog is not cancelable, so the inflated button is the only way to close it.
		bld.setCancelable(false);
		bld.setView(v);
		LinearLayout layout_main = (LinearLayout) v
				.findViewById(R.id.layout_main);
		TextView btn_textview = (TextView) v
				.findViewById(R.id.okbtn_textview);
		LinearLayout btn = (LinearLayout) v.findViewById(R.id.btn);
		TextView msg = (TextView) v.findViewById(R.id.msg);

		// Color.parseColor throws on a malformed color, and a missing theme part throws
		// NullPointerException. Either failure skips the remaining color calls in this block,
		// leaving those views with layout defaults.
		try{
			btn_textview.setTextColor(Color.parseColor(mBillingInfo.getThemenew().getmButton().getmFontColor()));
			layout_main.setBackgroundColor(Color.parseColor(mBillingInfo.getThemenew().getmThemeBackground().getmColor()));
			msg.setTextColor(Color.parseColor(mBillingInfo.getThemenew().getmTextBox().getmFontColor()));
			btn.setBackgroundColor(Color.parseColor(mBillingInfo.getThemenew().getmButton().getmBackgroundColor()));
		}catch(Exception e){
			Logcat.e(TAG,"Error: "+e.toString());
		}
		msg.setText(message);
		// The dialog is created before the listener is attached so the listener can capture it as
		// a final reference and dismiss it.
		final android.support.v7.app.AlertDialog ad = bld.create();

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});
		ad.show();

	}

	public static void showUnsubDialog(Activity context){
		String themestring;
		MobileArts_Billing mBillingInfo = MobileArts_Billing.getInstance(context);
		try {
			themestring = MobileArts_PreferenceData.getStringPref(
					"themejson", context);
			JSONObject themejson = new JSONObject(themestring);
			ThemeNew themenew=new ThemeNew().getThemeFromJson(themejson);
			mBillingInfo.setThemenew(themenew);
		}catch (Exception e){
			Logcat.e(TAG,"Error: "+e.toString());
		}

		LayoutInflater inflater = context.getLayoutInflater();
		View v = inflater.inflate(R.layout.unusb_dialogue_layout, null);
		android.support.v7.app.AlertDialog.Builder bld = new android.support.v7.app.AlertDialog.Builder(context);
		bld.setCancelable(false);
		bld.setView(v);
		RelativeLayout layout_main = (RelativeLayout) v
				.findViewById(R.id.layout_main);
		TextView btn_textview = (TextView) v
				.findViewById(R.id.okbtn_textview);

		WebView mWebViewUnsub=(WebView)v.findViewById(R.id.webview_unusb);

		LinearLayout btn = (LinearLayout) v.findViewById(R.id.btn);
		try{
			// WebView setup shares a try block with the theme colors. If a color fails, the views
			// after it stay uncolored, but the WebView settings made before it still apply.
			mWebViewUnsub.setBackgroundColor(Color.TRANSPARENT);
			mWebViewUnsub.getSettings().setJavaScriptEnabled(true);
			mWebViewUnsub.setWebViewClient(new WebViewClient());
			mWebViewUnsub.setWebChromeClient(new WebChromeClient());

			btn_textview.setTextColor(Color.parseColor(mBillingInfo.getThemenew().getmButton().getmFontColor()));
			layout_main.setBackgroundColor(Color.parseColor(mBillingInfo.getThemenew().getmThemeBackground().getmColor()));
			btn.setBackgroundColor(Color.parseColor(mBillingInfo.getThemenew().getmButton().getmBackgroundColor()));
		}catch(Exception e){
			Logcat.e(TAG,"Error: "+e.toString());
		}


		// The stored unsubscribe text is URL-encoded HTML
		try{
			// URLDecoder turns "%XX" sequences and "+" back into characters using UTF-8. With a
			// null base URL, relative links in the HTML are not resolved against any site. If
			// reading or decoding fails, the WebView stays blank.
			mWebViewUnsub.loadDataWithBaseURL(null, URLDecoder.decode(MobileArts_PreferenceData.getStringPref(MobileArts_Constants.UNSUBWAY, context),"UTF-8"),"text/html; charset=UTF-8","UTF-8",null);
		}
		catch(Exception e)
		{
			Logcat.e(TAG, "setUIView: "+e.toString());
		}

		final android.support.v7.app.AlertDialog ad = bld.create();

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});
		ad.show();
	}
	
	public static void showUnsubDialogFromAPI(Activity context,String serviceID,String lang){

		WebView mWebViewUnsub;
		String themestring;
		MobileArts_Billing mBillingInfo = MobileArts_Billing.getInstance(context);
		try {
			themestring = MobileArts_PreferenceData.getStringPref(
					"themejson", context);
			JSONObject themejson = new JSONObject(themestring);
			ThemeNew themenew=new ThemeNew().getThemeFromJson(themejson);
			mBillingInfo.setThemenew(themenew);
			// The SDK texts are refreshed in the same try as the theme. If the theme JSON fails,
			// the texts are not reloaded and the previously stored ones are used.
			String sdktextsString = MobileArts_PreferenceData.getStringPref(
					"sdktextsjson", context);
			JSONObject sdktextsjson = new JSONObject(sdktextsString);


			SDKTexts sdkTexts=new SDKTexts().getSDKTextFromJson(sdktextsjson);
			mBillingInfo.setSdkTexts(sdkTexts);
		}catch (Exception e){

			Logcat.e(TAG,"Error: "+e.toString());
		}
		
		LayoutInflater inflater = context.getLayoutInflater();
		View v = inflater.inflate(R.layout.unusb_dialogue_layout, null);
		android.support.v7.app.AlertDialog.Builder bld = new android.support.v7.app.AlertDialog.Builder(context);
		bld.setCancelable(false);
		bld.setView(v);
		RelativeLayout layout_main = (RelativeLayout) v
				.findViewById(R.id.layout_main);
		
		mWebViewUnsub=(WebView)v.findViewById(R.id.webview_unusb);
		LinearLayout btn = (LinearLayout) v.findViewById(R.id.btn);
		
		try{
			mWebViewUnsub.setBackgroundColor(Color.TRANSPARENT);
			mWebViewUnsub.getSettings().setJavaScriptEnabled(true);
			mWebViewUnsub.setWebViewClient(new WebViewClient());
			mWebViewUnsub.setWebChromeClient(new WebChromeClient());

			// Unlike showUnsubDialog, this method does not set the button's text color.
			layout_main.setBackgroundColor(Color.parseColor(mBillingInfo.getThemenew().getmThemeBackground().getmColor()));
			btn.setBackgroundColor(Color.parseColor(mBillingInfo.getThemenew().getmButton().getmBackgroundColor()));
		}catch(Exception e){
			Logcat.e(TAG,"Error: "+e.toString());
		}
		
		// These stored billing values become query parameters of the unsubscribe URL.
		String msisdn = MobileArts_PreferenceData.getStringPref("BillingNumber", context);
		String plmn = MobileArts_PreferenceData.getStringPref("key_plmn",
				context);
		String idSDKVendor = MobileArts_PreferenceData.getStringPref("idSdkVendor", context);
		
		try {
			
			if (MobileArts_Utility.isOnline(context)) {

				// Only msisdn is URL-encoded; the other values are appended raw, so they must not
				// contain "&" or "=". For example, msisdn "+20 1" is sent as "%2B20+1".
				String unsub_url = MobileArts_Constants.UNSUBWAY_VIEWER_URL
					+ "country=" + mBillingInfo.getCountryCode() + "&langcode="+ lang + "&serviceid="+serviceID + "&plmn="+plmn
					+ "&msisdn=" + URLEncoder.encode(msisdn) + "&IDSDKVendor="+idSDKVendor;
				// The server page is told it is being opened from the SDK. Device details and SDK
				// version parameters from the utility helpers follow it.
				unsub_url = unsub_url + "&mode=SDK";
				unsub_url = unsub_url + MobileArts_Utility.getURLOfDeviceDetails(context);
				unsub_url = unsub_url + MobileArts_Utility.getAuthSDKVerParameters(context);

				mWebViewUnsub.loadUrl(unsub_url);
				Logcat.e(TAG, "unsub url: " + unsub_url);
			} else {
				// When offline, the configured connection-error text is shown if it is non-empty;
				// otherwise the string resource is used. If no SDK texts were ever set, the call
				// throws, the error is logged and the WebView stays blank.
				String no_internet = mBillingInfo.getSdkTexts().getmInternetConnectionError();
				if(no_internet!=null && (!no_internet.isEmpty()))
					mWebViewUnsub.loadData(no_internet,"text/html; charset=UTF-8",null);
				else
					mWebViewUnsub.loadData(context.getString(R.string.api_didnot_respond_due_to_nointernet), "text/html; charset=UTF-8", null);
				Logcat.e(TAG, "unsub url: ");
			}
		} catch (Exception e) {
			Logcat.e(TAG, "setUIView: " + e.toString());
		}

		// The dialog is created after the WebView has started loading. The page therefore fills in
		// while the dialog is already on screen.
		final android.support.v7.app.AlertDialog ad = bld.create();
		
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});
		ad.show();
	}

	

}
