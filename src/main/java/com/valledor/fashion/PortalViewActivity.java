/*
 * Shows the content portal in a WebView with JavaScript, DOM storage and cookies turned on.
 * onCreate builds the entry URL from the stored session id and language, country code, PLMN, phone
 * number, device id, a fresh transaction id with its MD5 signature, client key, a timestamp and
 * the premium flag, and loads it only when online. WebViewController keeps web links inside the
 * view and shows a loading dialog on the first page start, removing it shortly after a page
 * finishes. Downloads go to the system DownloadManager, and the back key walks the web history
 * first.
 */
package com.valledor.fashion;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.ma.paymentsdk.objects.MobileArts_PhoneDetails;
import com.valledor.fashion.objects.PreferenceData;
import com.valledor.fashion.objects.Utility;

import java.util.UUID;

public class PortalViewActivity extends AppCompatActivity
{
	private String url;
	private WebView webView;
	/**
	 * True until the first onPageStarted, so the loading dialog is created only once;
	 * onPageFinished schedules its removal only after that flip.
	 */
	private boolean started = true;
	private Dialog dialog;
	public static final String tag = "PortalViewActivity";
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view);
		webView = (WebView) findViewById(R.id.webview_portal);
		CookieManager.getInstance().setAcceptCookie(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setDomStorageEnabled(true);
		String session_id = PreferenceData.getStringPref("session_id", this);
		
		String language = PreferenceData.getStringPref("language", this);
		String countryCode = MobileArts_Billing.getCountryCode(this);
		// A null country code becomes empty, so the URL carries "country=" rather than "null".
		if (countryCode==null)
		{
			countryCode="";
		}
		else
		{
			countryCode = countryCode.toUpperCase();
		}
		// The corrected PLMN is used unless it is null, "-1" or empty; each of those three cases
		// falls back to the device PLMN.
		String mnc = MobileArts_Billing.getCorrectedPLMN(this);
		if (mnc==null)
		{
			mnc = MobileArts_PhoneDetails.getPLMN(this);
		}
		else
		{
			if (mnc!=null && mnc.equalsIgnoreCase("-1"))
			{
				mnc = MobileArts_PhoneDetails.getPLMN(this);
			}
			else
			{
				if (mnc!=null && mnc.isEmpty())
				{
					mnc = MobileArts_PhoneDetails.getPLMN(this);
				}
			}
		}
		
		String transactionId = UUID.randomUUID().toString();
		// The signature is the MD5 of the ClientGuid resource directly followed by the transaction
		// id, with no separator.
		String url_to_place_in_hash = getString(R.string.ClientGuid)+transactionId;
		String hash = Utility.getMD5Hash(url_to_place_in_hash);
		//create URL
		url = "https://content-portal.example/API/Auth/Content/ContentRedirection.aspx?" + "serviceid=" + getString(R.string.serviceId) + "&plmn=" + mnc + "&phoneNumber=" + MobileArts_Billing.getCorrectedPhoneNumber(this) + "&deviceId=" + MobileArts_PhoneDetails.getDeviceId(this) + "&country=" + countryCode + "&langcode=" + language + "&TransationID=" +transactionId + "&HashSignature="+hash+"&ClientKey="+getString(R.string.ClientKey)+ "&sessionId=" + session_id + "&createdAt=" +System.currentTimeMillis();
		if(MobileArts_Billing.getBillingStatus(this))
		{
			url+="&premiumContent=true";
		}else
		{
			url+="&premiumContent=false";
		}
		
		Log.e(tag,"URL portal created");
		
		// When offline, nothing is loaded and neither the client nor the download listener is
		// attached; only a toast is shown.
		if (Utility.isOnline(this))
		{
			webView.loadUrl(url);
			webView.setWebViewClient(new WebViewController());
			
			//used for download manager, In this webview we can download image and everything
			webView.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					DownloadManager.Request request = new DownloadManager.Request(
							Uri.parse(url));
					request.setMimeType(mimetype);
					// The page's cookies and user agent are copied onto the request so the
					// download uses the same session. The guessed file name serves as both the
					// title and the file name in the public Downloads folder.
					String cookies = CookieManager.getInstance().getCookie(url);
					request.addRequestHeader("cookie", cookies);
					request.addRequestHeader("User-Agent", userAgent);
					request.setDescription("Downloading file...");
					request.setTitle(URLUtil.guessFileName(url,
							contentDisposition, mimetype));
					request.allowScanningByMediaScanner();
					request.setNotificationVisibility(
							DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					request.setDestinationInExternalPublicDir(
							Environment.DIRECTORY_DOWNLOADS,
							URLUtil.guessFileName(url, contentDisposition,
									mimetype));
					DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
					dm.enqueue(request);
				}
			});
		}
		else
		{
			Toast.makeText(this, R.string.no_internet_connexion,Toast.LENGTH_LONG).show();
		}
		
	}
	
	public class WebViewController extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Schemes other than http(s) go to whichever app handles ACTION_VIEW; if none does,
			// the error is only logged. Network URLs are loaded into this same view. Returning
			// true in both branches means the WebView never handles the URL on its own.
			if (!URLUtil.isNetworkUrl(url))
			{
				// tel:, mailto: and the like open in their own app
				try
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				catch (ActivityNotFoundException e)
				{
					Log.e(tag, e.toString());
				}
				return true;
			}
			view.loadUrl(url);
			return true;
		}
		@Override
		public void onPageStarted(WebView view,String url, Bitmap favicon)
		{
			super.onPageStarted(view, url,favicon);
			if(started)
			{
				dialog = Utility.createDialog(PortalViewActivity.this);
				dialog.show();
				started=false;
			}
		}
		
		@Override
		public void onPageFinished(WebView view,String url)
		{
			super.onPageFinished(view, url);
			if(!started)
			{
				try
				{
					
					// The loop sleeps 100 ms while wait is at most 300, i.e. four times (0, 100,
					// 200, 300), so the dialog goes away about 400 ms after the page finishes. The
					// finally block posts the removal to the UI thread even if the sleep is
					// interrupted.
					Thread sthread = new Thread() {
						public void run() {
						int wait = 0;
						try {
						while (wait <= 300) {
							//try after 0.1 sec
						sleep(100);
						wait += 100;
						}

						} catch (InterruptedException e) {
						} finally
						{
							PortalViewActivity.this.runOnUiThread(new Runnable()
							{
								public void run()
								{
									Utility.removeDialog(dialog);
								}
							});
						}
					}
					};
					sthread.start();
				}
				catch(Exception e)
				{
					// If the thread cannot be started, the dialog is removed at once.
					Utility.removeDialog(dialog);
					Log.e(tag,e.getMessage());
				}
			}
			
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		//to stop any listeners or js running on background
		webView.loadUrl("about:blank");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean answer=false;
		// Back is consumed only when the WebView has history; otherwise the default handling
		// applies.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
		{
			webView.goBack();
			answer = true;
		}
		else
		{
			answer=super.onKeyDown(keyCode, event);
		}
		return answer;
	}
	
	
}
