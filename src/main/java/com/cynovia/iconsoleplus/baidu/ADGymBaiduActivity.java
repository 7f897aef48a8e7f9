/*
 * Shows a route menu that keeps the screen on and offers planned-route, favourites and MMF
 * choices. Each route choice clears ADHomePage.routeFavorite, writes a training type into the
 * static ADSportData.TrainingType, starts ADGymCenterBaiduMapActivity and then finishes, so the
 * menu is not left beneath the map. The other handlers leave by finishing or by opening
 * ADGymCenterPage, and Back is ignored, so the menu closes only from a handler.
 */
package com.cynovia.iconsoleplus.baidu;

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

public class ADGymBaiduActivity extends Activity {

    Activity mContext = null;

	private View mButtonPlanRoute;
	private View mButtonFavorites;
	private View mButtonMMF;
	
	private ADBluetoothService mBluetoothService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(com.baidu.navisdk.R.layout.nsdk_layout_network_dialog);
        mContext = this;
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // The handlers are public and take a View, the form that android:onClick in a layout
        // requires.
        mButtonPlanRoute = findViewById(com.cynovia.iconsoleplusforphone.R.id.button_plan_route);
        mButtonFavorites = findViewById(com.cynovia.iconsoleplusforphone.R.id.button_favorite);
        mButtonMMF = findViewById(com.cynovia.iconsoleplusforphone.R.id.button_mmf);
        
        TextView textViewiRoute = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.textView_iRoute);
        TextView textViewinfo = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.textView_info);
        
        textViewiRoute.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Bank Gothic Light.ttf"));
        textViewinfo.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AndaleMono.ttf"));
		
		// A disabled view delivers no clicks, so this button cannot reach mmfBtnPressed while it
		// stays disabled.
		mButtonMMF.setEnabled(false);
		
		mBluetoothService = ADHomePage.mADBluetoothService;
	}
	
	public void onBackPressed() {
		//back key no operation
        return;
	}
	
	/**
	 * Finishes without starting anything, returning to the activity below it in the task;
	 * System.gc is only a request to the runtime.
	 */
	public void storeBtnPressed(View view) {
			finish();
			System.gc();
		
	}
	
	/**
	 * Starts ADGymCenterPage before finishing, so the user lands there rather than on the activity
	 * below.
	 */
	public void backToPurchasedBtnPressed(View view) {
		Intent myIntent = new Intent(mContext,ADGymCenterPage.class);
		startActivity(myIntent);
		finish();
		System.gc();
	}
	
	/**
	 * The three route handlers differ only in the TrainingType value they set before starting the
	 * map activity.
	 */
	public void planRouteBtnPressed(View view) {
		ADHomePage.routeFavorite = null;
		ADSportData.TrainingType = ADSportData.TrainingTypeIRoute;
		Intent myIntent = new Intent(this, ADGymCenterBaiduMapActivity.class);
		startActivity(myIntent);
		finish();
		System.gc();
	}

	public void favoritesBtnPressed(View view) {
		ADHomePage.routeFavorite = null;
		ADSportData.TrainingType = ADSportData.TrainingTypeIRouteFavorite;
		Intent myIntent = new Intent(this, ADGymCenterBaiduMapActivity.class);
		startActivity(myIntent);
		finish();
		System.gc();
	}
	
	public void mmfBtnPressed(View view) {
		ADHomePage.routeFavorite = null;
		ADSportData.TrainingType = ADSportData.TrainingTypeIRouteMMF;
		Intent myIntent = new Intent(this, ADGymCenterBaiduMapActivity.class);
		startActivity(myIntent);
		finish();
		System.gc();
	}

    /**
     * The dialog is non-cancelable, so it closes only through OK, which opens ADGymCenterPage and
     * closes this screen.
     */
    private void ShowMsgDialog() {
        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
        MyAlertDialog.setTitle("Warning");
        MyAlertDialog.setMessage("Please connect a device!");
        DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent mIntentADInformationCenter = new Intent(mContext, ADGymCenterPage.class);
                startActivity(mIntentADInformationCenter);
                finish();
                System.gc();
            }
        };

        MyAlertDialog.setNeutralButton("OK", OkClick);
        MyAlertDialog.setCancelable(false);
        MyAlertDialog.show();
    }
}
