/*
 * Application subclass whose onCreate runs once per process before any activity. It records the
 * platform API level in ADMainActivity.currentapiVersion and keeps the application context in a
 * static field for getAppContext. It then initializes the Mmdk library with the consumer key and
 * secret and creates the shared Session. On API 18 and above it stops both Bluetooth background
 * services.
 */
package com.cynovia.iconsoleplus;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cynovia.cyapi.ADBluetoothService;
import com.cynovia.iconsoleplus.adapi.Session;
import com.cynovia.iconsoleplusforphone.ADMainActivity;
import com.issc.impl.LeService;
import com.mapmyfitness.mmdk.Mmdk;

public class ADApplication extends Application {
	
	/**
	 * Assigned in onCreate, so getAppContext returns null if called before the Application has
	 * been created.
	 */
	private static Context mContext;
	public static final String APP_CONSUMER = "YOUR_APP_CONSUMER_KEY";
	public static final String APP_SECRET = "YOUR_APP_SECRET";

	@Override
    public void onCreate() {
        super.onCreate();
        
        // Written first so the API-level check below, and any later reader of currentapiVersion,
        // see the running device's level.
        ADMainActivity.currentapiVersion = Build.VERSION.SDK_INT;
        mContext = getApplicationContext();
        Mmdk.initialize(ADApplication.this, APP_CONSUMER, APP_SECRET);
        // from now on Session copies every login and logout into the Preference the tablet pages read
        Session.sharedSession(this);
        
        //after android4.3,turn off background service
        if(ADMainActivity.currentapiVersion>=18){
        	// Stopping a service that is not running has no effect, so both stop calls are
        	// harmless on a fresh start.
        	Intent mServiceIntent =new Intent(this, ADBluetoothService.class);
        	this.stopService(mServiceIntent);
        	Intent mServiceIntent01 =new Intent(this, LeService.class);
        	this.stopService(mServiceIntent01);
        }
        
    }

	
	public static Context getAppContext() {

        return mContext;
    }
	
}
