/*
 * Lets the user choose the machine type on a two-entry wheel picker and saves the choice to
 * ADSettings. onCreate builds the wheel with a custom adapter and selects the stored type.
 * onResume registers an orientation sensor listener and keeps the screen on, and onPause
 * unregisters it. Device pitch switches the requested orientation between portrait and reverse
 * portrait. The back key does nothing; okButtonPressed stores the wheel index, saves and finishes.
 */
package com.cynovia.iconsoleplusforphone;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class ADMachineTypeSettingActivity extends Activity implements SensorEventListener{
    /**
     * The wheel's current index is the machine type value: 0 is Bike and 1 is Elliptical,
     * following the adapter's array order.
     */
    private WheelView mTypeWheelView = null;
    /**
     * Obtained in onCreate, before onResume first calls SetSensor.
     */
    private SensorManager sensorManager;

    protected void SetSensor()
    {
        // Only the first orientation sensor is used; if the device has none, nothing is registered
        // and the orientation never changes.
        List sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
        if (sensors.size() > 0) {
            sensorManager.registerListener(this, (Sensor) sensors.get(0), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    protected void onPause()
    {
        super.onPause();
        // Pairs with the registration in onResume, so the listener runs only while the activity is
        // in the foreground and is not registered twice.
        sensorManager.unregisterListener(this);
    }

    public void onSensorChanged(SensorEvent event)
    {
        // values[1] is the pitch: 30 requests reverse portrait, -30 requests portrait, and
        // anything from -1 to 1 leaves the orientation unchanged.
        float[] values = event.values;
        // Flip between portrait and upside-down portrait depending on device pitch
        if (values[1]>1)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        else if (values[1]<-1)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void onResume() {
        super.onResume();
        SetSensor();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.phone_activity_admachine_type_setting);

        mTypeWheelView = (WheelView) findViewById(R.id.wheelViewMachineType);
        mTypeWheelView.setVisibleItems(3);
        mTypeWheelView.setViewAdapter(new MachineTypeAdapter(this));
        // The stored machine type is used directly as the wheel index, so it must be 0 or 1 to
        // match the adapter arrays.
        mTypeWheelView.setCurrentItem(ADSettings.getInstance().getMachineType());

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    //Hide menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * The override does not call super, so the back key is swallowed.
     */
    @Override
    public void onBackPressed() {

    }

    public void okButtonPressed(View view) {
        // Stores the wheel index in the singleton, then persists it before the activity finishes.
        ADSettings.getInstance().setMachineType(mTypeWheelView.getCurrentItem());
        ADSettings.getInstance().save(this, null);
        this.finish();
        System.gc();
    }

    private class MachineTypeAdapter extends AbstractWheelTextAdapter {
        /**
         * The name and icon arrays are matched by index, and getItemsCount uses the length of the
         * names array, so a new type needs an entry in both arrays.
         */
        private String[] mMachineTypeNames = new String[] {"Bike","Elliptical"};
        private int[] mMachineTypeIconIds = new int[] {R.drawable.phone_setting_picker_icon_bike, R.drawable.phone_setting_picker_icon_elliptical};

        protected MachineTypeAdapter(Context context) {
            // Inflates the icon-and-name item layout with no separate empty-item layout, and
            // setItemTextResource picks the TextView that gets getItemText.
            super(context, R.layout.phone_machine_type_icon_name_item, NO_RESOURCE);
            this.setItemTextResource(R.id.machine_type_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);

            ImageView imageViewMachineTypeIcon = (ImageView) view.findViewById(R.id.machine_type_icon);
            TextView textViewMachineTypeName = (TextView) view.findViewById(R.id.machine_type_name);

            // The asset font is loaded again for every item view the wheel builds.
            textViewMachineTypeName.setTypeface(Typeface.createFromAsset(ADMachineTypeSettingActivity.this.getAssets(), "fonts/Helvetica Neue.ttf"));
            SpannableString mSpannableStringType = new SpannableString(mMachineTypeNames[index]);
            // The bold span covers the whole name, replacing the plain text the base adapter set.
            mSpannableStringType.setSpan(new StyleSpan(Typeface.BOLD), 0, mSpannableStringType.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            textViewMachineTypeName.setText(mSpannableStringType);
            imageViewMachineTypeIcon.setImageResource(mMachineTypeIconIds[index]);

            return view;
        }

        @Override
        public int getItemsCount() {
            return mMachineTypeNames.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return mMachineTypeNames[index];
        }
    }
}
