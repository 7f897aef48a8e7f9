/*
 * Shows a list of store items with a bottom tab bar, and opens an item only when the device
 * service is connected, a login key is stored and the item is purchased. onCreate builds the tabs
 * and the list, wires navigation to the other pages (each finishes this page) and shows a connect
 * prompt right away if the service is not connected. onResume asks the user to log in at most once
 * per process, tracked by a static flag, and enables or disables the purchased-items button. Back
 * press asks for confirmation before stopping the Bluetooth services and ending the process.
 */
package com.cynovia.iconsoleplus;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynovia.cyapi.ADFunction;
import com.cynovia.iconsoleplus.adapi.Preference;
import com.cynovia.iconsoleplusforphone.PreferenceHelper;
import com.cynovia.iconsoleplus.iroute.StoreAdapter;
import com.cynovia.iconsoleplus.iroute.StoreItem;
import com.cynovia.iconsoleplusforphone.ADMainActivity;
import com.cynovia.iconsoleplusforphone.ADProfileLoginActivity;
import com.baidu.navisdk.R;

import java.util.ArrayList;

public class ADGymCenterPage extends Activity {
		ImageView mTabTariningImageView;
		ImageView mTabGymCenterImageView;
		ImageView mTabSettingView;
		ImageView mTabInfoImageView;
		Activity mContext = null;
		private ListView mListView = null;
		private ArrayList<StoreItem> mStoreItems = null;
		ImageView mTabImageView1 ;
		ImageView mTabImageView2 ;
		ImageView mTabImageView3 ;
		ImageView mTabImageView4 ;
		TextView mTabTextView1 ;
		TextView mTabTextView2 ;
		TextView mTabTextView3 ;
		TextView mTabTextView4 ;
		/**
		 * Static, so it is shared by every instance in the process; it starts true and is set
		 * false the first time the login prompt is shown, so later resumes never prompt again
		 * until the process restarts.
		 */
		static boolean bLoginStatueFirstCheck = true;
		boolean bBackPressedInTwoSeconds = false;
		  @Override
		    public void onCreate(Bundle savedInstanceState) {
		        super.onCreate(savedInstanceState);
		        setContentView(R.layout.nsdk_layout_rg_exitdialog_text);
		        mContext = this;
		        // The screen stays on while this activity's window is visible.
		        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		        // The same list is passed to the adapter and indexed in the item click handler, so
		        // a list position maps directly to an index in this list.
		        mStoreItems = StoreItem.defaultItems();
		      
		        View button_purchased=findViewById(com.cynovia.iconsoleplusforphone.R.id.button_purchased);
		        button_purchased.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						 Intent intent = new Intent(mContext, ADGymCenterPurchasedActivity.class);
						startActivity(intent);
					}
				});
		        mTabImageView1 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.tab_imageView1);
				mTabImageView2 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.tab_imageView2);
				mTabImageView3 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.tab_imageView3);
				mTabImageView4 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.tab_imageView4);
				// Only the second tab's indicator image is visible; the other three are hidden.
				mTabImageView1.setVisibility(View.INVISIBLE);
				mTabImageView2.setVisibility(View.VISIBLE);
				mTabImageView3.setVisibility(View.INVISIBLE);
				mTabImageView4.setVisibility(View.INVISIBLE);
				mTabTextView1 = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.tab_textView1);
				mTabTextView2 = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.tab_textView2);
				mTabTextView3 = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.tab_textView3);
				mTabTextView4 = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.tab_textView4);
				Typeface tf = Typeface.createFromAsset(getAssets(),
						"fonts/Bank Gothic Light.ttf");
				mTabTextView1.setTypeface(tf);
				mTabTextView2.setTypeface(tf);
				mTabTextView3.setTypeface(tf);
				mTabTextView4.setTypeface(tf);
				mTabTextView1.setText(getString(R.string.nsdk_string_dl_state_requesting));
				mTabTextView2.setText(getString(R.string.nsdk_string_dl_state_downloading));
				mTabTextView3.setText(getString(R.string.nsdk_string_dl_state_downloaded));
				mTabTextView4.setText(getString(R.string.nsdk_string_dl_state_waiting));
		        mTabTariningImageView = (ImageView)findViewById(com.cynovia.iconsoleplusforphone.R.id.tab_training_imageView);
		        mTabGymCenterImageView = (ImageView)findViewById(com.cynovia.iconsoleplusforphone.R.id.tab_gymcenter_imageView);
		        mTabSettingView = ( ImageView)findViewById(com.cynovia.iconsoleplusforphone.R.id.tab_setting_imageView);
		        mTabInfoImageView = (ImageView)findViewById(com.cynovia.iconsoleplusforphone.R.id.tab_info_imageView);
		        mTabTariningImageView.setOnClickListener(new View.OnClickListener() {   
			        	public void onClick(View arg0) {   
			        		
							Intent mIntentADTrainingPage = new Intent(mContext, ADHomePage.class);
							// With SINGLE_TOP, an ADHomePage instance already at the top of the
							// task receives the intent instead of a new one being created.
							mIntentADTrainingPage.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(mIntentADTrainingPage);	
							ADGymCenterPage.this.finish();
			        	}
			        });   
		        mTabSettingView.setOnClickListener(new View.OnClickListener() {   
		        	public void onClick(View arg0) {   
						Intent mIntentADSettingPage = new Intent(mContext, ADSettingPage.class);
						startActivity(mIntentADSettingPage);
						ADGymCenterPage.this.finish();
						System.gc();
		        	}
		        });   
		        
		        mTabInfoImageView.setOnClickListener(new View.OnClickListener() {   
		        	public void onClick(View arg0) {   
						Intent mIntentADInformationCenter = new Intent(mContext, ADInformationCenter.class);
						startActivity(mIntentADInformationCenter);	
						ADGymCenterPage.this.finish();
						System.gc();
		        	}
		        });
		        
		        mListView = (ListView) findViewById(com.cynovia.iconsoleplusforphone.R.id.listView);
				mListView.setAdapter(new StoreAdapter(mContext, mStoreItems));
				mListView.setEnabled(true);
				// A tap on an item runs several checks in order: the service must be connected,
				// then a login key must exist, then the item must be purchased; it opens the item
				// only if all three pass.
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> a, View v, int position, long id) {
						

							// A position at or past the list size is ignored, so the get() below
							// cannot go out of range.
							if (position < mStoreItems.size()) {
								StoreItem si = mStoreItems.get(position);
								Preference iconsole_logine_pref = new Preference(
										getApplicationContext());
								
								ADFunction mADFunction = new ADFunction();
								
								// A fresh ADFunction is created on each tap to read the current
								// service state; when the service is not connected, the connect
								// dialog is shown instead.
								if (mADFunction.getServiceState() == ADFunction.ServiceState.StateConnected) {
									// An empty login key counts as not logged in: a non-cancelable
									// dialog is shown whose only button opens the login page, and
									// the item is not opened.
									if (iconsole_logine_pref.getLoginKey().length() == 0) {
										AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
												mContext);
										MyAlertDialog
												.setTitle(R.string.nsdk_string_dl_state_paused);
										MyAlertDialog.setMessage(com.cynovia.iconsoleplusforphone.R.string.please_login_to_iconsole_first);
										DialogInterface.OnClickListener  OkClick = new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												Intent mIntent = new Intent(
														mContext,
														ADProfileLoginActivity.class);
												startActivity(mIntent);
											}
										};
										MyAlertDialog.setNeutralButton(
												R.string.nsdk_string_cruise_voice_speed_close, OkClick);
										MyAlertDialog.setCancelable(false);
										MyAlertDialog.show();
									} else {
										// When the item is not purchased, the tap does nothing and
										// no message is shown.
										Boolean bPurchased = PreferenceHelper.getInstance().isPurchased(si.getKey());
										if(bPurchased)
										{
			                               // getHandler() supplies the activity class to open for
			                               // this item; this page finishes afterwards, so Back
			                               // from the item does not return here.
			                               Intent intent = new Intent(mContext, si.getHandler());
									       mContext.startActivity(intent);
			                               finish();
			        						System.gc();
										}
									}

								} else {
									ShowMsgDialog();
								}
							}			
					}
				});//end setOnItemClickListener
				// The connection is also checked at creation, so a missing device is reported as
				// soon as the page opens, not only when an item is tapped.
				ADFunction mADFunction = new ADFunction();
				  if (mADFunction.getServiceState() != ADFunction.ServiceState.StateConnected) 
				  {
					 
					  ShowMsgDialog();
				  }
		    }
			/**
			 * Shows a non-cancelable dialog, so only its button can close it. That button opens
			 * ADHomePage with CLEAR_TOP, which removes any activities above an existing home
			 * instance in the task, and then finishes this page.
			 */
			private void ShowMsgDialog()
			{
				
				AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
				MyAlertDialog.setTitle( R.string.nsdk_string_dl_state_paused);
				MyAlertDialog.setMessage(com.cynovia.iconsoleplusforphone.R.string.please_connect_a_device);
				//關閉按鈕
				DialogInterface.OnClickListener  OkClick = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(ADGymCenterPage.this, ADHomePage.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						ADGymCenterPage.this.finish();
						System.gc();
					}
				};
				MyAlertDialog.setNeutralButton( R.string.nsdk_string_cruise_voice_speed_close, OkClick);
				MyAlertDialog.setCancelable(false);
				MyAlertDialog.show();
			}
		   @Override
		    public void onResume() {
			     super.onResume();
				 // The button is looked up again on each resume because it is not kept in a field.
				 View button_purchased=findViewById(com.cynovia.iconsoleplusforphone.R.id.button_purchased);
				{
				
					 Preference pref = new Preference(getApplicationContext());
					 // Both conditions are needed: no stored key and the static flag still true.
					 // The flag is cleared before the dialog is built, and the purchased button is
					 // disabled while the prompt is active. On every later resume the else branch
					 // enables the button, whether or not a key is stored.
					 if( pref.getLoginKey().length() == 0 && bLoginStatueFirstCheck == true )
				     {
				    	 bLoginStatueFirstCheck = false;
				    	 button_purchased.setEnabled(false);
						AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder( mContext );
						MyAlertDialog.setTitle(R.string.nsdk_string_dl_state_paused);
						MyAlertDialog.setMessage(com.cynovia.iconsoleplusforphone.R.string.please_login_to_iconsole_first);
						DialogInterface.OnClickListener  OkClick = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								
								Intent mIntent = new Intent(  
								  		mContext, ADProfileLoginActivity.class); 
								 startActivity(mIntent);
							}
						};
						MyAlertDialog.setNeutralButton( R.string.nsdk_string_cruise_voice_speed_close, OkClick);
					   MyAlertDialog.setCancelable(false);
						MyAlertDialog.show();
				     }
					 else
					 {
						 button_purchased.setEnabled(true);
					 }
					 
				}
	       
		}
		@Override
	    public void onPause() {
		     super.onPause();
		  }
		@Override
		public void onBackPressed() {
			// Confirm receives the title, the message, two button labels and two Runnables;
			// rDonothing and rExit supply the actions for the two choices.
			DialogHandler appdialog=new DialogHandler();
			appdialog.Confirm(this, "Exit",this.getString(R.string.nsdk_string_dl_state_updating), this.getString(R.string.nsdk_string_cruise_voice_speed_close), 
					this.getString(R.string.nsdk_string_common_alert_confirm), rDonothing(), rExit());
			return;
		}
		/**
		 * Returns an empty Runnable, so choosing that option runs no code of its own.
		 */
		public Runnable rDonothing() {
			return new Runnable() {				
				@Override
				public void run() {
				}
			};
		}
		  /**
		   * Builds the exit action run after the user confirms; every step runs inside a try block
		   * whose catch ignores any exception.
		   */
		  public Runnable rExit()
		   {
		   	return new Runnable() {				
		   		@Override
		   		public void run(){				
		   			// The task is sent to the background, and then any activity this page started
		   			// with request code 2 is finished.
		   			moveTaskToBack(true);
					 mContext.finishActivity(2);
					 try{
						 ADGymCenterPage.this.finish();
			        	 // The Bluetooth service is stopped by explicit class name, so only that
			        	 // component in this package is targeted.
			        	 Intent mServiceIntent = new Intent("com.cynovia.cyapi.ADBluetoothService");
			        	 mServiceIntent.setClassName(ADGymCenterPage.this, "com.cynovia.cyapi.ADBluetoothService");
			        	 stopService(mServiceIntent);
			        	 // The LE service is only stopped on API level 18 or above, as reported by
			        	 // ADMainActivity.currentapiVersion.
			        	 if(ADMainActivity.currentapiVersion>=18)
			        	 {
			             Intent mServiceIntent01 = new Intent("com.issc.impl.LeService");
			             mServiceIntent01.setClassName(ADGymCenterPage.this, "com.issc.impl.LeService");
			             stopService(mServiceIntent01);
			        	 }
			             // This kills the current process by its own pid.
			             android.os.Process.killProcess(android.os.Process.myPid());
			             ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			             // Asks the system to kill background processes of the named package.
			             am.killBackgroundProcesses("com.cynovia.iconsoleplusforphone");
			     		 System.exit(1);
						 Intent i = new Intent(ADGymCenterPage.this.getApplicationContext(), ExitActivity.class);
						  i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
								     Intent.FLAG_ACTIVITY_CLEAR_TOP |
								     Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
								     Intent.FLAG_ACTIVITY_CLEAR_TASK);
						  i.putExtra("finish", true);
						  startActivity(i);
					 } 
					 catch(Exception e){}
		   		}
		   	};
		   }
}
