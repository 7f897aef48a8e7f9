/*
 * At process start, caches the application context in a static field and initializes the Mmdk SDK
 * with the consumer key and secret, so code without a Context can still reach one.
 */
package com.cynovia.iconsoleplusforphone;

import android.app.Application;
import android.content.Context;

import com.mapmyfitness.mmdk.Mmdk;

/**
 * Application class
 * 
 */

public class ADApplication extends Application {

	public static final String APP_CONSUMER = "YOUR_APP_CONSUMER_KEY";
	public static final String APP_SECRET = "YOUR_APP_SECRET";
	
	/**
	 * Null until onCreate runs.
	 */
	private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();

        Mmdk.initialize(this, APP_CONSUMER, APP_SECRET);
    }

    /**
     * Returns null if called before onCreate has assigned the field.
     */
    public static Context getAppContext() {
    	return ADApplication.mContext;
    }
    
}
