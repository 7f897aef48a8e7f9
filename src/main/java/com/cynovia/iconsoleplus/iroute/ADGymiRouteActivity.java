/*
 * Shows the route-mode menu for a workout and hands off to ADGymCenterMapActivity. onCreate
 * inflates the layout, applies asset fonts and keeps the screen on. The MMF button starts disabled
 * and is enabled only when Mmdk reports a logged-in user. Each of the three route handlers clears
 * the shared ADHomePage.routeFavorite, writes the chosen mode into the static
 * ADSportData.TrainingType, starts the map activity and finishes this one, so the map screen
 * learns the chosen mode through those statics. The other buttons either just finish or return to
 * ADGymCenterPage.
 */
package com.cynovia.iconsoleplus.iroute;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cynovia.cyapi.ADBluetoothService;
import com.cynovia.cyapi.ADSportData;
import com.cynovia.iconsoleplus.ADGymCenterPage;
import com.cynovia.iconsoleplus.ADHomePage;
import com.baidu.navisdk.R;
import com.mapmyfitness.mmdk.Mmdk;

public class ADGymiRouteActivity extends Activity {
	Activity mContext = null;
	private View mButtonPlanRoute;
	private View mButtonFavorites;
	private View mButtonMMF;
	private ADBluetoothService mBluetoothService;

	/*on create*/
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.nsdk_layout_rg_hud_view);
		mContext = this;
		// The keep-screen-on flag belongs to this window, so it lasts only while this screen is
		// shown.
		mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		mButtonPlanRoute = findViewById(com.cynovia.iconsoleplusforphone.R.id.button_plan_route);
		mButtonFavorites = findViewById(com.cynovia.iconsoleplusforphone.R.id.button_favorite);
		mButtonMMF = findViewById(com.cynovia.iconsoleplusforphone.R.id.button_mmf);
		
		TextView textViewiRoute = (TextView)findViewById(com.cynovia.iconsoleplusforphone.R.id.textView_iRoute);
		TextView textViewinfo = (TextView)findViewById(com.cynovia.iconsoleplusforphone.R.id.textView_info);
		
		textViewiRoute.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Bank Gothic Light.ttf"));
		textViewinfo.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AndaleMono.ttf"));
		
		// Disabled first so the MMF route can't be chosen without a logged-in user; the login
		// check below re-enables it.
		mButtonMMF.setEnabled(false);
		
		mBluetoothService = ADHomePage.mADBluetoothService;
		
		
		if (Mmdk.isUserLoggedIn()) {
			mButtonMMF.setEnabled(true);
		}
	}

	/**
	 * Overridden with an empty body so the hardware back key does nothing; leaving this screen
	 * goes through the buttons.
	 */
	public void onBackPressed() {
	}
	/*store btn pressed*/
	public void storeBtnPressed(View view) {
		// Only closes this activity, so whatever screen lies beneath it in the back stack is shown
		// again.
		finish();
		System.gc();
	}
	/*back to purchased btn pressed*/
	public void backToPurchasedBtnPressed(View view) {
		Intent intent = new Intent(mContext, ADGymCenterPage.class);
		startActivity(intent);
		finish();
		System.gc();
	}
	/*plan route button pressed*/
	public void planRouteBtnPressed(View view) {
		
		// Cleared before each launch so the map screen does not start with a favourite route left
		// over from an earlier selection.
		ADHomePage.routeFavorite = null;
		
		// TrainingType is a static read elsewhere to pick the mode, so it must be set before
		// startActivity.
		ADSportData.TrainingType = ADSportData.TrainingTypeIRoute;
		
		Intent intent = new Intent(this, ADGymCenterMapActivity.class);
		startActivity(intent);
		finish();
		System.gc();
	}
	
	/*favorites btn pressed*/
	public void favoritesBtnPressed(View view) {
		
		ADHomePage.routeFavorite = null;
		
		ADSportData.TrainingType = ADSportData.TrainingTypeIRouteFavorite;
		
		Intent intent = new Intent(this, ADGymCenterMapActivity.class);
		startActivity(intent);
		finish();
		System.gc();
	}
	
	/*mmf btn pressed*/
	public void mmfBtnPressed(View view){
		
		ADHomePage.routeFavorite = null;
		
		// The MMF button is enabled in onCreate only when a user was logged in at that time; the
		// login state is not checked again here.
		ADSportData.TrainingType = ADSportData.TrainingTypeIRouteMMF;
		
		Intent intent = new Intent(this, ADGymCenterMapActivity.class);
		startActivity(intent);
		finish();
		System.gc();
		
	}
	
	/*show dialog*/
	private void ShowMsgDialog() {

		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);

		MyAlertDialog.setTitle("Warning");

		MyAlertDialog.setMessage("Please connect a device!");

		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				Intent mIntentADInformationCenter = new Intent(mContext,
						ADGymCenterPage.class);

				startActivity(mIntentADInformationCenter);

				finish();

				System.gc();

			}

		};

		MyAlertDialog.setNeutralButton("OK", OkClick);

		// Not cancelable, so the dialog closes only through OK, whose handler leaves for
		// ADGymCenterPage and finishes this activity.
		MyAlertDialog.setCancelable(false);

		MyAlertDialog.show();
	}


}
