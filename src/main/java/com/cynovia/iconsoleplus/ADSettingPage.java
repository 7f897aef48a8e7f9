/*
 * Settings hub that shows the stored machine type icon and unit slider from the ProfileData
 * preferences. Missing or unknown values are repaired by writing defaults, and the user can flip
 * the unit. Each unit change is mirrored into a separate "mpUnit" preferences file, which supplies
 * the unit in the motion-planning query. Most tab and button handlers start another screen and
 * finish this one, so the page is rebuilt from preferences when it is opened again. Back asks for
 * confirmation; confirming stops the Bluetooth services and ends the process.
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynovia.iconsoleplus.adapi.Preference;
import com.cynovia.iconsoleplusforphone.PreferenceHelper;
import com.cynovia.iconsoleplusforphone.ADMainActivity;
import com.cynovia.iconsoleplusforphone.ADSettings;
import com.cynovia.iconsoleplusforphone.MotionPlanningActivity;
import com.cynovia.iconsoleplusforphone.R;
import com.issc.ui.ActivityFunctionPicker;

import java.util.Locale;

public class ADSettingPage extends Activity {
	String mMachineTypeString;
    
    String PREFS_NAME="ProfileData";
    
	ImageView mTabImageView1;
	ImageView mTabImageView2;
	ImageView mTabImageView3;
	ImageView mTabImageView4;
	
	TextView mTabTextView1;
	TextView mTabTextView2;
    TextView mTabTextView3;
    TextView mTabTextView4;
    
    ImageView mTabTariningImageView;
    ImageView mTabSettingView;
    ImageView mTabGymCenterImageView;
    ImageView mTabInfoImageView;
    
	ImageView mSliderImageView1;
	ImageView mSliderImageView2;
	
    Button buttonMotionPlanning;
	
	RelativeLayout regc;
	/**
	 * Icons indexed by the stored machine type number: 0 for Bike, 1 for Elliptical.
	 */
	int mType[] ={
			R.drawable.setting_icon_bike,
			R.drawable.setting_icon_elliptical};
	/**
	 * Separate "mpUnit" preferences file. It holds "1" for Imperial and a single space for Metric,
	 * and that value is appended as mpUnit in the motion-planning query.
	 */
	SharedPreferences settings001;
	/**
	 * Assigned on each motion-planning tap and read right after, when it is put into the intent.
	 */
	String url;

	ImageView mUnitImageView;
	String mUnit;
	Button mMachineTypeButton;
	Button mProfileButton;
	ImageView mMachineIconImageView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adsetting_page);
		settings001 = this.getSharedPreferences("mpUnit", Context.MODE_PRIVATE);
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		// Both values default to empty, which the fallback branches below treat like any unknown
		// value.
		mMachineTypeString = settings.getString("MachineType", "");
		mUnit = settings.getString("Unit", "");
		buttonMotionPlanning = (Button) findViewById(R.id.buttonMotionPlanning);
		mTabImageView1 = (ImageView) findViewById(R.id.tab_imageView1);
		mTabImageView2 = (ImageView) findViewById(R.id.tab_imageView2);
		mTabImageView3 = (ImageView) findViewById(R.id.tab_imageView3);
		mTabImageView4 = (ImageView) findViewById(R.id.tab_imageView4);
		mMachineTypeButton = (Button)findViewById(R.id.machine_type_button);		
		mMachineIconImageView  = (ImageView) findViewById(R.id.machine_icon_imageView);
		
		mTabTariningImageView= (ImageView) findViewById(R.id.tab_training_imageView);
		mTabGymCenterImageView=(ImageView) findViewById(R.id.tab_gymcenter_imageView);
		mUnitImageView = (ImageView)findViewById(R.id.unitimageView);
		mSliderImageView1 =(ImageView) findViewById(R.id.imageView5);
		mSliderImageView2 =(ImageView) findViewById(R.id.imageView6);
		mTabSettingView= (ImageView) findViewById(R.id.tab_setting_imageView);
        mTabInfoImageView = (ImageView) findViewById(R.id.tab_info_imageView);

		mProfileButton= (Button)findViewById(R.id.profile_button);

		mTabTextView1=(TextView)findViewById(R.id.tab_textView1);
		mTabTextView2=(TextView)findViewById(R.id.tab_textView2);
        mTabTextView3=(TextView)findViewById(R.id.tab_textView3);
        mTabTextView4=(TextView)findViewById(R.id.tab_textView4);
        
        mTabTextView1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Bank Gothic Light.ttf"));
        mTabTextView3.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Bank Gothic Light.ttf"));
        mTabTextView4.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Bank Gothic Light.ttf"));
        
        mTabImageView1.setVisibility(View.INVISIBLE);
        mTabImageView2.setVisibility(View.INVISIBLE);
        mTabImageView3.setVisibility(View.VISIBLE);
        mTabImageView4.setVisibility(View.INVISIBLE);
        regc = (RelativeLayout) findViewById(R.id.regc);
        // Tab labels come from string resources of the navigation SDK's R class. Tabs 1, 3 and 4
        // get the asset font above, while tab 2 keeps its default typeface.
        mTabTextView1.setText(getString(com.baidu.navisdk.R.string.nsdk_string_dl_state_requesting));    
        mTabTextView2.setText(getString(com.baidu.navisdk.R.string.nsdk_string_dl_state_downloading));    
        mTabTextView3.setText(getString(com.baidu.navisdk.R.string.nsdk_string_dl_state_downloaded));    
        mTabTextView4.setText(getString(com.baidu.navisdk.R.string.nsdk_string_dl_state_waiting));  

    	System.out.println("System.out.println(mMachineTypeString);"+mMachineTypeString);
    	// Only the exact strings "0" and "1" are recognized. Anything else, including empty on
    	// first run, is rewritten as "0", so this icon and the machine type picker both start on
    	// Bike.
    	if(mMachineTypeString.equals("0"))
      	mMachineIconImageView.setBackgroundResource(mType[0]);
    	else if(mMachineTypeString.equals("1"))
    		mMachineIconImageView.setBackgroundResource(mType[1]);
    	else{
            // unknown machine type: fall back to Bike
            SharedPreferences settings_01 = getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor = settings_01.edit();
            editor.putString("MachineType","0");
            editor.commit();// 提交
            mMachineIconImageView.setBackgroundResource(mType[0]);
    	}
 
                // Slider 1 visible means Metric and slider 2 visible means Imperial. Exactly one
                // is shown, and the click handlers below rely on that to tell which unit is
                // current.
                if(mUnit.equals("Metric")){
    	mSliderImageView1.setVisibility(View.VISIBLE);
        mSliderImageView2.setVisibility(View.INVISIBLE);
        	}
    	else if(mUnit.equals("Imperial")){
    		mSliderImageView1.setVisibility(View.INVISIBLE);
            mSliderImageView2.setVisibility(View.VISIBLE);
    		}
    	else{
            // unknown unit: fall back to Metric
            SharedPreferences settings_01 = getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor = settings_01.edit();
            editor.putString("Unit","Metric");
            editor.commit();// 提交    		
	        mSliderImageView1.setVisibility(View.VISIBLE);
	        mSliderImageView2.setVisibility(View.INVISIBLE);          
    	} 

        mProfileButton.setOnClickListener(new View.OnClickListener() { 
	        @Override
	        public void onClick(View v) {
	                Intent mIntentADSettingProfilePage = new Intent(ADSettingPage.this, ADSettingProfilePage.class);
	                ADSettingPage.this.startActivity(mIntentADSettingProfilePage);
	                // Finishing removes this page from the back stack. It is only seen again
	                // through a new instance, whose onCreate re-reads the stored settings.
	                ADSettingPage.this.finish();
                System.gc();
	        	}
	        	});

  
       // Toggles by checking slider 1: if it is invisible, Imperial is current and the tap
       // switches to Metric, and the other way round. Each branch updates three places in step:
       // the ProfileData Unit key, the PreferenceHelper metric flag and the mpUnit file.
       mUnitImageView.setOnClickListener(new View.OnClickListener() { 
	        @Override
	        public void onClick(View v) {
            	SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
            	SharedPreferences.Editor editor = settings.edit();
	        	 if (mSliderImageView1.getVisibility() == View.INVISIBLE){
	     	        editor.putString("Unit","Metric");
	        		editor.commit();// 提交 	
	        		mSliderImageView1.setVisibility(View.VISIBLE);	        		
	        		mSliderImageView2.setVisibility(View.INVISIBLE);
                    PreferenceHelper.getInstance().setIsMetric(true);
                    // Metric is stored as a single space, the same value used as the default when
                    // mpUnit is read, so an unset file also sends Metric.
                    settings001.edit().putString("mpUnit", " ").commit();
	                } 
	        	 else{	 
	       	        editor.putString("Unit","Imperial");
	         		editor.commit();// 提交 
	 		        mSliderImageView1.setVisibility(View.INVISIBLE);	        		
	         		mSliderImageView2.setVisibility(View.VISIBLE);
                    PreferenceHelper.getInstance().setIsMetric(false);
                    settings001.edit().putString("mpUnit", "1").commit();
	        	 	}
  
	        	}
	        	});
       
       // Slider 1 is only visible while Metric is active, so tapping it switches to Imperial in
       // ProfileData and in the mpUnit file.
       mSliderImageView1.setOnClickListener(new android.view.View.OnClickListener() { 
	        @Override
	        public void onClick(View v) {

            	SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
            	SharedPreferences.Editor editor = settings.edit();
     	        editor.putString("Unit","Imperial");
        		editor.commit();// 提交 
        		
		        mSliderImageView1.setVisibility(View.INVISIBLE);	        		
        		mSliderImageView2.setVisibility(View.VISIBLE);   
				// profile unit for motion planning
				SharedPreferences settings01=getSharedPreferences("mpUnit",Context.MODE_PRIVATE);
				settings01.edit().putString("mpUnit", "1").commit();// 提交 
	        	}
	        	});
       
       // Mirror of the slider 1 handler: slider 2 is only visible under Imperial, so tapping it
       // switches back to Metric.
       mSliderImageView2.setOnClickListener(new android.view.View.OnClickListener() { 
	        @Override
	        public void onClick(View v) {
            	SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
            	SharedPreferences.Editor editor = settings.edit();
     	        editor.putString("Unit","Metric");
        		editor.commit();// 提交                    	

         		mSliderImageView1.setVisibility(View.VISIBLE);
                mSliderImageView2.setVisibility(View.INVISIBLE);   	
				// profile unit for motion planning
				SharedPreferences settings01=getSharedPreferences("mpUnit",Context.MODE_PRIVATE);
				settings01.edit().putString("mpUnit", " ").commit();// 提交 
        	}
        	});
    	// North American locales hide the gym center tab
    	Locale locale1= Locale.getDefault(); 
    	// Locale.equals compares both language and country, so en_CA, fr_CA and en_US match, but
    	// en_GB or fr_FR do not.
    	if(locale1.equals(Locale.CANADA) || locale1.equals(Locale.CANADA_FRENCH)  || locale1.equals(Locale.US)){
    			regc.setVisibility(View.GONE);
    			 mTabGymCenterImageView.setVisibility(View.GONE);
    			 mTabImageView2.setVisibility(View.GONE);
    			 mTabTextView2.setVisibility(View.GONE);	
    			 android.widget.RelativeLayout.LayoutParams lp= (android.widget.RelativeLayout.LayoutParams) mTabTextView3.getLayoutParams();
    			 // With the gym center tab gone, the setting label is shifted by a fixed left
    			 // margin. setMargins takes pixels, so the offset does not scale with screen
    			 // density.
    			 lp.setMargins(83, 0, 0, 2);
    			 mTabTextView3.setLayoutParams(lp);
    			};

        mTabTariningImageView.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
                Intent mIntentADHomePage = new Intent(ADSettingPage.this, ADHomePage.class);              
                // CLEAR_TOP reuses a home page already in the back stack and drops the activities
                // above it; this page is then finished as well.
                mIntentADHomePage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
                ADSettingPage.this.startActivity(mIntentADHomePage);
                ADSettingPage.this.finish();
                System.gc();
            }
        });
        
        mTabGymCenterImageView.setOnClickListener(new android.view.View.OnClickListener() {
        	@Override  
            public void onClick(View v) {
        		Intent intent = new Intent(ADSettingPage.this, ADGymCenterPage.class);              
                ADSettingPage.this.startActivity(intent);
				ADSettingPage.this.finish();
				System.gc();
	        	  } 	
	        	});	
        mTabInfoImageView.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {        	        
                Intent mIntentADInformationCenter = new Intent(ADSettingPage.this, ADInformationCenter.class);               
                ADSettingPage.this.startActivity(mIntentADInformationCenter);
				ADSettingPage.this.finish();
				System.gc();
            }
        });
       
		mMachineTypeButton.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
	             Intent mIntentADSettingMachineType = new Intent(ADSettingPage.this,ADSettingMachineType.class);
	             ADSettingPage.this.startActivity(mIntentADSettingMachineType);
	             ADSettingPage.this.finish();
                 System.gc();
            }
        });    
		mMachineIconImageView.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
	             Intent mIntentADSettingMachineType = new Intent(ADSettingPage.this,ADSettingMachineType.class);
	             ADSettingPage.this.startActivity(mIntentADSettingMachineType);
	             ADSettingPage.this.finish();
                 System.gc();
            }
        });  

		buttonMotionPlanning.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Preference pref = new Preference(ADSettingPage.this);
                // Read with a single-space default, which equals the stored Metric value, so a
                // unit that was never set is sent as Metric.
                String mpUnit = ADSettingPage.this.getSharedPreferences("mpUnit", Context.MODE_PRIVATE).getString("mpUnit", " ");
                // An empty login key blocks motion planning with a toast and no navigation; the
                // rest of this branch runs only for a logged-in account.
                if (pref.getLoginKey().length() == 0) {
                    Toast.makeText(ADSettingPage.this, getString(com.baidu.navisdk.R.string.nsdk_string_rp_data_not_exist), Toast.LENGTH_SHORT).show();
                } else {
                    // Copies the account from ADSettings into the preference before its email is
                    // read for the query below.
                    pref.setEmali(ADSettings.getInstance().getAccount());
                    final TelephonyManager mTelManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    final String smpIMEI = mTelManager.getDeviceId();
                    final String mpPhoneType = Build.MODEL;
                    final Intent intent = new Intent(ADSettingPage.this, MotionPlanningActivity.class);

                    // The language decides the Lang parameter. zh_TW sends "zh", any other zh
                    // country such as zh_CN sends "cn", and every other language sends its own
                    // code, for example "fr" for French.
                    if (Locale.getDefault().getLanguage().equals("zh")) {
                        if (Locale.getDefault().getCountry().equals("TW")) {
                            // Uri.encode leaves '@' unescaped but escapes other reserved
                            // characters, so an email like "a b@c" becomes "a%20b@c".
                            url = "http://mobile-api.example/mobile/mp.asp?os=Android&mpIMEI="
                                    + smpIMEI
                                    + "&mpPhoneType="
                                    + mpPhoneType
                                    + "&mpDeviceID="
                                    + ADMainActivity.regid
                                    + "&iApp=1&Lang=zh&Email=" + Uri.encode(pref.getEmail(), "@")
                                    + "&mpMID=1&mpUnit=" + mpUnit;
                        } else {
                            url = "http://mobile-api.example/mobile/mp.asp?os=Android&mpIMEI="
                                    + smpIMEI
                                    + "&mpPhoneType="
                                    + mpPhoneType
                                    + "&mpDeviceID="
                                    + ADMainActivity.regid
                                    + "&iApp=1&Lang=cn&Email=" + Uri.encode(pref.getEmail(), "@")
                                    + "&mpMID=1&mpUnit=" + mpUnit;
                        }
                    } else {
                        // This branch reads mpUnit through settings001, which is the same
                        // preferences file and key read above, so all three branches send the same
                        // unit.
                        url = "http://mobile-api.example/mobile/mp.asp?os=Android&mpIMEI="
                                + smpIMEI
                                + "&mpPhoneType="
                                + mpPhoneType
                                + "&mpDeviceID="
                                + ADMainActivity.regid
                                + "&iApp=1&Lang="
                                + Locale.getDefault().getLanguage()
                                + "&Email=" + Uri.encode(pref.getEmail(), "@")
                                + "&mpMID=1&mpUnit=" + settings001.getString("mpUnit", " ");
                    }

                    // The page is not finished here, so backing out of motion planning returns to
                    // settings.
                    intent.putExtra("url", url);
                    intent.putExtra("title", getString(com.baidu.navisdk.R.string.nsdk_string_route_plan_lack_data_19));
                    ADSettingPage.this.startActivity(intent);
                }

			}
		});

		
	}	
    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens a confirmation dialog and hands it a no-op
        // runnable and the exit runnable.
        DialogHandler appdialog = new DialogHandler();
        appdialog.Confirm(ADSettingPage.this, "Exit", getString(com.baidu.navisdk.R.string.nsdk_string_dl_state_updating),
            getString(com.baidu.navisdk.R.string.nsdk_string_cruise_voice_speed_close), getString(com.baidu.navisdk.R.string.nsdk_string_common_alert_confirm), rDonothing(), rExit());
    }
    public Runnable rDonothing()
    {
        // No-op runnable, so the dialog choice it is tied to leaves the page as it is.
        return new Runnable(){ public void run(){ } };
    }
    public Runnable rExit()
    {
        return new Runnable(){ public void run(){     		
    		// The task goes to the background first, so the screen disappears before the services
    		// are stopped and the process ends.
    		moveTaskToBack(true);
    		try{
    			// Closes the picker activity held in a static field, if one is still set.
    			if(ActivityFunctionPicker.exita != null){
    				ActivityFunctionPicker exita = ActivityFunctionPicker.exita;
    				exita.closeself();
    				}
			finish();
            // The service is stopped through an explicit class name within this package, so the
            // intent reaches it directly rather than by action matching.
            Intent mServiceIntent=new Intent("com.cynovia.cyapi.ADBluetoothService");
            mServiceIntent.setClassName(ADSettingPage.this, "com.cynovia.cyapi.ADBluetoothService");
            stopService(mServiceIntent);
            // BLE service only exists on API 18+
            if(ADMainActivity.currentapiVersion >=Build.VERSION_CODES.JELLY_BEAN_MR2){
            Intent mServiceIntent01=new Intent("com.issc.impl.LeService");
            mServiceIntent01.setClassName(ADSettingPage.this, "com.issc.impl.LeService");
            stopService(mServiceIntent01);
            }
		    // Kills this app's own process by its pid, which ends every activity and thread in it.
		    int id = android.os.Process.myPid();
		    android.os.Process.killProcess(id); 
		    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE); 
		    am.killBackgroundProcesses("com.cynovia.iconsoleplusforphone");			
		    System.exit(1); 	
	         Intent i = new Intent(getApplicationContext(), ExitActivity.class);
	         i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP
	                 | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);		
	         i.putExtra("finish", true);		
	         startActivity(i);					
		} catch (Exception e) {
			// Any exception aborts the rest of the sequence and is only logged; by then the task
			// has already moved to the background.
			Log.e("ADSettingPage", "exit sequence failed", e);
		}
        	}
        };       
    

	}	
}
