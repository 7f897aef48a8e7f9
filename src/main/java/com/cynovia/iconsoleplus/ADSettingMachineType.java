/*
 * Shows a wheel picker for the machine type. The picker is preloaded from the "MachineType" entry
 * of the ProfileData preferences. On OK the wheel's index is written back as a string and the app
 * returns to ADSettingPage. The inner adapter builds two rows, each with an icon and a bold label,
 * from parallel arrays. The tab bar marks the setting tab as active and links to the home page and
 * the information center. Back returns to the settings page without saving.
 */
package com.cynovia.iconsoleplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynovia.iconsoleplusforphone.R;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class ADSettingMachineType extends Activity {
	/**
	 * Raw stored value: "0" for Bike, "1" for Elliptical, or empty when nothing has been saved
	 * yet.
	 */
	String mMachineTypeString;
    
    /**
     * Preferences file shared with ADSettingPage, which reads the same MachineType key to choose
     * its icon.
     */
    String PREFS_NAME="ProfileData";
    
	ImageView mTabImageView1;
	ImageView mTabImageView3;
	ImageView mTabImageView4;
	
	TextView mTabTextView1;
    TextView mTabTextView3;
    TextView mTabTextView4;
    
    ImageView mTabTariningImageView;
    ImageView mTabSettingView;
    ImageView mTabInfoImageView;
	
	Button mOKButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adsetting_machine_type);

		// machine type stored by the console (0:Bike, 1:Elliptical)
    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
    	mMachineTypeString = settings.getString("MachineType", "");
		
		mTabImageView1 = (ImageView) findViewById(R.id.tab_imageView1);
		mTabImageView3 = (ImageView) findViewById(R.id.tab_imageView3);
		mTabImageView4 = (ImageView) findViewById(R.id.tab_imageView4);
		
		mTabTariningImageView= (ImageView) findViewById(R.id.tab_training_imageView);
        mTabSettingView= (ImageView) findViewById(R.id.tab_setting_imageView);    
        mTabInfoImageView = (ImageView) findViewById(R.id.tab_info_imageView);
        
		mTabTextView1=(TextView)findViewById(R.id.tab_textView1);
        mTabTextView3=(TextView)findViewById(R.id.tab_textView3);
        mTabTextView4=(TextView)findViewById(R.id.tab_textView4);
        
        mOKButton = (Button) findViewById(R.id.ok_button);
        
        mTabTextView1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Bank Gothic Light.ttf"));
        mTabTextView3.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Bank Gothic Light.ttf"));
        mTabTextView4.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Bank Gothic Light.ttf"));
        
        // Only the third tab marker is shown, marking the setting tab as the active one.
        mTabImageView1.setVisibility(View.INVISIBLE);
        mTabImageView3.setVisibility(View.VISIBLE);
        mTabImageView4.setVisibility(View.INVISIBLE);
        mTabTextView1.setText("TRAINING");
        mTabTextView3.setText("SETTING");    
        mTabTextView4.setText("INFORMATION");  
        mTabTariningImageView.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
                Intent mIntentADHomePage = new Intent(ADSettingMachineType.this, ADHomePage.class);              
                // CLEAR_TOP reuses a home page already in the back stack and removes the
                // activities above it, instead of stacking a new copy.
                mIntentADHomePage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
                ADSettingMachineType.this.startActivity(mIntentADHomePage);
            }
        });
        
        mTabInfoImageView.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {        	        
                Intent mIntentADInformationCenter = new Intent(ADSettingMachineType.this, ADInformationCenter.class);               
                ADSettingMachineType.this.startActivity(mIntentADInformationCenter);
            }
        });
        
		final WheelView mTypeWheelView = (WheelView) findViewById(R.id.machinetype);
        // Three rows are visible, and the centre row is the selection that getCurrentItem returns
        // when OK is pressed.
        mTypeWheelView.setVisibleItems(3);
        mTypeWheelView.setViewAdapter(new CountryAdapter(this));

        // An empty value is skipped because Integer.parseInt would throw on it, so the wheel stays
        // at its default item; a stored "1" selects Elliptical.
        if (mMachineTypeString.length() > 0) {
            mTypeWheelView.setCurrentItem(Integer.parseInt(mMachineTypeString));
        }
        
        mOKButton.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
            	// save the selected machine type
            	SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
            	SharedPreferences.Editor editor = settings.edit();
            	// Saves the index as text. For example, Elliptical at index 1 is stored as "1",
            	// the exact string that ADSettingPage compares against.
            	editor.putString("MachineType",String.valueOf(mTypeWheelView.getCurrentItem()));
            	editor.commit();// 提交
            	System.out.println("mTypeWheelView.getCurrentItem();"+mTypeWheelView.getCurrentItem());
            	Intent mIntentADSettingPage = new Intent(ADSettingMachineType.this, ADSettingPage.class);              
            	ADSettingMachineType.this.startActivity(mIntentADSettingPage);
            	// Finishing keeps the picker off the back stack. The new ADSettingPage reads the
            	// preference in onCreate, so its icon shows the choice just saved.
            	ADSettingMachineType.this.finish();
                System.gc(); 
            }
        });
	}	

    @Override
    public void onBackPressed() {
        // Back leaves without writing the wheel position, so the stored machine type stays
        // unchanged.
        Intent mIntent = new Intent(ADSettingMachineType.this, ADSettingPage.class);  
        startActivity(mIntent);
        this.finish();
        System.gc(); 	
    }	
	
    /**
     * Machine adapter
     */
    private class CountryAdapter extends AbstractWheelTextAdapter {
        // Machine flags
        private int flags[] = {
        		R.drawable.setting_picker_icon_bike,
        		R.drawable.setting_picker_icon_elliptical};

        // Machine names
        private String type[] = {
                "Bike",
                "Elliptical"};
        
        /**
         * Constructor
         */
        protected CountryAdapter(Context context) {
            // The base adapter is given NO_RESOURCE as its text id at construction.
            // setItemTextResource then points it at the machine_name view, so it can fill that
            // view from getItemText.
            super(context, R.layout.machinetype_layout, NO_RESOURCE);
            
            setItemTextResource(R.id.machine_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // The base adapter inflates or reuses the row and sets plain text. The label is then
            // replaced with a bold span and the matching icon is set. index must be 0 or 1 to stay
            // within both arrays.
            View view = super.getItem(index, cachedView, parent);
            ImageView img = (ImageView) view.findViewById(R.id.flag);
            TextView mTextView=(TextView)view.findViewById(R.id.machine_name);
	        mTextView.setTypeface(Typeface.createFromAsset(ADSettingMachineType.this.getAssets(), "fonts/Helvetica Neue.ttf"));
           
	        SpannableString mSpannableStringType = new SpannableString(type[index]);
	        // The span runs from 0 to the full length, so the whole name is bold.
	        mSpannableStringType.setSpan( new StyleSpan(android.graphics.Typeface.BOLD), 0, mSpannableStringType.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE );
	        mTextView.setText( mSpannableStringType );
            img.setImageResource(flags[index]);
            return view;
        }
        
        @Override
        public int getItemsCount() {
            // The count follows the names array. flags must keep the same length and order, since
            // getItem indexes both arrays with the same index.
            return type.length;
        }
        
        @Override
        protected CharSequence getItemText(int index) {
            return type[index];
        }
        
    }
}
