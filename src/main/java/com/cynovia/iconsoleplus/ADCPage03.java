/*
 * Activity hosting a WebView that first shows a server-rendered history page; two buttons either
 * reload that page or switch to a chart page. Every address carries the same query: device IMEI,
 * phone model, ADMainActivity.regid, the account email, a language code and the stored "mpUnit"
 * value. JavaScript alerts become native dialogs, and requests for new windows open nothing.
 * onKeyDown steps back through the WebView history but finishes the activity once the last built
 * url is reached again.
 */
package com.cynovia.iconsoleplus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.cynovia.iconsoleplus.adapi.Preference;
import com.cynovia.iconsoleplusforphone.ADMainActivity;
import com.cynovia.iconsoleplusforphone.ADSettings;
import com.cynovia.iconsoleplusforphone.R;

public class ADCPage03 extends FragmentActivity {
	WebView webViewwb1;
	/**
	 * Holds the most recently built address; onKeyDown compares the shown page against it to
	 * decide when back should finish.
	 */
	String url;

	/**
	 * Base addresses end in "?" so the query parameters are appended directly.
	 */
	String recodestr = "http://app.fitness-vendor.example/mobile/history.asp?";
	String chartstr = "http://app.fitness-vendor.example/mobile/ChartView.asp?";

	String smpIMEI, mpPhoneType;

	ImageButton activities_btn_select_all, activities_btn_delete;

	/**
	 * The public signature taking a View lets a layout's android:onClick attribute call it.
	 */
	public void backButtonPressed(View b) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Reached when onKeyDown passes back to the default handling, or from backButtonPressed.
		finish();
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adinformation_center_page03);
		webViewwb1 = (WebView) findViewById(R.id.webViewadcp3);
		WebSettings websettings = webViewwb1.getSettings();
		websettings.setJavaScriptEnabled(true);
		websettings.setSupportZoom(false);
		websettings.setBuiltInZoomControls(false);

		websettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webViewwb1.setVerticalScrollBarEnabled(false);
		webViewwb1.setHorizontalScrollBarEnabled(false);
		webViewwb1.requestFocusFromTouch();

		webViewwb1.setWebViewClient(new WebViewClient() {
			// Loading the address in this same WebView and returning true keeps every link inside
			// the view instead of handing it to a browser.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			public void onFormResubmission(WebView view, Message dontResend,
					Message resend) {
				// Resends form data automatically when a posted page is reloaded, instead of the
				// default of not resending.
				resend.sendToTarget();
			}
		});

		webViewwb1.setWebChromeClient(new WebChromeClient() {

			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// The dialog cannot be cancelled, so result.confirm, which resumes the page's
				// script, is reached only through OK.
				AlertDialog.Builder b = new AlertDialog.Builder(
						ADCPage03.this);

				// notify
				b.setTitle("提示");
				b.setMessage(message);
				b.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						});
				b.setCancelable(false);
				b.create().show();
				return true;
			}

			@Override
			public void onCloseWindow(WebView window) {
				super.onCloseWindow(window);
			}

			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,
					boolean isUserGesture, Message resultMsg) {
				// Returning true without ever sending resultMsg means no window is created, so
				// window.open calls open nothing.
				return true;

			}

		});

		// The current account from ADSettings is stored first so getEmail below returns it.
		Preference pref = new Preference(ADCPage03.this);
		pref.setEmali(ADSettings.getInstance().getAccount());
		String Email = Uri.encode(pref.getEmail(), "@");

		// unit
		String mpUnit = getSharedPreferences("mpUnit", Context.MODE_PRIVATE)
				.getString("mpUnit", " ");

		TelephonyManager mTelManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// device IMEI
		smpIMEI = mTelManager.getDeviceId();
		mpPhoneType = Build.MODEL;

		String Lang = java.util.Locale.getDefault().getLanguage();

		// Chinese with country TW sends "zh", any other Chinese locale sends "cn", and every other
		// language sends its own code unchanged, such as "en".
		if (Lang.equals("zh")) {
			String Country = java.util.Locale.getDefault().getCountry();
			if (Country.equals("TW")) {
				Lang = "zh";
				url = recodestr + "os=Android" + "&mpIMEI=" + smpIMEI
						+ "&mpPhoneType=" + mpPhoneType + "&mpDeviceID="
						+ ADMainActivity.regid + "&iApp=" + 1
						+ "&Lang=" + Lang + "&Email=" + Email
						+ "&mpMID=" + 1 + "&mpUnit=" + mpUnit;
			} else {
				Lang = "cn";
				url = recodestr + "os=Android" + "&mpIMEI=" + smpIMEI
						+ "&mpPhoneType=" + mpPhoneType + "&mpDeviceID="
						+ ADMainActivity.regid + "&iApp=" + 1
						+ "&Lang=" + Lang + "&&Email=" + Email
						+ "&mpMID=" + 1 + "&mpUnit=" + mpUnit;
			}
		} else {

			url = recodestr + "os=Android" + "&mpIMEI=" + smpIMEI
					+ "&mpPhoneType=" + mpPhoneType + "&mpDeviceID="
					+ ADMainActivity.regid + "&iApp=" + 1
					+ "&Lang=" + Lang + "&Email=" + Email
					+ "&mpMID=" + 1 + "&mpUnit=" + mpUnit;

		}

		webViewwb1.loadUrl(url);
		activities_btn_select_all = (ImageButton) findViewById(R.id.activities_btn_select_all);
		activities_btn_delete = (ImageButton) findViewById(R.id.activities_btn_delete);
		
		activities_btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// clearHistory keeps only the page now shown, so after this load the new page sits
				// at index 1 of the back list, the case onKeyDown handles first.
				webViewwb1.clearHistory();

				// Unlike onCreate, the account is not rewritten from ADSettings here, so whatever
				// email Preference already holds is sent.
				Preference pref = new Preference(ADCPage03.this);
				String Email = Uri.encode(pref.getEmail(), "@");
				String mpUnit = getSharedPreferences("mpUnit",
						Context.MODE_PRIVATE).getString("mpUnit", " ");
				String Lang = java.util.Locale.getDefault().getLanguage();
				if (Lang.equals("zh")) {
					String Country = java.util.Locale.getDefault().getCountry();
					if (Country.equals("TW")) {
						Lang = "zh";
						url = recodestr + "os=Android" + "&mpIMEI=" + smpIMEI
								+ "&mpPhoneType=" + mpPhoneType + "&mpDeviceID="
								+ ADMainActivity.regid + "&iApp=" + 1
								+ "&Lang=" + Lang + "&Email=" + Email
								+ "&mpMID=" + 1 + "&mpUnit=" + mpUnit;
					} else {
						Lang = "cn";
						url = recodestr + "os=Android" + "&mpIMEI=" + smpIMEI
								+ "&mpPhoneType=" + mpPhoneType + "&mpDeviceID="
								+ ADMainActivity.regid + "&iApp=" + 1
								+ "&Lang=" + Lang + "&Email=" + Email
								+ "&mpMID=" + 1 + "&mpUnit=" + mpUnit;
					}
				} else {
					url = recodestr + "os=Android" + "&mpIMEI=" + smpIMEI
							+ "&mpPhoneType=" + mpPhoneType + "&mpDeviceID="
							+ ADMainActivity.regid + "&iApp=" + 1
							+ "&Lang=" + Lang + "&Email=" + Email + "&mpMID="
							+ 1 + "&mpUnit=" + mpUnit;
				}
				
				webViewwb1.loadUrl(url);
			}
		});

		// Builds the same query on the chart base address. Both buttons overwrite url, so back
		// handling is relative to whichever page was chosen last.
		activities_btn_select_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				webViewwb1.clearHistory();

				Preference pref = new Preference(ADCPage03.this);
				String Email = Uri.encode(pref.getEmail(), "@");
				String mpUnit = getSharedPreferences("mpUnit",
						Context.MODE_PRIVATE).getString("mpUnit", " ");
				String Lang = java.util.Locale.getDefault().getLanguage();
				if (Lang.equals("zh")) {
					String Country = java.util.Locale.getDefault().getCountry();
					if (Country.equals("TW")) {
						Lang = "zh";
						url = chartstr + "os=Android" + "&mpIMEI=" + smpIMEI
								+ "&mpPhoneType=" + mpPhoneType + "&mpDeviceID="
								+ ADMainActivity.regid + "&iApp=" + 1
								+ "&Lang=" + Lang + "&Email=" + Email
								+ "&mpMID=" + 1 + "&mpUnit=" + mpUnit;
					} else {
						Lang = "cn";
						url = chartstr + "os=Android" + "&mpIMEI=" + smpIMEI
								+ "&mpPhoneType=" + mpPhoneType + "&mpDeviceID="
								+ ADMainActivity.regid + "&iApp=" + 1
								+ "&Lang=" + Lang + "&Email=" + Email
								+ "&mpMID=" + 1 + "&mpUnit=" + mpUnit;
					}
				} else {
					url = chartstr + "os=Android" + "&mpIMEI=" + smpIMEI
							+ "&mpPhoneType=" + mpPhoneType + "&mpDeviceID="
							+ ADMainActivity.regid + "&iApp=" + 1 + "&Lang="
							+ Lang + "&Email=" + Email + "&mpMID=" + 1
							+ "&mpUnit=" + mpUnit;
				}
				webViewwb1.loadUrl(url);
			}
		});
	}

	/**
	 * Becomes 1 after back reloads url from index 1, so a second back then finishes; a normal
	 * goBack resets it to 0.
	 */
	int startUrlReloaded = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is intercepted, and only while the WebView has an earlier page.
		if (webViewwb1.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			WebBackForwardList mWebBackForwardList = webViewwb1
					.copyBackForwardList();
			// For example, with history [url, link] at index 1, the shown page is the link, so url
			// is loaded and the flag set. The next back finds the flag set and url shown, and
			// finishes through the later branch.
			if (mWebBackForwardList.getCurrentIndex() == 1) {
				if (webViewwb1.getUrl().toString().equals(url))
					finish();
				else {
					webViewwb1.loadUrl(url);
					if (startUrlReloaded == 1)
						finish();
					startUrlReloaded = 1;
				}

			} else if (mWebBackForwardList.getCurrentIndex() == 0) {
				finish();

			} else if (startUrlReloaded == 1 && url.equals(webViewwb1.getUrl())) {
				finish();

			} else {
				startUrlReloaded = 0;
				webViewwb1.goBack();
			}

			// Consuming the key stops the default handling from also finishing the activity.
			return true;
		}

		// With no WebView history, the default handling calls onBackPressed, which finishes.
		return super.onKeyDown(keyCode, event);
	}

}
