/*
 * Lists the signed-in account's workouts from the local History table, one row per workout, newest
 * first. onCreate shows a loading indicator and asks ADPullWorkoutFromIConsole to pull;
 * ADHistoryAdapter is created and attached only when that callback fires. The adapter queries the
 * database on demand: getCount counts the account's rows, and getView fetches the single row at a
 * position, converting units and formatting times. Selection is kept in mSelectedItems as workout
 * start times, which the toggle listener, selectAllButtonPressed and getView all read or change.
 * Tilt-based orientation switching is registered in onResume and removed in onPause.
 */
package com.cynovia.iconsoleplusforphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cynovia.iconsoleplus.ADApplication;
import com.cynovia.iconsoleplus.ADCPage02;
import com.cynovia.iconsoleplusforphone.adapi.ADPullWorkoutFromIConsole;
import com.cynovia.iconsoleplusforphone.adapi.ADSession;
import com.cynovia.iconsoleplusforphone.view.ADProgressHUD;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ADWorkoutHistoryActivity extends Activity implements  SensorEventListener
{
	private ListView			mHistoryListView	= null;
	private ADHistoryAdapter	mHistoryAdapter		= null;
	private ADProgressHUD		mProgressHUD		= null;
	private Button				mBackButton			= null;
	/**
	 * Holds the StartTime milliseconds of each selected workout, so a selection is tied to the
	 * workout rather than to a list position.
	 */
	public List<Long>			mSelectedItems		= new ArrayList<Long>();
	/**
	 * When true, getView shows a select toggle on each row and syncs its checked state with
	 * mSelectedItems; when false, the toggles are hidden.
	 */
	public boolean				mIsDeleteMode		= false;
	
	private SensorManager sensorManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_activity_adworkout_history);
		mHistoryListView = (ListView) findViewById(R.id.listViewHistory);
		// The indicator stays on screen until the pull callback dismisses it.
		mProgressHUD = ADProgressHUD.show(this, "Loading...", true, false, null);
		
		
		 mBackButton = (Button) findViewById(R.id.activities_btn_back);
		 // Assigned before the click listener is attached below, because that call dereferences
		 // it.
		 activities_btn_select_all = (ImageButton) findViewById(R.id.activities_btn_select_all);
		Log.e("123", "123");
		Log.e("123", "456");
		ADPullWorkoutFromIConsole.sharedSession(ADWorkoutHistoryActivity.this).pull(
				new ADSession.ResponseCallback()
				{
					@Override
					public void call(ADSession session, JSONObject response)
					{
						Log.e("123", "789");
						// The adapter is built here rather than in onCreate, so the list stays
						// empty and mHistoryAdapter stays null until the pull has answered.
						mHistoryAdapter = new ADHistoryAdapter(ADWorkoutHistoryActivity.this);
						mHistoryListView.setAdapter(mHistoryAdapter);
						mProgressHUD.dismiss();
						mProgressHUD = null;
						
					}
				});
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE); // 取得 sensor 管理員
		activities_btn_select_all.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// This button opens ADCPage02 without a transition animation and closes this
				// screen.
				Intent intent = new Intent(ADWorkoutHistoryActivity.this,ADCPage02.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				finish();
			}
		});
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
        // values[1] is the pitch in degrees; readings between -1 and 1 leave the orientation
        // unchanged.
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

	protected void onDestroy()
	{
		super.onDestroy();
		System.gc();
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		

		// Returning false means no options menu is shown for this screen.
		return false;
	}

	@Override
	public void onBackPressed()
	{
		Intent i = new Intent(ADWorkoutHistoryActivity.this, ADMainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle mBundle = new Bundle();
		// Passes tabIndex 3 in the extras. With CLEAR_TOP, an existing ADMainActivity is reused
		// and the screens above it are closed.
		mBundle.putInt("tabIndex", 3);
		i.putExtras(mBundle);
		startActivity(i);
		finish();
		System.gc();
	}

	public void backButtonPressed(View v)
	{
		// The on-screen back button behaves exactly like the system back key.
		onBackPressed();
	}

	ImageButton			activities_btn_select_all;
	/**
	 * Each check change toggles that workout's selection once: a start time already in
	 * mSelectedItems is removed, and otherwise it is added.
	 */
	final CompoundButton.OnCheckedChangeListener	toggleButtonChangeListener	= new CompoundButton.OnCheckedChangeListener()
																				{

																					@Override
																					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
																					{
																						// The tag is the workout's start time as a Long, set
																						// by getView just after this listener is attached.
																						Long tag = (Long) buttonView.getTag();
																						if (contains(tag))
																							remove(tag);
																						else
																							mSelectedItems.add(tag);
																					}
																				};

	public void selectAllButtonPressed(View v)
	{
		// The list is cleared first so that pressing the button again does not add duplicate
		// timestamps.
		mSelectedItems.clear();
		ADSQLiteOpenHelper sqliteOpenHelper = ADSQLiteOpenHelper.getInstance(ADApplication.getAppContext());
		SQLiteDatabase database = sqliteOpenHelper.getReadableDatabase();
		// Uses the same account filter and order as the adapter's queries, so every row the list
		// can show ends up selected.
		Cursor cursor = database.rawQuery("SELECT StartTime FROM History WHERE Account = ? ORDER BY StartTime DESC",
				new String[] { ADSettings.getInstance().getAccount() });
		while (cursor.moveToNext())
		{
			long startTimeMilliseconds = cursor.getLong(0); // column 0
			Long timestamp = Long.valueOf(startTimeMilliseconds);
			mSelectedItems.add(timestamp);
		}
		cursor.close();
		// Redraws the visible rows so that, in delete mode, their toggles show as checked.
		mHistoryAdapter.notifyDataSetChanged();
	}

	private void remove(Long compareValue)
	{
		// indexOf compares with equals, so any Long of the same value matches; a value not in the
		// list is ignored.
		int index = mSelectedItems.indexOf(compareValue);
		if (index >= 0)
			mSelectedItems.remove(index);
	}

	private boolean contains(Long compareValue)
	{
		return mSelectedItems.contains(compareValue);
	}

	public class ADHistoryAdapter extends BaseAdapter
	{
		private LayoutInflater			myLayoutInflater		= null;
		private SQLiteDatabase			mDatabase				= null;
		private Context					mContext				= null;

		public ADHistoryAdapter(Context context)
		{
			mContext = context;
			myLayoutInflater = LayoutInflater.from(context);
			ADSQLiteOpenHelper sqliteOpenHelper = ADSQLiteOpenHelper.getInstance(ADApplication.getAppContext());
			mDatabase = sqliteOpenHelper.getReadableDatabase();
			// The adapter's own reference, which finalize releases.
			mDatabase.acquireReference();
		}

		@Override
		public int getCount()
		{
			int count = 0;
			// Runs a COUNT query on every call, so the count follows the table as it is at that
			// moment. The loop reads the single result row, and an empty cursor leaves the count
			// at 0.
			Cursor cursor = mDatabase.rawQuery("select COUNT(*) from History where Account = ?",
					new String[] { ADSettings.getInstance().getAccount() });
			while (cursor.moveToNext())
				count = cursor.getInt(0); // column 0
			cursor.close();
			return count;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			// The id is just the position, and getItem returns null, so rows carry no item object.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder = null;

			// A new row view is inflated only when there is nothing to recycle. Its child views
			// are looked up once and cached in a ViewHolder stored as the view's tag.
			if (convertView == null)
			{
				convertView = myLayoutInflater.inflate(R.layout.phone_history_block, null);

				viewHolder = new ViewHolder();
				viewHolder.mTextViewDescription = (TextView) convertView.findViewById(R.id.textViewHistoryDescrption);
				viewHolder.mTextViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
				viewHolder.mTextViewDistance = (TextView) convertView.findViewById(R.id.textViewDistance);
				viewHolder.mTextViewDistanceUnit = (TextView) convertView.findViewById(R.id.textViewDistanceUnit);
				viewHolder.mTextViewCalories = (TextView) convertView.findViewById(R.id.textViewCalories);
				viewHolder.mTextViewAvgSpeed = (TextView) convertView.findViewById(R.id.textViewAvgSpeed);
				viewHolder.mTextViewAvgSpeedUnit = (TextView) convertView.findViewById(R.id.textViewAvgSpeedUnit);
				viewHolder.mToggleButtonSelect = (ToggleButton) convertView.findViewById(R.id.toggleButtonSelect);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// LIMIT position,1 skips that many rows and returns the next one. With StartTime
			// descending, position 0 is the newest workout and position 2 the third newest. If no
			// row comes back, the loop body does not run and a recycled view keeps what it showed
			// before.
			Cursor cursor = mDatabase
					.rawQuery(
							"SELECT Account, Distance, StartTime, EndTime, Duration, Calories, AverageSpeed, MachineType FROM History WHERE Account = ? ORDER BY StartTime DESC limit ?,1",
							new String[] { ADSettings.getInstance().getAccount(), String.valueOf(position) });
			while (cursor.moveToNext())
			{
				float distanceMeter = cursor.getFloat(1);// column 1
				long startTimeMilliseconds = cursor.getLong(2); // column 2
				Log.e("startTimeMilliseconds", startTimeMilliseconds+"");
				long endTimeMilliseconds = cursor.getLong(3);// column 3
				long duration = cursor.getLong(4);// column 4
				int calories = cursor.getInt(5);// column 5
				float averageSpeedKilometerPerHour = cursor.getFloat(6);// column 6
				int machineType = cursor.getInt(7);// column 7

				// Any unit other than kilometres scales distance and average speed by 0.6213712
				// miles per kilometre; for example, 10.0 becomes 6.2 once formatted.
				if (ADSettings.getInstance().getDistanceUnit() != ADSettings.DistanceUnitKM)
				{
					distanceMeter = distanceMeter * 0.6213712f;
					averageSpeedKilometerPerHour = averageSpeedKilometerPerHour * 0.6213712f;
					viewHolder.mTextViewDistanceUnit.setText(mContext.getString(R.string.distance_imperial_unit));
					viewHolder.mTextViewAvgSpeedUnit.setText(mContext.getString(R.string.speed_imperial_unit));
				}
				else
				{
					viewHolder.mTextViewDistanceUnit.setText(mContext.getString(R.string.distance_metric_unit));
					viewHolder.mTextViewAvgSpeedUnit.setText(mContext.getString(R.string.speed_metric_unit));
				}

				// Shown to one decimal place, so 12.345 appears as 12.3.
				viewHolder.mTextViewDistance.setText(String.format("%.01f", distanceMeter));
				viewHolder.mTextViewAvgSpeed.setText(String.format("%.01f", averageSpeedKilometerPerHour));

				// The hh:mma pattern gives 12-hour time with an AM/PM marker, so 14:05 shows as
				// 02:05PM.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mma");
				String startTime = simpleDateFormat.format(new Date(startTimeMilliseconds));
				String endTime = simpleDateFormat.format(new Date(endTimeMilliseconds));
				viewHolder.mTextViewDescription.setText(String.format("%s-%s", startTime, endTime));

				// Duration is split into minutes and zero-padded seconds, so 125 shows as 2:05.
				long timeMinute = duration / 60;
				long timeSecond = duration % 60;
				viewHolder.mTextViewTime.setText(String.format("%d:%02d", timeMinute, timeSecond));

				viewHolder.mTextViewCalories.setText(String.valueOf(calories));

				if (mIsDeleteMode)
				{
					// The listener is detached before setChecked because a recycled toggle still
					// carries the previous row's tag. Restoring the checked state with the
					// listener attached would flip that other workout's selection.
					viewHolder.mToggleButtonSelect.setOnCheckedChangeListener(null);
					Long timestamp = Long.valueOf(startTimeMilliseconds);
					if (contains(timestamp))
						viewHolder.mToggleButtonSelect.setChecked(true);
					else
						viewHolder.mToggleButtonSelect.setChecked(false);
					viewHolder.mToggleButtonSelect.setOnCheckedChangeListener(toggleButtonChangeListener);
					// The tag is set after the listener, and a later tap reads this row's start
					// time from it.
					viewHolder.mToggleButtonSelect.setTag(timestamp);
					viewHolder.mToggleButtonSelect.setVisibility(View.VISIBLE);
				}
				else
				{
					// INVISIBLE keeps the toggle's space in the layout, so rows line up the same
					// way in both modes.
					viewHolder.mToggleButtonSelect.setVisibility(View.INVISIBLE);
				}
			}

			cursor.close();

			return convertView;
		}

		@Override
		protected void finalize() throws Throwable
		{
			super.finalize();
			// Releases the adapter's reference when it is collected.
			if (mDatabase != null)
				mDatabase.close();
			mDatabase = null;
		}
	}

	/**
	 * Caches a row's child views so a recycled row can be filled without repeated findViewById
	 * lookups.
	 */
	private static class ViewHolder
	{
		public TextView		mTextViewDescription	= null;
		public TextView		mTextViewTime			= null;
		public TextView		mTextViewDistance		= null;
		public TextView		mTextViewDistanceUnit	= null;
		public TextView		mTextViewCalories		= null;
		public TextView		mTextViewAvgSpeed		= null;
		public TextView		mTextViewAvgSpeedUnit	= null;
		public ToggleButton	mToggleButtonSelect		= null;
	}
}
