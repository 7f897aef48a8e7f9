/*
 * Fragment version of the settings screen, adding a motion-planning web page and a machine-type
 * picker. The unit toggle updates the ADSettings distance unit, PreferenceHelper's metric flag and
 * the "mpUnit" shared preference, swaps which of two unit labels is visible, then saves
 * ADSettings. onResume pushes the stored unit and machine type into the views. This can trigger
 * the toggle listener whenever the stored unit differs from the toggle's current state. The
 * motion-planning button requires a saved account and builds a query URL from device, locale,
 * account and unit values, then hands it to MotionPlanningActivity.
 */
package com.cynovia.iconsoleplusforphone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cynovia.iconsoleplus.adapi.Preference;

import java.util.Locale;

public class ADSettingFragment extends Fragment
{
	/**
	 * Taken from the inflated view in onCreateView. It is used as the source of intents and as the
	 * context for saving ADSettings.
	 */
	private Context mContext       = null;
	private ToggleButton mToggleButtonUnit = null;
	private Button		mButtonGearRatio  = null;
	private Button      buttonMotionPlanning = null;
	private ImageView    mImageViewMachineIcon = null;
	private TextView   mToggleButtonMetric =null;
	private TextView  mToggleButtonImperial=null;
	private String url;
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) 
    {
    	
        final View view = inflater.inflate(R.layout.phone_fragment_setting, container, false);
        mContext   = view.getContext();  
        buttonMotionPlanning= (Button)view.findViewById(R.id.buttonMotionPlanning);
        mToggleButtonMetric =  (TextView)view.findViewById(R.id.toggleButtonUnitMetric); 
        mToggleButtonImperial= (TextView)view.findViewById(R.id.toggleButtonUnitImperial); 
        // Both unit labels start hidden. Either the toggle listener or showUnit later makes
        // exactly one visible.
        mToggleButtonMetric.setVisibility(View.INVISIBLE);
        mToggleButtonImperial.setVisibility(View.INVISIBLE);
        buttonMotionPlanning.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				String mMAIL = ADSettings.getInstance().getAccount();
				// An empty account string blocks navigation and shows only the placc message, so a
				// user must have an account saved before the page opens.
				if (mMAIL.equals("")){
					Toast.makeText(getActivity(),getString(R.string.placc), Toast.LENGTH_SHORT).show();
				}else{
					TelephonyManager mTelManager;
					mTelManager = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
					String smpIMEI = mTelManager.getDeviceId(); // 行動設備識別代碼  
					String mpPhoneType = Uri.encode(Build.MODEL); //手機型號  
					SharedPreferences setting = getActivity().getSharedPreferences("mpUnit", Context.MODE_PRIVATE); 
					// Reads the value written by the unit toggle: "1" for imperial, or a space for
					// metric. The space is also the default when the key was never written.
					String mu = setting.getString("mpUnit", " ");
					Preference pref = new Preference(getActivity());
					pref.setEmali(ADSettings.getInstance().getAccount());
					Intent intent = new Intent(mContext, MotionPlanningActivity.class);
					// Selects the Lang parameter: zh_TW gives "zh", any other Chinese locale gives
					// "cn", and every other locale passes its language code through. For example,
					// en_US gives Lang=en.
					if(Locale.getDefault().getLanguage().equals("zh")){
						if(Locale.getDefault().getCountry().equals("TW")){
						  url="http://app.fitness-vendor.example/mobile/mp.asp?os=Android&mpIMEI="
								    + smpIMEI + "&mpPhoneType="+mpPhoneType+"&mpDeviceID="+ ADMainActivity.regid+"&iApp=1&Lang=zh&Email="
								    + Uri.encode(ADSettings.getInstance().getAccount(), "@")+"&mpMID=1&mpUnit="+mu;
						}else{
							url="http://app.fitness-vendor.example/mobile/mp.asp?os=Android&mpIMEI="
								    + smpIMEI + "&mpPhoneType="+mpPhoneType+"&mpDeviceID="+ ADMainActivity.regid+"&iApp=1&Lang=cn&Email="
								    + Uri.encode(ADSettings.getInstance().getAccount(), "@")+"&mpMID=1&mpUnit="+mu;	
						}
					}else{
						url="http://app.fitness-vendor.example/mobile/mp.asp?os=Android&mpIMEI="
								    + smpIMEI + "&mpPhoneType="+mpPhoneType+"&mpDeviceID="+ ADMainActivity.regid+"&iApp=1&Lang="+Locale.getDefault().getLanguage()+"&Email="
								    +Uri.encode(ADSettings.getInstance().getAccount(), "@")+"&mpMID=1&mpUnit="+mu;						
					}
					// MotionPlanningActivity receives the page address under "url" and its heading
					// under "title".
					intent.putExtra("url", url);
					intent.putExtra("title",getString(R.string.wmanager));   		     
					startActivity(intent);	
			
				}
			}
        	
        });
                       
        Button buttonProfile = (Button)view.findViewById(R.id.buttonProfile);    
        buttonProfile.setOnClickListener(new Button.OnClickListener() 
        {         
			@Override
            public void onClick(View v) 
            {
			   Intent intent = new Intent(mContext, ADProfileActivity.class);
			   startActivity(intent);       
            }
        }); 
        
        mToggleButtonUnit = (ToggleButton)view.findViewById(R.id.toggleButtonUnit);
        mToggleButtonUnit.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {  
            @Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            {
        	    // Checked means imperial, giving distance unit 1. PreferenceHelper gets the
        	    // inverse, so its metric flag is true only when the toggle is off.
        	    ADSettings.getInstance().setDistanceUnit(
        	    	    (mToggleButtonUnit.isChecked())?1:0);     	    
        	    PreferenceHelper.getInstance().setIsMetric(!mToggleButtonUnit.isChecked());
        	    if (mToggleButtonUnit.isChecked()){
        	    	
        	   SharedPreferences settings =getActivity().getSharedPreferences("mpUnit", Context.MODE_PRIVATE);
        	   // Imperial is stored as "1", and the metric branch below stores a single space.
        	   // These are the values the motion-planning URL later sends as mpUnit.
        	   settings.edit().putString("mpUnit", "1" ).commit();
        	   
       			mToggleButtonImperial.setVisibility(View.VISIBLE);
       			mToggleButtonMetric.setVisibility(View.INVISIBLE);
       		 
   			}else{
   				mToggleButtonImperial.setVisibility(View.INVISIBLE);
       			mToggleButtonMetric.setVisibility(View.VISIBLE);
   				   SharedPreferences settings =getActivity().getSharedPreferences("mpUnit", Context.MODE_PRIVATE); 
   				   settings.edit().putString("mpUnit", " ").commit();
   			
   			} 
        	 	    
        	    // Saved after the labels and the "mpUnit" preference are updated, using the
        	    // fragment's view context.
        	    ADSettings.getInstance().save(mContext, null);

        }   
    }); 
        
        mImageViewMachineIcon = (ImageView)view.findViewById(R.id.imageViewMachineIcon);
        
        Button buttonMachineType = (Button)view.findViewById(R.id.buttonMachineType);    
        buttonMachineType.setOnClickListener(new Button.OnClickListener() 
        {         
			@Override
            public void onClick(View v) 
            {
				   Intent intent = new Intent(mContext, ADMachineTypeSettingActivity.class);
				   startActivity(intent);         
 
            }
        });    

                
        return view;
    }

	private void setDisplayValue()
	{
		  // Only a stored unit of exactly 1 checks the toggle. When this changes the toggle's
		  // state, onCheckedChanged runs and rewrites the preference and labels.
		  mToggleButtonUnit.setChecked((ADSettings.getInstance().getDistanceUnit()==1)?true:false);
		  // showUnit only makes one label visible and never hides the other. When the toggle state
		  // is unchanged, both labels still keep their initial hidden state apart from this one.
		  showUnit((ADSettings.getInstance().getDistanceUnit()==1)? true:false); 
		  
		  int nMachineType = ADSettings.getInstance().getMachineType();
		  // Machine type 0 shows the bike icon. Any other value shows the elliptical icon.
		  if (nMachineType== 0)
		  {
			  mImageViewMachineIcon.setImageResource(R.drawable.phone_setting_icon_bike);
		  }else{
			  mImageViewMachineIcon.setImageResource(R.drawable.phone_setting_icon_elliptical);
		  }	  
		
		
	}	
	
   private void showUnit(boolean isImperial)
   {
	  
		if (isImperial){
			mToggleButtonImperial.setVisibility(View.VISIBLE);
		}else{
			mToggleButtonMetric.setVisibility(View.VISIBLE);
		}
   
   }
    
	@Override
	public void onResume()
	{
		super.onResume();	  
		// Refreshing here rather than in onCreateView means that changes made in ADProfileActivity
		// or ADMachineTypeSettingActivity appear when the user returns.
		setDisplayValue();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}
	
}
