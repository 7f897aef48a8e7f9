/*
 * Lists the workouts stored in a local database for a date range passed in the intent, and lets
 * the user select rows and delete them through a server request. onResume registers for a
 * pull-completed broadcast and starts a load, and onPause unregisters it and cancels any pending
 * load. startLoadingWorkouts allows one task at a time and runs it on the UI thread after a 500 ms
 * delay. The background task fills its own ten parallel lists and swaps them into the activity's
 * fields in onPostExecute, where MyAdapter reads them by shared index in reverse row order. In
 * delete mode each row shows a toggle, and mSelectedItems collects each chosen row's server
 * start-time key, which the delete request sends.
 */
package com.cynovia.iconsoleplus;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cynovia.iconsoleplus.adapi.ADDeleteWorkout;
import com.cynovia.iconsoleplus.adapi.Session;
import com.cynovia.iconsoleplusforphone.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The UI thread reads and writes its fields, except during a load, when the background thread
 * writes only the task's own lists.
 */
public class ADPageInfo02 extends Activity {

	/**
	 * The range bounds are passed unchanged to whichever query dateSi selects, and are empty
	 * strings when the extras are missing.
	 */
	String datearrayend;
	String datearraystatr;
	private ADDatabaseAdapter mADDatabaseAdapter;
	/**
	 * The cursor is opened and closed inside doInBackground, so it holds no open cursor between
	 * loads.
	 */
	Cursor mListCursor;
	private ListView mListView;
	TextView mTitleTextView;
	String mUnit;

	/**
	 * onPostExecute replaces these lists by assignment rather than appending to them, so code must
	 * read the fields again instead of keeping an old reference.
	 */
	ArrayList<String> mMachineTypeArrayList = new ArrayList<String>();
	ArrayList<String> mDateArrayList = new ArrayList<String>();
	ArrayList<String> mStartTimeArrayList = new ArrayList<String>();
	ArrayList<String> mEndTimeArrayList = new ArrayList<String>();
	ArrayList<String> mTimeMinuteArrayList = new ArrayList<String>();
	ArrayList<String> mTimeSecondArrayList = new ArrayList<String>();
	ArrayList<Float> mDistanceArrayList = new ArrayList<Float>();
	ArrayList<Integer> mCaloriesArrayList = new ArrayList<Integer>();
	ArrayList<Float> mAvgSpeedArrayList = new ArrayList<Float>();
	// each row's start time as the server stores it: the key a deletion sends
	ArrayList<String> mWorkoutDateArrayList = new ArrayList<String>();
	
	/**
	 * Delete and back show in normal mode, and confirm, cancel and select-all show in delete mode.
	 * Every handler below switches the whole set at once.
	 */
	private Button mDeleteButton = null;
	private Button mDeleteConfirmButton = null;
	private Button mCancelDeletionButton = null;
	private Button mSelectAllButton = null;
	private Button mBackButton = null;
	MyAdapter mMyAdapter = null;
	/**
	 * Holds workout keys rather than row indexes, so a toggle matches its row by key even after a
	 * reload changes the order.
	 */
	public List<String> mSelectedItems = new ArrayList<String>();
	/**
	 * getView reads this flag to decide whether each row shows its selection toggle.
	 */
	public boolean mIsDeleteMode = false;

	/**
	 * Non-null from the moment a load is scheduled until it finishes or is cancelled. While it is
	 * set, startLoadingWorkouts starts no second task.
	 */
	AsyncTask<Void,String, Void> mLoadingDataTask = null;
	ProgressDialog mProgressDialog = null;
	/**
	 * The values 0, 1 and 2 pick the month, day and week query in doInBackground.
	 */
	int dateSi = 0;

	@TargetApi(12)
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{   
		super.onCreate(savedInstanceState);

		setContentView(R.layout.adp02);
		// Keeps the screen on while this activity is visible.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Bundle bundle = getIntent().getExtras();
		datearraystatr = bundle.getString("datearraystatr", "");
		datearrayend = bundle.getString("datearrayend", "");
		dateSi = bundle.getInt("dateSi", 0);
		
		// the unit ADCPage02 read for this kind of device. Any value other than "Imperial",
		// including the empty default, shows metric figures.
		mUnit = bundle.getString("Unit", "");

		//実際のViewにidを設定
		mTitleTextView = (TextView) findViewById(R.id.activities_title_textView);
		mTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AndaleMono.ttf"));
		mTitleTextView.setText("iConsole Activities");
		mListView = (ListView) findViewById(R.id.listView1);

		mDeleteButton = (Button)findViewById(R.id.activities_btn_delete);
		mDeleteConfirmButton = (Button)findViewById(R.id.activities_btn_delete_confirm);
		mCancelDeletionButton = (Button)findViewById(R.id.activities_btn_cancel_deletion);
		mSelectAllButton = (Button)findViewById(R.id.activities_btn_select_all);
		mBackButton = (Button)findViewById(R.id.activities_btn_back);

		// The adapter reads the parallel lists directly, so row i in each list describes the
		// same workout.
		mMyAdapter = new MyAdapter(this);

		//プログレスダイアログの設定
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The user cannot dismiss the dialog. Only onPostExecute and the delete callback close it.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("Loading...");
	}

	@Override
	protected void onResume() {
		super.onResume();

		//レシーバーの登録
		IntentFilter filter = new IntentFilter();
		filter.addAction("__Pull_Workout_Completed_Notification__");
		// It is registered here and unregistered in onPause, so reloads triggered by the broadcast
		// happen only while the activity is in front. The two calls must stay paired, because
		// unregistering a receiver that is not registered throws.
		registerReceiver(mReceiver, filter);

		startLoadingWorkouts();
	}

	protected void startLoadingWorkouts() {
		// The lock covers the check and set of mLoadingDataTask, so a broadcast that arrives while
		// a load is pending does not create a second task.
		synchronized (getClass()) {
			if (mLoadingDataTask == null) {
				mLoadingDataTask = new RunningAsyncTask();
				// The Timer runs its task on its own thread, and cancelling it after the first run
				// ends that thread. The hop to runOnUiThread is needed because AsyncTask.execute
				// must be called on the UI thread.
				final Timer timer = new Timer();
				timer.schedule (new TimerTask() {
					
					@Override
					public void run() {
						timer.cancel();
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// 非同期タスク開始
								if (mLoadingDataTask != null) {
									mLoadingDataTask.execute();
								}
							}
						});
					}
				}, 500);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		//レシーバーの解除
		unregisterReceiver(mReceiver);

		synchronized (getClass()) {
			if (mLoadingDataTask != null) {
				// cancel(true) may interrupt the background work. A cancelled task never reaches
				// onPostExecute, so the field is cleared here instead.
				mLoadingDataTask.cancel(true);
				mLoadingDataTask = null;
			}
		}
	}

	class RunningAsyncTask extends AsyncTask<Void, String, Void> {
		/**
		 * These task-local lists let the background thread fill data without touching the lists
		 * the adapter is showing.
		 */
		ArrayList<String> mMachineTypes = new ArrayList<String>();
		ArrayList<String> mDates = new ArrayList<String>();
		ArrayList<String> mStartTimes = new ArrayList<String>();
		ArrayList<String> mEndTimes = new ArrayList<String>();
		ArrayList<String> mTimeMinutes = new ArrayList<String>();
		ArrayList<String> mTimeSeconds = new ArrayList<String>();
		ArrayList<Float> mDistances = new ArrayList<Float>();
		ArrayList<Integer> mCalories = new ArrayList<Integer>();
		ArrayList<Float> mAvgSpeeds = new ArrayList<Float>();
		ArrayList<String> mWorkoutDates = new ArrayList<String>();

		public RunningAsyncTask() {
		}

		@Override
		protected void onPostExecute(Void result) {
			// The swap happens on the UI thread by plain assignment, so the adapter moves from the
			// old lists to the complete new ones in one step.
			mMachineTypeArrayList = mMachineTypes;
			mDateArrayList = mDates;
			mStartTimeArrayList = mStartTimes;
			mEndTimeArrayList = mEndTimes;
			mTimeMinuteArrayList = mTimeMinutes;
			mTimeSecondArrayList = mTimeSeconds;
			mDistanceArrayList = mDistances;
			mCaloriesArrayList = mCalories;
			mAvgSpeedArrayList = mAvgSpeeds;
			mWorkoutDateArrayList = mWorkoutDates;
			mListView.setAdapter(mMyAdapter);
			mMyAdapter.notifyDataSetChanged();
			mProgressDialog.dismiss();

			// Clearing the field lets the next startLoadingWorkouts call, such as one from the
			// broadcast, create a fresh task.
			synchronized (getClass()) {
				if (mLoadingDataTask != null) {
					mLoadingDataTask = null;
				}
			}
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();

			// Clearing these lists and notifying the adapter empties the screen while loading. The
			// lists belong to the previous task or are the initial ones, and nothing else still
			// fills them.
			mMachineTypeArrayList.clear();
			mDateArrayList.clear();
			mStartTimeArrayList.clear();
			mEndTimeArrayList.clear();
			mTimeMinuteArrayList.clear();
			mTimeSecondArrayList.clear();
			mDistanceArrayList.clear();
			mCaloriesArrayList.clear();
			mAvgSpeedArrayList.clear();
			mWorkoutDateArrayList.clear();
			mMyAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			//非同期内でのUIの更新
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mMyAdapter.notifyDataSetChanged();
				}
			});	
		}

		@Override
		protected Void doInBackground(Void... params) {
			//非同期処理
			mADDatabaseAdapter = new ADDatabaseAdapter(ADPageInfo02.this);
			mADDatabaseAdapter.open();
			
			if (dateSi == 0) {
				mListCursor = mADDatabaseAdapter.getMonthDataList(datearraystatr, datearrayend);
			} else if (dateSi == 1) {
				mListCursor = mADDatabaseAdapter.getDayDatalist(datearraystatr, datearrayend);
			} else if (dateSi == 2) {
				mListCursor = mADDatabaseAdapter.getWeekDatalist(datearraystatr, datearrayend);
			}
			
			// On an empty result moveToFirst fails and isAfterLast is true, so the loop is skipped
			// and every list stays empty.
			mListCursor.moveToFirst();
			while (mListCursor.isAfterLast() == false) {
				// Tablets read start and end as stored strings, with a separate date and seconds.
				// Phones read them as epoch milliseconds, and date and seconds become empty
				// strings. Every branch adds to all ten lists so the indexes stay aligned.
				if (getResources().getBoolean(R.bool.isTablet)) {
					mMachineTypes.add(mListCursor.getString(mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_MACHINE_TYPE)));
					mDates.add(mListCursor.getString(mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_DATE)));
					mStartTimes.add(mListCursor.getString(mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_START_TIME)));
					mEndTimes.add(mListCursor.getString(mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_END_TIME)));
					mTimeMinutes.add(mListCursor.getString(mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_TIME_MINUTE)));
					mTimeSeconds.add(mListCursor.getString(mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_TIME_SECOND)));
					mDistances.add(mListCursor.getFloat(mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_DISTANCE)));
					mCalories.add(mListCursor.getInt(mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_CALORIES)));
					mAvgSpeeds.add(mListCursor.getFloat(mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_AVG_SPEED)));
					// The key is built as the stored date, a space, the trimmed start time and
					// ":00" for seconds, with every slash then turned into a dash. This gives the
					// same dash-separated form with seconds that the phone branch produces.
					mWorkoutDates.add((mDates.get(mDates.size() - 1) + " " + mStartTimes.get(mStartTimes.size() - 1).trim() + ":00").replace("/", "-"));
				} else {
					// The formatter uses the device time zone and a 12-hour clock with an AM/PM
					// marker, so an afternoon start at 14:05 shows as "02:05PM".
					final SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd hh:mma");
					String start_time = df.format(new Date(mListCursor.getLong(mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_START_TIME))));
					String end_time = df.format(new Date(mListCursor.getLong(mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_END_TIME))));
					
					mMachineTypes.add(mListCursor.getString(mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_MACHINE_TYPE)));
					mDates.add("");
					mStartTimes.add(start_time);
					mEndTimes.add(end_time);
					mTimeMinutes.add(mListCursor.getString(mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_TIME_MINUTE)));
					mTimeSeconds.add("");
					mDistances.add(mListCursor.getFloat(mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_DISTANCE)));
					mCalories.add(mListCursor.getInt(mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_CALORIES)));
					mAvgSpeeds.add(mListCursor.getFloat(mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_AVG_SPEED)));
					// the phone pushed the start time in GMT, with its seconds
					SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
					// The same start milliseconds are formatted again in GMT with a 24-hour clock
					// and seconds, so the key differs from the displayed start time.
					mWorkoutDates.add(gmt.format(new Date(mListCursor.getLong(mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_START_TIME)))));
				}
				
				mListCursor.moveToNext();
			}
			// Both the cursor and the database are closed before returning, whatever number of
			// rows was read.
			mListCursor.close();
			mADDatabaseAdapter.close();

			return null;
		}
	}

	public void backButtonPressed(View v) {
		onBackPressed();
	}

	/**
	 * Entering delete mode always starts with an empty selection.
	 */
	public void deleteButtonPressed(View v) {
		mDeleteButton.setVisibility(View.INVISIBLE);
		mBackButton.setVisibility(View.INVISIBLE);
		mDeleteConfirmButton.setVisibility(View.VISIBLE);
		mCancelDeletionButton.setVisibility(View.VISIBLE);
		mSelectAllButton.setVisibility(View.VISIBLE);

		mSelectedItems.clear();

		mIsDeleteMode = true;

		mMyAdapter.notifyDataSetChanged();
	}

	public void deleteConfirmButtonPressed(View v) {
		// An empty selection does nothing at all: no dialog and no request.
		if (mSelectedItems.size() == 0) {
			return;
		}		

		mProgressDialog.show();

		ADDeleteWorkout deleteWorkout = ADDeleteWorkout.sharedSession(this);

		// The response body is not read. Any callback closes the dialog and returns the buttons to
		// normal mode. A successful delete reloads the list through the pull's notification.
		deleteWorkout.delete(mSelectedItems, new Session.ResponseCallback() {

			@Override
			public void call(Session session, JSONObject response) {

				new Handler().post(new Runnable() {

					@Override
					public void run() {
						mProgressDialog.dismiss();
						mDeleteButton.setVisibility(View.VISIBLE);
						mBackButton.setVisibility(View.VISIBLE);
						mDeleteConfirmButton.setVisibility(View.INVISIBLE);
						mCancelDeletionButton.setVisibility(View.INVISIBLE);
						mSelectAllButton.setVisibility(View.INVISIBLE);
						mIsDeleteMode = false;
						mMyAdapter.notifyDataSetChanged();
					}
				});
			}
		});
	}

	/**
	 * The selection is left as it is. deleteButtonPressed clears it the next time delete mode
	 * starts.
	 */
	public void cancelDeletionButtonPressed(View v) {
		mDeleteButton.setVisibility(View.VISIBLE);
		mBackButton.setVisibility(View.VISIBLE);
		mDeleteConfirmButton.setVisibility(View.INVISIBLE);
		mCancelDeletionButton.setVisibility(View.INVISIBLE);
		mSelectAllButton.setVisibility(View.INVISIBLE);
		mIsDeleteMode = false;

		mMyAdapter.notifyDataSetChanged();
	}

	/**
	 * Select-all replaces the selection rather than adding to it, so pressing it twice does not
	 * duplicate keys.
	 */
	public void selectAllButtonPressed(View v) {
		mSelectedItems.clear();

		// The loop is bounded by the start-time list. This matches the key list because every load
		// branch adds to all ten lists.
		for (int i = 0; i < mStartTimeArrayList.size(); i++) {
			// the same key getView gives the row's toggle
			mSelectedItems.add(mWorkoutDateArrayList.get(i));
		}
		
		mMyAdapter.notifyDataSetChanged();
	}

	private void remove(String aWorkoutDate) {
		// Only the first matching entry is removed.
		int aIndex = mSelectedItems.indexOf(aWorkoutDate);
		if (aIndex >= 0) {
			mSelectedItems.remove(aIndex);
		}
	}

	private boolean contains(String aWorkoutDate) {
		return mSelectedItems.contains(aWorkoutDate);
	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;

		public MyAdapter(Context c) {
			mLayoutInflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			// The row count comes from the machine-type list. The other nine lists have the same
			// length after every load.
			return mMachineTypeArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns null and getItemId returns 0. The list uses this adapter only
			// through getCount and getView.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Positions are mirrored, so with 5 rows position 0 reads index 4 and position 4 reads
			// index 0, putting the last cursor row at the top.
			position = mMachineTypeArrayList.size() - position - 1;
			
			final ViewHolder holder;
			if (convertView == null) {
				// The fonts and unit labels are set only when a row view is first inflated.
				// Recycled rows keep them and receive only the per-row values below.
				convertView = mLayoutInflater.inflate(com.baidu.navisdk.R.layout.nsdk_layout_common_dialog, null);
				holder = new ViewHolder();

				holder.mTitleTextView = (TextView)convertView.findViewById(R.id.title_textView);
				holder.mTimeTitleTextView = (TextView)convertView.findViewById(R.id.time_title_textView);
				holder.mDistanceTitleTextView = (TextView)convertView.findViewById(R.id.distance_title_textView);
				holder.mCaloriesTitleTextView = (TextView)convertView.findViewById(R.id.calories_title_textView);
				holder.mAvgSpeedTitleTextView = (TextView)convertView.findViewById(R.id.avgspeed_title_textView);
				holder.mClimbTitleTextView = (TextView)convertView.findViewById(R.id.climb_title_textView);
				holder.mAvgPaceTitleTextView = (TextView)convertView.findViewById(R.id.avgpace_title_textView);
				holder.mTimeTextView = (TextView)convertView.findViewById(R.id.time_textView);
				holder.mDistanceTextView = (TextView)convertView.findViewById(R.id.distance_textView);
				holder.mCaloriesTextView = (TextView)convertView.findViewById(R.id.calories_textView);
				holder.mAvgSpeedTextView = (TextView)convertView.findViewById(R.id.avgspeed_textView);
				holder.mClimbTextView = (TextView)convertView.findViewById(R.id.climb_textView);
				holder.mAvgPaceTextView = (TextView)convertView.findViewById(R.id.avgpace_textView);
				holder.mTimeUnitTextView = (TextView)convertView.findViewById(R.id.time_unit_textView);
				holder.mDistanceUnitTextView = (TextView)convertView.findViewById(R.id.distance_unit_textView);
				holder.mCaloriesUnitTextView = (TextView)convertView.findViewById(R.id.calories_unit_textView);
				holder.mAvgSpeedUnitTextView = (TextView)convertView.findViewById(R.id.avgspeed_unit_textView);
				holder.mClimbUnitTextView = (TextView)convertView.findViewById(R.id.climb_unit_textView);
				holder.mAvgPaceUnitTextView = (TextView)convertView.findViewById(R.id.avgpace_unit_textView);
				holder.mToggleButtonSelect = (ToggleButton) convertView.findViewById(R.id.toggleButtonSelect);

				holder.mTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Letter Gothic Std Bold.ttf"));
				holder.mTimeTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				holder.mDistanceTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				holder.mCaloriesTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				holder.mAvgSpeedTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				holder.mClimbTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				holder.mAvgPaceTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				holder.mTimeUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				holder.mDistanceUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				holder.mCaloriesUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				holder.mAvgSpeedUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				holder.mClimbUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				holder.mAvgPaceUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				holder.mTimeTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				holder.mDistanceTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				holder.mCaloriesTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				holder.mAvgSpeedTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));

				// Only "Imperial" overrides the unit labels. Any other value keeps the labels from
				// the layout.
				if (mUnit.equals("Imperial")==true){
					holder.mDistanceUnitTextView.setText("mi");
					holder.mAvgSpeedUnitTextView.setText("mph");
					holder.mClimbUnitTextView.setText("mi");
					holder.mAvgPaceUnitTextView.setText("min/mi");
				}
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			// On phones the date list holds empty strings, so the title starts with a space
			// followed by the formatted start and end.
			holder.mTitleTextView.setText(mDateArrayList.get(position) + " " + mStartTimeArrayList.get(position) + "-" + mEndTimeArrayList.get(position));
			
			long total_minute = 0;
			// The minute string must be a whole number, or parseLong throws NumberFormatException.
			total_minute = Long.parseLong(mTimeMinuteArrayList.get(position));
			long duration_time[] = new long[2];
			// Total minutes are split into hours and minutes, so 135 gives 2 and 15 and is shown
			// as "2:15".
			duration_time[0] = total_minute / 60;
			duration_time[1] = total_minute % 60;
			SpannableString mSpannableStringSpeed = new SpannableString(String.format("%d:%02d", duration_time[0], duration_time[1]));
			// Tablets show the stored minute and second strings joined by a colon instead of the
			// hour form.
			if (getResources().getBoolean(R.bool.isTablet)) {
				mSpannableStringSpeed = new SpannableString(mTimeMinuteArrayList.get(position) + ":" + mTimeSecondArrayList.get(position));
				mSpannableStringSpeed.setSpan(new StyleSpan(Typeface.BOLD), 0, mSpannableStringSpeed.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.mTimeTextView.setText(mSpannableStringSpeed);	
			}
			mSpannableStringSpeed.setSpan(new StyleSpan(Typeface.BOLD), 0, mSpannableStringSpeed.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.mTimeTextView.setText(mSpannableStringSpeed);

			mSpannableStringSpeed = new SpannableString(String.valueOf(mCaloriesArrayList.get(position)));
			mSpannableStringSpeed.setSpan(new StyleSpan(Typeface.BOLD), 0, mSpannableStringSpeed.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.mCaloriesTextView.setText(mSpannableStringSpeed);	

			if (mUnit.equals("Imperial")==true){
				// The kilometre-to-mile factor is applied, then rounded to one decimal. For
				// example 10 becomes 6.2137119, which times 10 is 62.137, rounds to 62, and shows
				// as 6.2.
				float total_distance = mDistanceArrayList.get(position) * 0.62137119f;
				float distance_mile = Math.round(total_distance * 10f) / 10f;
				float avg_speed = mAvgSpeedArrayList.get(position) * 0.62137119f;
				float avg_speed_mile = Math.round(avg_speed * 10f) / 10f;
				mSpannableStringSpeed = new SpannableString(String.valueOf(distance_mile));
				mSpannableStringSpeed.setSpan(new StyleSpan(Typeface.BOLD), 0, mSpannableStringSpeed.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.mDistanceTextView.setText(mSpannableStringSpeed);	
				mSpannableStringSpeed = new SpannableString(String.valueOf(avg_speed_mile));
				mSpannableStringSpeed.setSpan(new StyleSpan(Typeface.BOLD), 0, mSpannableStringSpeed.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.mAvgSpeedTextView.setText(mSpannableStringSpeed);	
			} else {
				// Metric values are only rounded to one decimal, so 3.46 becomes 34.6, rounds to
				// 35, and shows as 3.5.
				float total_distance = Math.round(mDistanceArrayList.get(position) * 10f) / 10f;
				float avg_speed = Math.round(mAvgSpeedArrayList.get(position) * 10f) / 10f;
				mSpannableStringSpeed = new SpannableString(String.valueOf(total_distance));
				mSpannableStringSpeed.setSpan(new StyleSpan(Typeface.BOLD), 0, mSpannableStringSpeed.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.mDistanceTextView.setText(mSpannableStringSpeed);	
				mSpannableStringSpeed = new SpannableString(String.valueOf(avg_speed));
				mSpannableStringSpeed.setSpan(new StyleSpan(Typeface.BOLD), 0, mSpannableStringSpeed.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.mAvgSpeedTextView.setText(mSpannableStringSpeed);	
			}
			if (mIsDeleteMode) {
				// The listener is detached before setChecked so that restoring a recycled row's
				// state does not flip the selection. It is attached again afterwards.
				holder.mToggleButtonSelect.setOnCheckedChangeListener(null);

				String workoutDate = mWorkoutDateArrayList.get(position);
				
				if (contains(workoutDate)) {
					holder.mToggleButtonSelect.setChecked(true);
				}
				else {
					holder.mToggleButtonSelect.setChecked(false);
				}

				holder.mToggleButtonSelect.setOnCheckedChangeListener(toggleButtonChangeListener);
				// The tag carries the row's workout key, which the shared listener reads to know
				// which workout was toggled.
				holder.mToggleButtonSelect.setTag(workoutDate);
				holder.mToggleButtonSelect.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the toggle's space in the layout, so rows keep the same width in
				// both modes.
				holder.mToggleButtonSelect.setVisibility(View.INVISIBLE);
			}

			//no data
			holder.mClimbTextView.setText("N/A");
			holder.mAvgPaceTextView.setText("N/A");

			return convertView;
		}

		/**
		 * Caches the row's view lookups so recycled rows skip findViewById.
		 */
		class ViewHolder {
			TextView mTitleTextView;
			TextView mTimeTitleTextView;
			TextView mDistanceTitleTextView;
			TextView mCaloriesTitleTextView;
			TextView mAvgSpeedTitleTextView;
			TextView mClimbTitleTextView;
			TextView mAvgPaceTitleTextView;
			TextView mTimeTextView;
			TextView mDistanceTextView;
			TextView mCaloriesTextView;
			TextView mAvgSpeedTextView;
			TextView mClimbTextView;
			TextView mAvgPaceTextView;
			TextView mTimeUnitTextView;
			TextView mDistanceUnitTextView;
			TextView mCaloriesUnitTextView;
			TextView mAvgSpeedUnitTextView;
			TextView mClimbUnitTextView;
			TextView mAvgPaceUnitTextView;
			public ToggleButton mToggleButtonSelect;
		}
	}

	/**
	 * One listener serves every row. It flips the key's membership rather than reading isChecked,
	 * which is why getView must detach it while setting the checked state.
	 */
	final CompoundButton.OnCheckedChangeListener toggleButtonChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			String aWorkoutDate = (String) buttonView.getTag();

			if (contains(aWorkoutDate)) {
				remove(aWorkoutDate);
			}
			else {
				mSelectedItems.add(aWorkoutDate);
			}
		}
	};

	/**
	 * A completed pull reloads the list through the same single-task guard as onResume.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("__Pull_Workout_Completed_Notification__")) {
				startLoadingWorkouts();	
			}
		}		
	};


	@Override
	public void onBackPressed() {
		// The activity finishes without calling super.onBackPressed. System.gc only asks the
		// runtime to collect garbage.
		finish();

		System.gc();
	}
}
