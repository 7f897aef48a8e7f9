/*
 * Lets the user key in a watt target and a minute count on a paged keypad, then passes both to
 * ADWattPage. numberButtonPressed edits mWatt when mPageScrollView is on page 0 and mMinute on any
 * other page. After each change, setDisplayValue copies both values into the text views.
 * doneButtonPressed accepts the watt value only from 11 to 350 and otherwise shows an alert. An
 * orientation sensor listener is registered in onResume and removed in onPause, and it switches
 * the screen between portrait and reverse portrait as the device tilts.
 */
package com.cynovia.iconsoleplusforphone;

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
import android.view.WindowManager;
import android.widget.TextView;

import com.cynovia.iconsoleplusforphone.view.ADHorizontalPageScrollView;

import java.util.List;

public class ADWattSettingActivity extends Activity implements  SensorEventListener
{
	
	private TextView mTextViewTime = null;
	private TextView mTextViewWatt = null;
	/**
	 * Both values start at zero, are changed only by numberButtonPressed, and are shown as plain
	 * decimal strings.
	 */
	private int mMinute = 0;
	private int mWatt = 0;
	
	private ADHorizontalPageScrollView mPageScrollView = null;
	
	private SensorManager sensorManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_activity_adwatt_setting);
		
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/BankGothic.dfont");
		
		mTextViewTime = (TextView)findViewById(R.id.textViewTime);
		mTextViewTime.setTypeface(font);
		
		mTextViewWatt = (TextView)findViewById(R.id.textViewWatt);
		mTextViewWatt.setTypeface(font);
		
		// This runs after both text views are found because it writes straight into them, so the
		// screen opens showing 0 and 0.
		setDisplayValue();
		
		mPageScrollView = (ADHorizontalPageScrollView)findViewById(R.id.horizontalScrollView1);
		
		// The manager is fetched here because SetSensor uses it from onResume, which always runs
		// after onCreate.
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE); // 取得 sensor 管理員
		
	}

	protected void SetSensor()
    {
        // 取出目前的 sensor list
        // Sensor.TYPE_ORIENTATION 是方向 sensor
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);

        // 如果有 sensor
        if (sensors.size() > 0)
        {
            // 將第一個 sensor 註冊到 sensor event listener
            sensorManager.registerListener(this, sensors.get(0),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        // 解除註冊，則不會收到 sensor 變化
        sensorManager.unregisterListener(this);
    }
	
	@Override
    public void onSensorChanged(SensorEvent event)
    {
        // For the orientation sensor, values[1] is the pitch in degrees. Readings between -1 and 1
        // change nothing, which stops the screen flipping back and forth near level.
        float[] values = event.values; // 取得方向 sensor 的數值

        // 如果 values[1] 大於 1 時，設為反向直式
        if (values[1] > 1.0f)
        {
            setRequestedOrientation(9);
        }
        // 如果 values[1] 小於 -1 時
        else if (values[1] < -1.0f)
        {
            // 強制畫面為直式
            setRequestedOrientation(1);
        }
    }

    @Override
    // 取代 Activity 的 onResume() 
    protected void onResume()
    {
        super.onResume();

        // 開始監聽 sensor
        SetSensor();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
        // 感應精確度改變的時候呼叫
    }
	
	private void setDisplayValue()
	{
		mTextViewTime.setText(String.valueOf(mMinute));
		mTextViewWatt.setText(String.valueOf(mWatt));
	}
	
	public void numberButtonPressed(View v)
	{
		// The digit comes from the button's string tag. A tag of 200 is not treated as a digit; it
		// clears the field for the current page.
		int number = Integer.valueOf((String)v.getTag());
		int currentPage = mPageScrollView.getCurrentPage();
		if(number == 200)
		{
			if(currentPage == 1)
			{
				mMinute = 0;
			}
			else if(currentPage == 0)
			{
				mWatt = 0;
			}
		}
		else 
		{
			if(currentPage == 0)
			{
				// Digits are appended in base ten only while the value is below 100, which limits
				// watts to three digits. For example, 3 becomes 35 and then 350, and a further
				// digit is ignored because 350 is not below 100.
				if(mWatt < 100)
				{
					mWatt *= 10;
					mWatt += number;
				}
			}
			else
			{
				// The below-10 check limits minutes to two digits, so pressing 9 then 5 gives 95.
				if(mMinute < 10)
				{
					mMinute *= 10;
					mMinute += number;
				}
			}
		}
		setDisplayValue();
	}

	public void doneButtonPressed(View v)
	{
		// Minutes are not checked here, so zero minutes passes as long as the watt value is in
		// range.
		if(mWatt >= 11 && mWatt <= 350)
		{
			Intent mainIntent=new Intent(ADWattSettingActivity.this,ADWattPage.class);
			Bundle mBundle=new Bundle();
			mBundle.putInt("Time_Minute", mMinute);
			mBundle.putInt("Watt", mWatt);
			mainIntent.putExtras(mBundle);
			
			startActivity(mainIntent);
			finish();
			System.gc();
		}
		else
		{
			// Scrolls the pager back to its start before the alert appears.
			mPageScrollView.scrollTo(0, 0);
			
			AlertDialog.Builder alert = new AlertDialog.Builder(this);;
			alert.setMessage("Watt reminder must be between 11~350.");
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					// Canceled.
				}
	
			});
			alert.show();
		}
	}
	
	@Override
	public void onBackPressed()
	{
		Intent mIntent = new Intent(ADWattSettingActivity.this,ADMainActivity.class);
		// With CLEAR_TOP, an ADMainActivity already in the task is brought forward and the
		// activities above it are closed, instead of a new copy being stacked.
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mIntent);
		finish();
	}

}
