/*
 * Closing screen: on API 18 and above it stops the Bluetooth and LE services. It then finishes
 * itself and every activity sharing its task affinity. If a restart was flagged, it relaunches the
 * app's launch activity once.
 */
package com.cynovia.iconsoleplus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.cynovia.cyapi.ADBluetoothService;
import com.cynovia.iconsoleplusforphone.ADMainActivity;
import com.issc.impl.LeService;

public class ExitActivity extends Activity{
	/**
	 * Static flag: 1 means relaunch after closing, and any other value just closes.
	 */
	public static int restartRequested=0;

	 @SuppressLint("NewApi")
	@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(com.baidu.navisdk.R.layout.nsdk_layout_message_dialog);
           if(ADMainActivity.currentapiVersion >=Build.VERSION_CODES.JELLY_BEAN_MR2){
               Intent mServiceIntent=new Intent(this, ADBluetoothService.class);
               stopService(mServiceIntent);
               Intent mServiceIntent01=new Intent(this, LeService.class);
               stopService(mServiceIntent01);
           }
	finish();
	
	    finishAffinity();
	
	// relaunch the app when a restart was requested
   if(ExitActivity.restartRequested == 1){
    	// Cleared before relaunching, so the next exit does not restart the app again.
    	restartRequested=0;
        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage( getBaseContext().getPackageName() );
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        	i.putExtra("ABC",0);
            startActivity(i);
    }
 }
}
