/*
 * Runs the information-center tab screen: tab icons switch to the settings, training home and gym
 * center pages, and the iConsole button opens the activities list only while no workout pull is
 * running. Two further buttons first check for a stored login key: one builds a query URL and
 * opens it in MotionPlanningActivity, the other opens ADCPage03. Every onResume starts a new
 * workout pull, and the field it watches is the one the iConsole button checks. Back press asks
 * for confirmation through DialogHandler, and rExit then stops the Bluetooth services and ends the
 * process.
 */
package com.cynovia.iconsoleplus;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynovia.iconsoleplus.adapi.Preference;
import com.cynovia.iconsoleplus.adapi.PullWorkoutFromIConsole;
import com.cynovia.iconsoleplusforphone.ADMainActivity;
import com.cynovia.iconsoleplusforphone.ADSettings;
import com.cynovia.iconsoleplusforphone.MotionPlanningActivity;
import com.baidu.navisdk.R;
import com.issc.ui.ActivityFunctionPicker;

import java.util.Locale;

public class ADInformationCenter extends Activity {
	

	/**
	 * Static, so all instances share one toast; each show path cancels and nulls the previous one
	 * first, so repeated taps replace the message instead of queueing it.
	 */
	protected static Toast sharedToast=null;
	

	ImageView mTabImageView1;
	ImageView mTabImageView2;
	ImageView mTabImageView3;
	ImageView mTabImageView4;
	ImageView mTabTariningImageView;
	ImageView mTabGymCenterImageView;
	ImageView mTabInfoImageView;
	ImageView mTabSettingView;
	TextView mTabTextView1;
	TextView mTabTextView2;
	TextView mTabTextView3;
	TextView mTabTextView4;
	
	TextView mTitleTextView;
	
	View miConsoleButton;	
    Button buttonndb1,buttonndb2;
    RelativeLayout regc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nsdk_layout_rg_selectpt_view);
	// Keeps the display awake while this screen is in front.
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//螢幕恆亮
		buttonndb1=(Button)findViewById(com.cynovia.iconsoleplusforphone.R.id.buttonndb1);		
        buttonndb2=(Button)findViewById(com.cynovia.iconsoleplusforphone.R.id.buttonndb2);	
				
		mTabImageView1 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.tab_imageView1);
		mTabImageView2 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.tab_imageView2);
		mTabImageView3 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.tab_imageView3);
		mTabImageView4 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.tab_imageView4);
		mTabTariningImageView = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.tab_training_imageView);
		mTabGymCenterImageView = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.tab_gymcenter_imageView);
		mTabSettingView = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.tab_setting_imageView);
		mTabInfoImageView = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.tab_info_imageView);
		
		mTabTextView1 = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.tab_textView1);
		mTabTextView2 = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.tab_textView2);
		mTabTextView3 = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.tab_textView3);
		mTabTextView4 = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.tab_textView4);
		
		mTitleTextView = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.icenter_title_textView);
		
		miConsoleButton = (View) findViewById(com.cynovia.iconsoleplusforphone.R.id.iconsole_button);

		mTabTextView1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Bank Gothic Light.ttf"));
		mTabTextView2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Bank Gothic Light.ttf"));
		mTabTextView3.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Bank Gothic Light.ttf"));
		mTabTextView4.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Bank Gothic Light.ttf"));
		
		mTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AndaleMono.ttf"));

		// Of the four tab images, only the fourth starts visible; the other three start hidden.
		mTabImageView1.setVisibility(View.INVISIBLE);
		mTabImageView2.setVisibility(View.INVISIBLE);
		mTabImageView3.setVisibility(View.INVISIBLE);
		mTabImageView4.setVisibility(View.VISIBLE);
		mTabTextView1.setText(getString(R.string.nsdk_string_dl_state_requesting));
		mTabTextView2.setText(getString(R.string.nsdk_string_dl_state_downloading));		
		mTabTextView3.setText(getString(R.string.nsdk_string_dl_state_downloaded));		
		mTabTextView4.setText(getString(R.string.nsdk_string_dl_state_waiting));
		
		regc= (RelativeLayout)findViewById(com.cynovia.iconsoleplusforphone.R.id.regc);
		//判斷國家顯示是否為美國 或加拿大
		 Locale locale = Locale.getDefault();
	        boolean bCA = locale.equals(Locale.CANADA);
	        boolean bCAFR = locale.equals(Locale.CANADA_FRENCH); 
	        boolean bUS = locale.equals(Locale.US); 
	        
	        if(bCA==true||bCAFR==true||bUS==true){
	        	    	regc.setVisibility(View.GONE);//移除
	        	    	mTabGymCenterImageView.setVisibility(View.GONE);
	        	    	mTabImageView2.setVisibility(View.GONE);
	        	    	mTabTextView2.setVisibility(View.GONE);
	        	    	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mTabTextView3.getLayoutParams();
	        	    	lp.setMargins(83, 0, 0, 2);  
	        	    	mTabTextView3.setLayoutParams(lp);
	        }
	     
		mTabSettingView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The settings page replaces this one; finish() keeps this screen off the back
				// stack.
				Intent mIntentADSettingPage = new Intent(ADInformationCenter.this, ADSettingPage.class);
				startActivity(mIntentADSettingPage);
				finish();
				System.gc();
			}
		});
		
		mTabTariningImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent mIntentADTrainingPage = new Intent(ADInformationCenter.this, ADHomePage.class);
				// CLEAR_TOP brings an existing ADHomePage to the front and removes anything above
				// it, instead of stacking a second copy.
				mIntentADTrainingPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntentADTrainingPage);
				finish();
				System.gc();
			}
		});
		
		/*GymCenter*/
		mTabGymCenterImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ADInformationCenter.this, ADGymCenterPage.class);
				startActivity(intent);
				finish();
				System.gc();
			}
		});
		
		miConsoleButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// A null mImAlreadWorking is taken as "no pull in progress", so the list opens
				// only after the pull started in onResume has cleared it.
				if( PullWorkoutFromIConsole.mImAlreadWorking == null ){
					
					if( sharedToast != null ){
						sharedToast.cancel();
						sharedToast = null;
					}
					
					Intent mIntentADInformationCenter_Activities = new Intent(ADInformationCenter.this, ADInformationCenterActivities.class);
					startActivity(mIntentADInformationCenter_Activities);
					finish();
					
				}else{
					
					if( sharedToast != null ){
						sharedToast.cancel();
						sharedToast = null;
					}
					
					// Centered long toast; it is kept in sharedToast so the next tap can cancel
					// it.
					sharedToast = Toast.makeText(getApplicationContext(), "Still loading workouts, please wait.", Toast.LENGTH_LONG);
					sharedToast.setGravity(Gravity.CENTER, 0, 0);
					
					sharedToast.show();
					
				}
			}
		});
		buttonndb1.setOnClickListener(new View.OnClickListener() {
			private String url;
			
			@Override
			public void onClick(View v) {
				// Both preferences are read fresh on each click; mpUnit is a single space when it
				// was never saved.
				Preference pref = new Preference(ADInformationCenter.this);
				SharedPreferences sharedmpUnit =ADInformationCenter.this.getSharedPreferences("mpUnit", 0);
				  String mpUnit=sharedmpUnit.getString("mpUnit", " ");
				// An empty login key means no signed-in user, so the click only shows a short
				// toast.
				if(pref.getLoginKey().length()==0){
				Toast.makeText(ADInformationCenter.this, getString(R.string.nsdk_string_rp_data_not_exist), Toast.LENGTH_SHORT).show();
				}
				else
			{
				// The current account is written into the preferences first, because the Email
				// parameter below is read back from pref.getEmail().
				pref.setEmali(ADSettings.getInstance().getAccount());
//				摘取手機的IMEI序號
				TelephonyManager mTelManager=(TelephonyManager)
				getSystemService(Activity.TELEPHONY_SERVICE);
				// getDeviceId needs the READ_PHONE_STATE permission on the platform.
				String smpIMEI = mTelManager.getDeviceId();
				String mpPhoneType=android.os.Build.MODEL;
				Intent intent01=new Intent(ADInformationCenter.this,MotionPlanningActivity.class);
				if (Locale.getDefault().getLanguage().equals("zh"))
				{	
				 Log.e("url", "語言"+Locale.getDefault().getLanguage());
				   if(Locale.getDefault().getCountry().equals("TW"))
				    {
					   Log.e("url", "地區"+Locale.getDefault().getCountry());
					   url = "http://app.vendor.example/mobile/mpt.asp?os=Android&mpIMEI="+smpIMEI+"&mpPhoneType="+mpPhoneType+"&mpDeviceID="+ADMainActivity.regid+"&iApp=1&Lang=zh&Email="+Uri.encode(pref.getEmail(), "@")+"&mpMID=1&mpUnit="+mpUnit;
				    }
				    else
				    {
				       Log.e("url", "其他"+Locale.getDefault().getCountry());
				       url = "http://app.vendor.example/mobile/mpt.asp?os=Android&mpIMEI="+smpIMEI+"&mpPhoneType="+mpPhoneType+"&mpDeviceID="+ADMainActivity.regid+"&iApp=1&Lang=cn&Email="+Uri.encode(pref.getEmail(), "@")+"&mpMID=1&mpUnit="+mpUnit;		   
	    		    }		    			    
			    }
			    else
			    {
			    	Log.e("url", "其他地區"+Locale.getDefault().getCountry());
	    	url = "http://app.vendor.example/mobile/mpt.asp?os=Android&mpIMEI="+smpIMEI+"&mpPhoneType="+mpPhoneType+"&mpDeviceID="+ADMainActivity.regid+"&iApp=1&Lang="+Locale.getDefault().getLanguage()+"&Email="+Uri.encode(pref.getEmail(), "@")+"&mpMID=1&mpUnit="+mpUnit;	    	    }
				
				// The URL and title travel as the "url" and "title" extras. This activity is not
				// finished here, so back returns to it.
				intent01.putExtra("url", url);
				intent01.putExtra("title",getString(R.string.nsdk_string_route_plan_lack_data_17));
			    startActivity(intent01);	
				}
			}
		});
		buttonndb2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Preference pref = new Preference(ADInformationCenter.this);
				// Same login gate as buttonndb1: without a key, only the toast appears.
				if(pref.getLoginKey().length()==0){
					Toast.makeText(ADInformationCenter.this, getString(R.string.nsdk_string_rp_data_not_exist), Toast.LENGTH_SHORT).show();
					}
					else{
				Intent intent=new Intent(ADInformationCenter.this,ADCPage03.class);				
				startActivity(intent);
					}
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		// Runs on every resume, including right after onCreate and on return from
		// MotionPlanningActivity or ADCPage03. The pull is built with the application context, not
		// this activity.
		new PullWorkoutFromIConsole(ADApplication.getAppContext()).pull();
		
	}
	
    @Override
    public void onBackPressed() {
    	
    	// Back never leaves directly; the dialog is given rDonothing and rExit as its two actions.
    	DialogHandler appdialog = new DialogHandler();
    	
        appdialog.Confirm(this,
                "Exit",
                getString(R.string.nsdk_string_dl_state_updating),
                getString(R.string.nsdk_string_cruise_voice_speed_close),
                getString(R.string.nsdk_string_common_alert_confirm),
                rDonothing(),
                rExit()
                );
    	
    }
    
    
    /**
     * Action that does nothing, so choosing it just closes the dialog and leaves the screen as it
     * is.
     */
    public Runnable rDonothing() 
    {
	    return new Runnable () 
	    {
	    	@Override
	        public void run()
	    	{
	    	}
	    };
    }
    
    /**
     * Shutdown order: send the task to the background, close the function picker if it is open,
     * finish this screen, stop the Bluetooth service and, on newer APIs, the LE service, then end
     * the process. The services are stopped before killProcess because nothing in this process
     * runs after it.
     */
    public Runnable rExit() 
    {
	    return new Runnable () 
	    {
	    	@Override
	        public void run()
	    	{
	          moveTaskToBack(true);  
	          try 
	          {
	        	  if(ActivityFunctionPicker.exita != null){
	        		  ActivityFunctionPicker.closeself();
	        	  }
	        	  
	        	  ADInformationCenter.this.finish();
	        	  
	        	  // The explicit class name targets the service inside this package rather than
	        	  // relying on action matching.
	        	  Intent mServiceIntent = new Intent("com.cynovia.cyapi.ADBluetoothService");
	        	  mServiceIntent.setClassName(ADInformationCenter.this, "com.cynovia.cyapi.ADBluetoothService");
	        	  stopService(mServiceIntent);
	        	  
	        	  //判断并关闭蓝牙LE服务
	        	  if(ADMainActivity.currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2)
	        	  {
	        		  Intent mServiceIntent01 = new Intent("com.issc.impl.LeService");
	        		  mServiceIntent01.setClassName(ADInformationCenter.this, "com.issc.impl.LeService");
	        		  stopService(mServiceIntent01);
	        	  }

	        	  // Terminate this process by its process ID
	        	  android.os.Process.killProcess(android.os.Process.myPid());  
	        	  // Kill the app's background processes
	        	  ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
	        	  am.killBackgroundProcesses("com.cynovia.iconsoleplusforphone");
	        	  
	        	    System.exit(1);              
	        	  
		        	Intent i = new Intent(getApplicationContext(), ExitActivity.class);
		        	i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		        	i.putExtra("finish", true); 
		        	startActivity(i);	
				} 
	          catch (Exception e) 
	          {
	        	  // Any exception during the shutdown steps is logged, and the process is killed
	        	  // anyway.
	        	  Log.e("ADInformationCenter", "exit failed", e);
	        	  android.os.Process.killProcess(android.os.Process.myPid());
	        	  
			  }

	     }
	    };
    }	
    
}
