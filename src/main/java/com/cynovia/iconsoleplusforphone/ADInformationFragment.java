/*
 * Builds a phone screen with three buttons that open other activities: workout history, a
 * web-based motion planning page, and a page from another package. onCreateView inflates the
 * layout, gives the title an asset font, seeds a Preference with the ADSettings account, and wires
 * the click listeners. The planning and other-package buttons read the account at click time and
 * show a toast instead of navigating when it is empty. The planning button builds a query-string
 * URL from handset details, locale, encoded email and a saved unit, and passes it with a title as
 * intent extras. A separate login callback starts a settings sync when a response reports success.
 */
package com.cynovia.iconsoleplusforphone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cynovia.iconsoleplus.ADCPage03;
import com.cynovia.iconsoleplus.adapi.Preference;
import com.cynovia.iconsoleplusforphone.adapi.ADSession;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ADInformationFragment extends Fragment{
	/**
	 * Set from the inflated view's context in onCreateView and used by the title font and the
	 * history button's intent, so it is null until the view exists.
	 */
	private Context mContext = null;
	String url;
	Button buttonndb1, buttonndb2; 
    Preference pref;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) 
    {
    	View view = inflater.inflate(R.layout.phone_fragment_information, container,  false);
    	mContext = view.getContext();
		
		
		buttonndb1 = (Button) view.findViewById(R.id.buttonndb1);
		buttonndb2 = (Button) view.findViewById(R.id.buttonndb2);
		Button buttonIconsole = (Button) view.findViewById(R.id.buttonIconsole);
		
		TextView mTitleTextView = (TextView)view.findViewById(R.id.textView_icenter_title);
		// The font file is read from the app assets each time the view is created.
		mTitleTextView.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/AndaleMono.ttf"));
		
		pref = new Preference(getActivity());
    	// Seeds the Preference with the account held by the ADSettings singleton.
    	pref.setEmali(ADSettings.getInstance().getAccount());
    	
		buttonIconsole.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Unlike the other two buttons, this one opens without checking the account.
				Intent intent = new Intent(mContext, ADWorkoutHistoryActivity.class);
				startActivity(intent);
				
			}
		});
		
		Preference pref = new Preference(getActivity());
    	pref.setEmali(ADSettings.getInstance().getAccount());
    	
    	buttonndb1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A fresh Preference is built on each click, so an account set after the view was
				// created is still picked up.
				Preference pref = new Preference(getActivity());
				pref.setEmali(ADSettings.getInstance().getAccount());
				// An empty account string stops navigation and shows the placc toast instead.
				if(ADSettings.getInstance().getAccount().equals("")){
					Toast.makeText(getActivity(),getString(R.string.placc), Toast.LENGTH_SHORT).show();
				}else{
					TelephonyManager mTelManager =(TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			        // The device ID and Build.MODEL identify the handset in the query string.
			        String smpIMEI=mTelManager.getDeviceId();
			        String mpPhoneType=android.os.Build.MODEL;
			        Intent intent = new Intent(getActivity(), MotionPlanningActivity.class);
			        SharedPreferences preferences = getActivity().getSharedPreferences("mpUnit", Context.MODE_PRIVATE);
					// Falls back to a single space when the mpUnit preference file has never
					// stored a value.
					String  mpUnit= preferences.getString("mpUnit", " ");
					// Language parameter: "zh" for Taiwan, "cn" for other Chinese locales, otherwise the locale language
					if (Locale.getDefault().getLanguage().equals("zh")){
						
						Log.e("url","語言" +  Locale.getDefault().getLanguage());
						if(Locale.getDefault().getCountry().equals("TW")){
							Log.e("url","地區" +  Locale.getDefault().getCountry());
							// Example: zh_TW gives Lang=zh, zh_CN gives Lang=cn, and de_DE gives
							// Lang=de; the three URLs differ only in Lang.
							url="http://app.vendor.example/mobile/mpt.asp?os=Android&mpIMEI="+smpIMEI
			                		 +"&mpPhoneType="+mpPhoneType+"&mpDeviceID="+ADMainActivity.regid
			                		 +"&iApp=1"+"&Lang=zh"
			                		 +"&Email="+Uri.encode(pref.getEmail(), "@")+"&mpMID=1"+"&mpUnit="+mpUnit;
						}else{
							Log.e("url","其他" +  Locale.getDefault().getCountry());
							url="http://app.vendor.example/mobile/mpt.asp?os=Android&mpIMEI="+smpIMEI
			                		 +"&mpPhoneType="+mpPhoneType+"&mpDeviceID="+ADMainActivity.regid
			                		 +"&iApp=1"+"&Lang=cn"
			                		 +"&Email="+Uri.encode(pref.getEmail(), "@")+"&mpMID=1"+"&mpUnit="+mpUnit;
						 }
						 
					}else{
						Log.e("url","其他地區" +  Locale.getDefault().getCountry());
						url="http://app.vendor.example/mobile/mpt.asp?os=Android&mpIMEI="+smpIMEI
			                     +"&mpPhoneType="+mpPhoneType+"&mpDeviceID="+ADMainActivity.regid
			                     +"&iApp=1"+"&Lang="+Locale.getDefault().getLanguage()
			                     +"&Email="+Uri.encode(pref.getEmail(), "@")+"&mpMID=1"+"&mpUnit="+mpUnit;
					}
	                // url is a field, but every click rebuilds it before it is put into the intent
	                // under the key url, with the title under the key title.
	                intent.putExtra("url", url);  
	                intent.putExtra("title", getString(R.string.wmmt)); 
	                startActivity(intent);
				}
				
			}
		});
    	
    	buttonndb2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Preference pref = new Preference(getActivity());
				pref.setEmali(ADSettings.getInstance().getAccount());
				if(ADSettings.getInstance().getAccount().equals("")){
					Toast.makeText(getActivity() ,getString(R.string.placc), Toast.LENGTH_SHORT).show();
				}else{
					// Opens ADCPage03 from the other package behind the same account check as the
					// planning button.
					Intent intent = new Intent(getActivity(), ADCPage03.class);
					startActivity(intent);
				}
				
			}
		});
    	
    	 // Reads stored account and password strings from the preferences file named by prefName,
    	 // each defaulting to an empty string.
    	 String prefName="GiantIC";
   	     SharedPreferences settings=getActivity().getSharedPreferences(prefName,Context.MODE_PRIVATE);
   	     String acc_str=settings.getString("acc_str","");
   	     String psw_str=settings.getString("psw_str","");
   	     
    	return view;
    }
    /**
     * On a login response, sync runs only after both success and message are read; a response
     * without message throws JSONException, which is caught and ignored, so no sync happens even
     * when success is true.
     */
    private ADSession.ResponseCallback mLoginResponseCallback = new ADSession.ResponseCallback()
    {
        @Override
        public void call(ADSession session, JSONObject response) {
            try {
                boolean b_success = response.getBoolean("success");
                String message = response.getString("message");
                if(b_success == true) {
                    // Both sync outcomes are ignored.
                    ADSettings.getInstance().sync(getActivity(), new ADSettings.ADSettingsSyncCallback() {
                        @Override
                        public void callOnFinish(ADSettings mObejct) {

                        }

                        @Override
                        public void callOnFail() {
                        }
                    });

                }
            }catch (JSONException jsonException) {
            }
            catch (Exception exception) {
            }
        }
    };

    
    
}
