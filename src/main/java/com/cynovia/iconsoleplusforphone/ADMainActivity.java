package com.cynovia.iconsoleplusforphone;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.widget.TabHost;

import com.cynovia.iconsoleplus.adapi.Session;
import com.issc.impl.LeService;

/**
 * Start screen: a tab host with Training (0), Gym Center (1), Setting (2) and Information (3).
 * Pages that return here say which tab to show with the int extra "tabIndex".
 * Training, Setting and Information are <fragment> tags in the layout; the gym center fragment is
 * put into R.id.tabGymCenter, where ADGymCenterPurchasedFragment swaps it later.
 */
public class ADMainActivity extends FragmentActivity {

	// Android version; Bluetooth LE (LeService) is used from 18 on
	public static int currentapiVersion = Build.VERSION.SDK_INT;
	// push registration id, sent as mpDeviceID in the web page addresses
	public static String regid = "";
	// the BLE service bound by ADTrainingFragment on this activity
	private static LeService mService = null;
	public static ServiceConnection mConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			mService = ((LeService.LocalBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mService = null;
		}
	};

	private TabHost mTabHost = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_activity_main);

		// The tablet pages test the login with Preference.getLoginKey(); the shared Session keeps
		// that key in step with ADSession from now on.
		Session.sharedSession(getApplicationContext());

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		mTabHost.addTab(mTabHost.newTabSpec("training")
				.setIndicator(getString(R.string.shell_tab_training)).setContent(R.id.tabTraining));
		mTabHost.addTab(mTabHost.newTabSpec("gymcenter")
				.setIndicator(getString(R.string.shell_tab_gymcenter)).setContent(R.id.tabGymCenter));
		mTabHost.addTab(mTabHost.newTabSpec("setting")
				.setIndicator(getString(R.string.shell_tab_setting)).setContent(R.id.tabSetting));
		mTabHost.addTab(mTabHost.newTabSpec("information")
				.setIndicator(getString(R.string.shell_tab_information)).setContent(R.id.tabInformation));

		// After a restore the fragment manager puts back whatever the tab held.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.tabGymCenter, new ADGymCenterFragment()).commit();
		}

		showTab(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showTab(intent);
	}

	private void showTab(Intent intent) {
		// no extra: Training
		mTabHost.setCurrentTab(intent.getIntExtra("tabIndex", 0));
	}

	@Override
	protected void onDestroy() {
		try {
			unbindService(mConn);
		} catch (IllegalArgumentException e) {
			// LeService was never bound from this activity
		}
		mService = null;
		super.onDestroy();
	}
}
