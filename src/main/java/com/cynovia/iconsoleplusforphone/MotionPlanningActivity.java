/*
 * Shows a titled web page in a WebView loaded from the "url" extra, with an on-screen back button
 * that either finishes or opens ADMainActivity depending on whether a "Content" extra arrived. The
 * WebView client keeps every link inside the view, persists cookies after each page, resends form
 * resubmissions and turns JavaScript alerts into native dialogs. onKeyDown maps the hardware back
 * key onto the WebView history and uses startUrlReloaded across presses, so that getting back to
 * the start url is followed by finishing the activity.
 */
package com.cynovia.iconsoleplusforphone;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1) public class MotionPlanningActivity extends Activity{

	Button buttonbksw1;
	TextView textView1;
	Activity mContext=null;
	WebView webViewwb1 ;
	/**
	 * url is the start page from the intent, compared with the current page in onKeyDown; Content
	 * holds either "NO" or the title extra.
	 */
	String url,Content=null;
	/**
	 * Only 0 or 1: set to 1 when a back press reloads the start url, reset to 0 when back walks
	 * history normally.
	 */
	int startUrlReloaded=0;
	@SuppressLint("SetJavaScriptEnabled") @Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adworkout_shareview);
		
		mContext=this;
		Intent i =getIntent();
		url=i.getStringExtra("url");
		String title=i.getStringExtra("title");
		
		// Content stays "NO" when no "Content" extra (a push notification's) arrives; the back
		// button then only finishes instead of opening ADMainActivity.
		if(i.getStringExtra("Content")!=null){
		Content=i.getStringExtra("title");
		}else{
			Content="NO";
		}
	
		Log.e("QQ", url);
		// The screen stays on for as long as this window is shown.
		mContext.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		textView1=(TextView)findViewById(R.id.textView1);
		textView1.setText(title);
		textView1.setVisibility(View.VISIBLE);
		
		buttonbksw1=(Button)findViewById(R.id.buttonbksw1);
		buttonbksw1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				 if(Content.equals("NO")){
		           		finish();
		           	}else{
		           		// The new activity is started without finishing this one, so this page
		           		// stays on the back stack.
		           		Intent intent = new Intent(MotionPlanningActivity.this,ADMainActivity.class);							    	   
						MotionPlanningActivity.this.startActivity(intent);			           		
		           	} 
			}
		});
		
		webViewwb1 = (WebView) findViewById(R.id.webview);
		
		WebSettings websettings = webViewwb1.getSettings();
		websettings.setJavaScriptEnabled(true);
		websettings.setSaveFormData(true); // 设置webview保存表单数据
		websettings.setSavePassword(true); // 设置webview保存密码
		// The later setSupportZoom(false) and setBuiltInZoomControls(false) calls override this,
		// so the page ends up without zoom.
		websettings.setBuiltInZoomControls(true); // 设置支持缩放
		websettings.setAllowFileAccess(true); // 设置允许访问文件
		// These two setters exist only from API 16, so older devices keep their defaults while
		// file access itself stays enabled above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			websettings.setAllowFileAccessFromFileURLs(false);
			websettings.setAllowUniversalAccessFromFileURLs(false);
		}
		websettings.setSupportZoom(false); // 设置webview不支持缩放

		// 设置是否显示内置的缩放控件
		websettings.setBuiltInZoomControls(false);

		// 设置是否开启DOM cache存储
		websettings.setDomStorageEnabled(true);

		// 设置是否开启数据库（db）存储
		websettings.setDatabaseEnabled(true);
		
		// Passing true also drops the disk cache, so each opening fetches the page afresh.
		webViewwb1.clearCache(true); // 清空缓存
		webViewwb1.setVerticalScrollBarEnabled(false); // 垂直不显示
		webViewwb1.setHorizontalScrollBarEnabled(false); // 水平不显示
		// Gives the WebView focus, so that form fields in the page can receive keyboard input.
		webViewwb1.requestFocusFromTouch();

		webViewwb1.setWebViewClient(new WebViewClient() {

			// Persists session cookies once a page has loaded: CookieManager.flush on API 21 and
			// up, CookieSyncManager on older devices.
			public void onPageFinished(WebView view, String url) {
				if(Build.VERSION.SDK_INT >=21){
		            flushCookies();
		        }else{
		            CookieSyncManager.getInstance().sync();
		        }
			}
			
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			private void flushCookies(){
		        CookieManager.getInstance().flush();
		    }
			
			// Every navigation reloads in this WebView with a cleared cache; returning true stops
			// the system from handing the link to a browser, and each load adds the history
			// entries onKeyDown walks.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("url===", url);
				view.clearCache(true);
				view.loadUrl(url);
				return true;
			}

			// Always re-posts the form without asking the user.
			public void onFormResubmission(WebView view, Message dontResend,
					Message resend) {
				resend.sendToTarget();
			}
		});
		webViewwb1.setWebChromeClient(new WebChromeClient() {
			// Returning true without ever sending resultmsg means window.open and target-blank
			// links open no new window.
			public boolean onCreateWindow(WebView view, boolean dialog,
					boolean userGeture, Message resultmsg) {
				return true;
			}

			// The dialog cannot be cancelled, so the page's script stays blocked until OK calls
			// confirm; returning true suppresses the WebView's default alert.
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				new AlertDialog.Builder(MotionPlanningActivity.this)
						.setTitle("提示").setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										result.confirm();
									}
								}).setCancelable(false).create().show();
				return true;
			}

			public void onCloseWindow(WebView window) {
				super.onCloseWindow(window);
			}
		});
		// The WebView is fully configured before the first load, so that first page already runs
		// under these clients.
		webViewwb1.loadUrl(url);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history; other keys, and back with no history, go to the
		// activity's own handling.
		if (webViewwb1.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			WebBackForwardList mWebBackForwardList = webViewwb1
					.copyBackForwardList();
			// At the second history entry, if the page is not the start url, the first back press
			// reloads the start url and a second one (startUrlReloaded == 1) finishes.
			if (mWebBackForwardList.getCurrentIndex() == 1) {
				String strURL = webViewwb1.getUrl().toString();
				if(strURL.equals(url)){
					finish();
				}else{
					webViewwb1.loadUrl(url);
					if (startUrlReloaded==1) {
						finish();
					}
					startUrlReloaded=1;
				}
			} else {
				if (mWebBackForwardList.getCurrentIndex() ==0 ) {
					finish();
				}else if (startUrlReloaded==1 && url.equals(webViewwb1.getUrl())) {
					finish();
				}else{
					// Normal step back through history, which also clears any pending reload
					// state.
					startUrlReloaded=0;
				webViewwb1.goBack(); // goBack()表示返回WebView的上一页面
				}
			}
			return true;
		}

		// With no WebView history, back falls through to Activity's default handling, which
		// finishes.
		return super.onKeyDown(keyCode, event);
	}
	
	
}
