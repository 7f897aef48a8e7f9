/*
 * Start screen for route training, which lets the user plan a route, open favourites or use a
 * MapMyFitness route once a console is connected. It takes the console function and Bluetooth
 * service objects from static fields of ADTrainingFragment, so they must be set before this
 * activity is created. onResume enables the buttons only while the service reports a connection;
 * otherwise it shows a blocking dialog that returns to the main activity. Each route button
 * records the training type in ADSportData, clears the stored favourite route and replaces this
 * activity with the map activity. An orientation sensor, registered in onResume and removed in
 * onPause, switches between portrait and reverse portrait.
 */
package com.cynovia.iconsoleplusforphone.baidu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cynovia.cyapi.ADBluetoothService;
import com.cynovia.cyapi.ADFunction;
import com.cynovia.cyapi.ADSportData;
import com.cynovia.iconsoleplusforphone.ADMainActivity;
import com.cynovia.iconsoleplusforphone.R;
import com.mapmyfitness.mmdk.Mmdk;

import java.util.List;

public class ADGymBaiduActivity extends Activity implements SensorEventListener {

    private View mButtonBack;
    private View mButtonPlanRoute;
    private View mButtonFavorites;
    private View mButtonMMF;

    private ADFunction mADFunction;
    private ADBluetoothService mADBluetoothService;

    private SensorManager sensorManager;

    private AlertDialog mMsgDialog;

    /**
     * Registers only the first orientation sensor found; if there is none, the screen orientation
     * is not changed by tilt.
     */
    protected void SetSensor() {
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
        if (sensors.size() > 0) {
            sensorManager.registerListener(this,
                    sensors.get(0), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Balances the registration in onResume so the listener does not run while the activity is
        // in the background.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        // values[1] is pitch in degrees; the dead band between -1 and 1 keeps the current
        // orientation. 9 and 1 are the Android reverse-portrait and portrait constants.
        if (values[1] > 1) {
            this.setRequestedOrientation(9);
        } else if (values[1] < -1) {
            this.setRequestedOrientation(1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.phone_activity_adgym_baidu);

        mButtonBack = findViewById(R.id.button_back);
        mButtonPlanRoute = findViewById(R.id.button_plan_route);
        mButtonFavorites = findViewById(R.id.button_favorite);
        mButtonMMF = findViewById(R.id.button_mmf);
        TextView textViewiRoute = (TextView) findViewById(R.id.textView_iRoute);
        TextView textViewinfo = (TextView) findViewById(R.id.textView_info);
        Typeface tf = Typeface.createFromAsset(getAssets(),
                "fonts/Bank Gothic Light.ttf");
        textViewiRoute.setTypeface(tf);
        tf = Typeface.createFromAsset(getAssets(), "fonts/AndaleMono.ttf");
        textViewinfo.setTypeface(tf);

        mADFunction = com.cynovia.iconsoleplusforphone.ADTrainingFragment.mADFunction;
        mADBluetoothService = com.cynovia.iconsoleplusforphone.ADTrainingFragment.mADBluetoothService;
        // Attaches the shared Bluetooth service to the shared function object before onResume
        // reads its state.
        mADFunction.SetADFunction(mADBluetoothService);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // Stays disabled until onResume confirms both a connection and a logged-in MapMyFitness
        // user.
        mButtonMMF.setEnabled(false);
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mButtonPlanRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ADSportData.TrainingType = ADSportData.TrainingTypeIRoute;
                com.cynovia.iconsoleplusforphone.ADTrainingFragment.routeFavorite = null;
                // Disconnects the console before leaving for the map screen.
                mADFunction.iConsoleDisconnect();

                Intent gotoBaiduMapIntent = new Intent(ADGymBaiduActivity.this,
                        ADGymCenterBaiduMapActivity.class);
                startActivity(gotoBaiduMapIntent);
                // finish removes this screen, so returning from the map does not come back here.
                finish();
                System.gc();
            }
        });
        mButtonFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ADSportData.TrainingType = ADSportData.TrainingTypeIRouteFavorite;
                com.cynovia.iconsoleplusforphone.ADTrainingFragment.routeFavorite = null;
                mADFunction.iConsoleDisconnect();

                Intent gotoBaiduMapIntent = new Intent(ADGymBaiduActivity.this,
                        ADGymCenterBaiduMapActivity.class);
                startActivity(gotoBaiduMapIntent);
                finish();
                System.gc();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ADGymBaiduActivity.this,
                ADMainActivity.class);
        Bundle bundle = new Bundle();
        // tabIndex 1 tells the main activity which tab to open; the dialog's OK path starts it
        // without this extra.
        bundle.putInt("tabIndex", 1);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();

        SetSensor();

        // Runs on every resume, so the buttons follow the connection state each time the screen
        // returns.
        if (mADFunction.getServiceState() != ADFunction.ServiceState.StateConnected) {
            mButtonPlanRoute.setEnabled(false);
            mButtonFavorites.setEnabled(false);
            mButtonMMF.setEnabled(false);

            ShowMsgDialog();
        } else {
            mButtonPlanRoute.setEnabled(true);
            mButtonFavorites.setEnabled(true);
            mButtonMMF.setEnabled(Mmdk.isUserLoggedIn());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        System.gc();
    }

    /**
     * Its single View parameter fits the form Android uses for click handlers named in a layout.
     * Unlike the other two route buttons, it does not call iConsoleDisconnect.
     */
    public void mmfBtnPressed(View view) {
        com.cynovia.iconsoleplusforphone.ADTrainingFragment.routeFavorite = null;
        ADSportData.TrainingType = ADSportData.TrainingTypeIRouteMMF;

        Intent gotoBaiduMapIntent = new Intent(ADGymBaiduActivity.this,
                ADGymCenterBaiduMapActivity.class);
        startActivity(gotoBaiduMapIntent);
        finish();
        System.gc();
    }

    private void ShowMsgDialog() {
        // onResume can run again while the dialog is open; this check keeps a second dialog from
        // stacking.
        if (mMsgDialog != null && mMsgDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
        MyAlertDialog.setTitle("Warning");
        MyAlertDialog.setMessage("Please connect a device!");
        DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(ADGymBaiduActivity.this,
                        ADMainActivity.class);
                startActivity(intent);
                finish();
                System.gc();
            }
        };
        MyAlertDialog.setNeutralButton("OK", OkClick);
        // Not cancelable, so the only way out is OK, which leaves for the main activity.
        MyAlertDialog.setCancelable(false);
        mMsgDialog = MyAlertDialog.show();
    }
}
