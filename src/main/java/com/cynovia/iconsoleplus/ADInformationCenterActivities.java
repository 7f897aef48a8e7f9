/*
 * Shows the workouts stored in a local database as a list, newest first, and adds a delete mode in
 * which rows can be selected and sent to a deletion session. Each load runs in a fresh AsyncTask,
 * started half a second after onResume or after a pull-completed broadcast. The task fills its own
 * lists off the UI thread and swaps them into the activity's parallel lists in onPostExecute,
 * after which the adapter redraws. Selection is kept as string keys built from each row's date and
 * start time, and selectAllButtonPressed and getView must build identical keys for the toggles to
 * match. The broadcast receiver is registered in onResume and unregistered in onPause, which also
 * cancels any pending load.
 */
package com.cynovia.iconsoleplus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cynovia.iconsoleplus.adapi.ADDeleteWorkout;
import com.cynovia.iconsoleplus.adapi.Session;
import com.baidu.navisdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Owns the parallel workout lists, the selection and the delete-mode flag, which the inner
 * adapter, listener, task and receiver all read or change directly.
 */
public class ADInformationCenterActivities extends Activity
{
	/**
	 * A new instance is created, opened and closed inside each background load.
	 */
	private ADDatabaseAdapter mADDatabaseAdapter;
	/**
	 * Holds the cursor of the latest load and is closed in that load's finally block, so it cannot
	 * be read afterward.
	 */
	Cursor mListCursor;

	/**
	 * One of nine parallel lists with one element per workout, in cursor order. Element i of every
	 * list belongs to the same workout. getCount uses only this list's size, so all nine must stay
	 * the same length.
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
    TextView mTitleTextView; 
    /**
     * Read once in onCreate. "Imperial" switches the unit labels and converts distance and speed.
     * Any other value, including the empty default, shows the stored numbers unchanged.
     */
    String mUnit;

	/**
	 * Passed to getSharedPreferences with mode 0, the private mode.
	 */
	String PREFS_NAME = "ProfileData";

	private ListView mListView;
	private Button mBackButton = null;
	private ImageButton activities_btn_select_all = null;
	MyAdapter mMyAdapter = null;
    /**
     * Each key is a row's date, a space, its trimmed start time and ":00", with every "/" turned
     * into "-". For example, date "A/B/C" and start " 10:05" give "A-B-C 10:05:00".
     */
    public List<String> mSelectedItems = new ArrayList<String>();
    /**
     * getView reads this on every bind, so changing it takes effect only after
     * notifyDataSetChanged.
     */
    public boolean mIsDeleteMode = false;

    /**
     * Non-null from the moment a load is scheduled until onPostExecute or onPause clears it.
     * startLoadingWorkouts drops any request that arrives while it is set.
     */
    AsyncTask<Void, String, Void> mLoadingDataTask = null;
    /**
     * The loading task and the delete request both show and dismiss this one dialog. It is not
     * cancelable, so the user cannot close it while work is running.
     */
    ProgressDialog mProgressDialog = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nsdk_layout_rg_space_search);
		// Keeps the screen on while this activity is in front.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	    SharedPreferences gettings = getSharedPreferences(PREFS_NAME, 0);
	    // An empty default means metric display unless the stored value is exactly "Imperial".
	    mUnit = gettings.getString("Unit", "");

	    mTitleTextView = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.activities_title_textView);
        mTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AndaleMono.ttf"));
		mTitleTextView.setText(com.cynovia.iconsoleplusforphone.R.string.iconsole_activities2);

		mListView = (ListView)findViewById(com.cynovia.iconsoleplusforphone.R.id.listView1);
		activities_btn_select_all = (ImageButton) findViewById(com.cynovia.iconsoleplusforphone.R.id.activities_btn_select_all);
		mBackButton = (Button)findViewById(com.cynovia.iconsoleplusforphone.R.id.activities_btn_back);
		// The adapter is created here, but it is attached to the ListView only from inside the
		// loading task.
		mMyAdapter = new MyAdapter(this);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Loading...");

        
        // This button opens ADCPage02 without animation and finishes this activity. It does not
        // touch mSelectedItems; selectAllButtonPressed is a separate method.
        activities_btn_select_all.setOnClickListener(new OnClickListener() 
	        {
	        @Override
	        public void onClick(View v) 
	        	{
	        	Intent i = new Intent(ADInformationCenterActivities.this, ADCPage02.class);
	        	i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	        	startActivity(i);
	        	ADInformationCenterActivities.this.finish();
	        	}
	        });
	}


    @Override
    protected void onResume() 
    {
    	super.onResume();

    	// Because the receiver is registered here and removed in onPause, pull notifications
    	// trigger reloads only while this screen is in front.
    	IntentFilter intent = new IntentFilter();
    	intent.addAction("__Pull_Workout_Completed_Notification__");
    	registerReceiver(this.mReceiver, intent);
    	
		// Every resume reloads from the database, even when the list is already filled.
		startLoadingWorkouts();
    }
    
    /**
     * Creates a task and executes it 500 ms later. The Timer callback runs on its own thread, so
     * execute is posted to the UI thread, where AsyncTask.execute has to be called.
     */
    protected void startLoadingWorkouts() {
    	synchronized (getClass()) {
        	if (mLoadingDataTask == null) {
        		mLoadingDataTask = new RunningAsyncTask();
        		
	        	// The timer is used once: cancelling it inside run ends its thread after the
	        	// single firing.
	        	final Timer timer = new Timer();
	        	timer.schedule(
	        			new TimerTask() {
	        				public void run() {
	        					timer.cancel();
	        					ADInformationCenterActivities.this.runOnUiThread( new Runnable() {
	        						@Override
	        						public void run() {
	        							// The field is checked again because onPause may have
	        							// cancelled the task and cleared the field during the 500
	        							// ms delay; execute is then skipped.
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
    	
    	// Pairs with the registration in onResume. Unregistering a receiver that is not registered
    	// throws IllegalArgumentException.
    	this.unregisterReceiver(this.mReceiver);
    	
    	synchronized (getClass()) {
    		if (mLoadingDataTask != null) {
    			// cancel(true) may interrupt a running load. A task that has not executed yet is
    			// marked cancelled. Clearing the field lets the next onResume schedule a fresh
    			// task.
    			mLoadingDataTask.cancel(true);
    			mLoadingDataTask = null;
    		}
    	}
    }
    
    /**
     * Routes through onBackPressed, so it opens ADInformationCenter rather than only closing this
     * screen.
     */
    public void backButtonPressed(View view) {
    	this.onBackPressed();
    }
    
    public void deleteButtonPressed(View view) {
    	
        // Delete mode shows a toggle on every row; confirm or cancel leaves it.
        mBackButton.setVisibility(ImageButton.INVISIBLE);
        // The toggles appear only through getView, which the following notifyDataSetChanged
        // triggers.
        mIsDeleteMode = true;
        mMyAdapter.notifyDataSetChanged();
    }
    
    /**
     * With nothing selected this method does nothing: no dialog is shown and delete mode stays on.
     */
    public void deleteConfirmButtonPressed(View view) {
    	
        if(mSelectedItems.size() != 0) {
            mProgressDialog.show();
            
        	// The selection list itself is passed to the request. It is cleared only later, inside
        	// the callback.
        	ADDeleteWorkout.sharedSession(this).delete(mSelectedItems, new Session.ResponseCallback() {
				
				@Override
				public void call(Session session, JSONObject respone) {
		            // The callback ignores the response. It closes the dialog, leaves delete mode,
		            // shows the back button again and clears the selection. A successful delete
		            // reloads the workouts through the pull's notification.
		            new Handler().post(new Runnable() {
		                @Override
		                public void run() {
		                    mProgressDialog.dismiss();
				            mBackButton.setVisibility(ImageButton.VISIBLE);
				            mIsDeleteMode = false;
				            mSelectedItems.clear();
				            mMyAdapter.notifyDataSetChanged();
		                }
		            });
				}
			});
        }
    }
    
    /**
     * Leaves delete mode but keeps mSelectedItems, so entering delete mode again shows the earlier
     * picks still checked.
     */
    public void cancelDeletionButtonPressed(View view) {
    	
        mBackButton.setVisibility(ImageButton.VISIBLE);
        mIsDeleteMode = false;
        mMyAdapter.notifyDataSetChanged();
    }
    
    /**
     * Replaces the selection with a key for every loaded row. Clearing first keeps the list free
     * of duplicates on repeated presses.
     */
    public void selectAllButtonPressed(View view) {
    	
        mSelectedItems.clear();

        // Loops over the start-time list's size but also indexes the date list, which relies on
        // the parallel lists having equal lengths.
        for(int i = 0; i < mStartTimeArrayList.size(); i++) {
        	String tmp = mDateArrayList.get(i).replace("/", "-");
        	// Both the date and the start time have "/" replaced. The result is compared against
        	// keys built in getView, which replace "/" across the whole
        	// string.
        	String tmp2 = mStartTimeArrayList.get(i).trim().replace("/", "-");
        	String tmp3 = tmp + " " + tmp2;
        	
        	// The same ":00" suffix getView appends. Start " 10:05" is trimmed to "10:05" and
        	// becomes "10:05:00".
        	tmp3 = tmp3 + ":00";
        	mSelectedItems.add(tmp3);
        }
        mMyAdapter.notifyDataSetChanged();
    }
	
    /**
     * Removes only the first match. That is enough because selectAllButtonPressed clears before
     * adding and the toggle listener adds a key only when it is absent.
     */
    private void remove(String compareValue) {
    	int index = mSelectedItems.indexOf(compareValue);
    	if (index >= 0) {
    		mSelectedItems.remove(index);
    	}
	}
    
    /**
     * A linear search of the selection, run once per row bind while in delete mode.
     */
    private boolean contains(String compareValue) {
    	return mSelectedItems.contains(compareValue);
	}

    /**
     * Reads the activity's list fields at each call, so swapping those fields in onPostExecute and
     * then calling notifyDataSetChanged is enough to show new data.
     */
    public class MyAdapter extends BaseAdapter 
	{
		private LayoutInflater mLayoutInflater;

		public MyAdapter(Context c)
		{
			mLayoutInflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() 
		{
			// The row count comes from the machine-type list alone; getView indexes the other
			// eight lists with the same position.
			return mMachineTypeArrayList.size();
		}

		@Override
		public Object getItem(int position)
		{
			// getItem and getItemId return fixed values; getView reads the lists directly instead.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			// newest entries first
			final int pos = mMachineTypeArrayList.size() - position - 1; 
			
			// Fonts and unit labels are applied only when a row view is inflated. Recycled views
			// keep what they were given.
			if (convertView == null) 
			{
				convertView = mLayoutInflater.inflate(R.layout.nsdk_layout_common_dialog, null);
				viewHolder = new ViewHolder();				
				
				viewHolder.mTitleTextView = (TextView)convertView.findViewById(com.cynovia.iconsoleplusforphone.R.id.title_textView);
				viewHolder.mTimeTitleTextView = (TextView)convertView.findViewById(com.cynovia.iconsoleplusforphone.R.id.time_title_textView);
				viewHolder.mDistanceTitleTextView = (TextView)convertView.findViewById(com.cynovia.iconsoleplusforphone.R.id.distance_title_textView);
				viewHolder.mCaloriesTitleTextView = (TextView)convertView.findViewById(com.cynovia.iconsoleplusforphone.R.id.calories_title_textView);
				viewHolder.mAvgSpeedTitleTextView = (TextView)convertView.findViewById(com.cynovia.iconsoleplusforphone.R.id.avgspeed_title_textView);
				viewHolder.mClimbTitleTextView = (TextView)convertView.findViewById(com.cynovia.iconsoleplusforphone.R.id.climb_title_textView);
				viewHolder.mAvgPaceTitleTextView = (TextView)convertView.findViewById(com.cynovia.iconsoleplusforphone.R.id.avgpace_title_textView);
				viewHolder.mTimeTextView = (TextView)convertView.findViewById(com.cynovia.iconsoleplusforphone.R.id.time_textView);
				viewHolder.mDistanceTextView = (TextView)convertView.findViewById(com.cynovia.iconsoleplusforphone.R.id.distance_textView);
				viewHolder.mCaloriesTextView = (TextView)convertView.findViewById(com.cynovia.iconsoleplusforphone.R.id.calories_textView);
				viewHolder.mAvgSpeedTextView = (TextView)convertView.findViewById(com.cynovia.iconsoleplusforphone.R.id.avgspeed_textView);
				viewHolder.mClimbTextView = (TextView)convertView.findViewById(com.cynovia.iconsoleplusforphone.R.id.climb_textView);
				viewHolder.mAvgPaceTextView = (TextView)convertView.findViewById(com.cynovia.iconsoleplusforphone.R.id.avgpace_textView);
				
				viewHolder.mTimeUnitTextView = (TextView)convertView.findViewById(com.cynovia.iconsoleplusforphone.R.id.time_unit_textView);
				viewHolder.mDistanceUnitTextView = (TextView)convertView.findViewById(com.cynovia.iconsoleplusforphone.R.id.distance_unit_textView);
				viewHolder.mCaloriesUnitTextView = (TextView)convertView.findViewById(com.cynovia.iconsoleplusforphone.R.id.calories_unit_textView);
				viewHolder.mAvgSpeedUnitTextView = (TextView)convertView.findViewById(com.cynovia.iconsoleplusforphone.R.id.avgspeed_unit_textView);
				viewHolder.mClimbUnitTextView = (TextView)convertView.findViewById(com.cynovia.iconsoleplusforphone.R.id.climb_unit_textView);
				viewHolder.mAvgPaceUnitTextView = (TextView)convertView.findViewById(com.cynovia.iconsoleplusforphone.R.id.avgpace_unit_textView);
				viewHolder.mToggleButtonSelect = (ToggleButton) convertView.findViewById(com.cynovia.iconsoleplusforphone.R.id.toggleButtonSelect);
				
		        viewHolder.mTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Letter Gothic Std Bold.ttf"));
		        viewHolder.mTimeTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
		        viewHolder.mDistanceTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
		        viewHolder.mCaloriesTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
		        viewHolder.mAvgSpeedTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
		        viewHolder.mClimbTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
		        viewHolder.mAvgPaceTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
		        viewHolder.mTimeUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
		        viewHolder.mDistanceUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
		        viewHolder.mCaloriesUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
		        viewHolder.mAvgSpeedUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
		        viewHolder.mClimbUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
		        viewHolder.mAvgPaceUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
		        viewHolder.mTimeTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
		        viewHolder.mDistanceTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
		        viewHolder.mCaloriesTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
		        viewHolder.mAvgSpeedTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
		        
		        // Only the Imperial case overwrites the unit labels; otherwise the labels come
		        // from the layout. mUnit is set only in onCreate, so a row's labels stay valid for
		        // the activity's lifetime.
		        if(mUnit.equals("Imperial")) {
		        	viewHolder.mDistanceUnitTextView.setText("mi");
		        	viewHolder.mAvgSpeedUnitTextView.setText("mph");
		        	viewHolder.mClimbUnitTextView.setText("mi");
		        	viewHolder.mAvgPaceUnitTextView.setText("min/mi");
		        }

		        convertView.setTag(viewHolder);         
			}
			else 
			{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			// The title is date, a space, start time, "-", end time, all exactly as stored.
			viewHolder.mTitleTextView.setText(mDateArrayList.get(pos) + " " + mStartTimeArrayList.get(pos) + "-" + mEndTimeArrayList.get(pos));
			
			// Minutes and seconds are joined with ":" exactly as stored, with no padding added
			// here.
			SpannableString mSpannableStringSpeed = new SpannableString(mTimeMinuteArrayList.get(pos) + ":" + mTimeSecondArrayList.get(pos));
			// Makes the whole string bold. The SPAN_EXCLUSIVE_INCLUSIVE flag only affects text
			// inserted later, which never happens here.
			mSpannableStringSpeed.setSpan(new StyleSpan(Typeface.BOLD), 0, mSpannableStringSpeed.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			viewHolder.mTimeTextView.setText(mSpannableStringSpeed);

			SpannableString mSpannableStringSpeed3 = new SpannableString(String.valueOf(mCaloriesArrayList.get(pos)));
			mSpannableStringSpeed3.setSpan(new StyleSpan(Typeface.BOLD), 0, mSpannableStringSpeed3.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			viewHolder.mCaloriesTextView.setText(mSpannableStringSpeed3);

	        if(mUnit.equals("Imperial")) {
	        	// km -> mi
	        	float distance = (float) mDistanceArrayList.get(pos) * (float) 0.6213712;
	        	float distance1 = (float)((float)Math.round(distance*10f)/10f);
	        	// Average speed is converted and rounded the same way: 20.0 × 0.6213712 =
	        	// 12.427424, shown as 12.4.
	        	float avgspeed = (float) mAvgSpeedArrayList.get(pos) * (float) 0.6213712;
	        	float avgspeed1 = (float)((float)Math.round(avgspeed*10f)/10f);
				SpannableString mSpannableStringSpeed2 = new SpannableString(String.valueOf(distance1));
				mSpannableStringSpeed2.setSpan(new StyleSpan(Typeface.BOLD), 0, mSpannableStringSpeed2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				viewHolder.mDistanceTextView.setText(mSpannableStringSpeed2);

				SpannableString mSpannableStringSpeed4 = new SpannableString(String.valueOf(avgspeed1));
				mSpannableStringSpeed4.setSpan(new StyleSpan(Typeface.BOLD), 0, mSpannableStringSpeed4.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				viewHolder.mAvgSpeedTextView.setText(mSpannableStringSpeed4);
	        }
	        else {
	        	// The metric path rounds to one decimal with the same steps: 12.34 → 123.4 → 123 →
	        	// 12.3.
	        	float distance = (float)Math.round((float)mDistanceArrayList.get(pos)*10f)/10f;
	        	float avgspeed = (float)Math.round((float)mAvgSpeedArrayList.get(pos)*10f)/10f;
				SpannableString mSpannableStringSpeed2 = new SpannableString(String.valueOf(distance));
				mSpannableStringSpeed2.setSpan(new StyleSpan(Typeface.BOLD), 0, mSpannableStringSpeed2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				viewHolder.mDistanceTextView.setText(mSpannableStringSpeed2);

				SpannableString mSpannableStringSpeed4 = new SpannableString(String.valueOf(avgspeed));
				mSpannableStringSpeed4.setSpan(new StyleSpan(Typeface.BOLD), 0, mSpannableStringSpeed4.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				viewHolder.mAvgSpeedTextView.setText(mSpannableStringSpeed4);
	        }

            // The listener is detached before setChecked so that restoring a recycled row's state
            // does not call toggleButtonChangeListener, which would flip that row's selection.
            if(mIsDeleteMode) {
            	viewHolder.mToggleButtonSelect.setOnCheckedChangeListener(null);
                // The key is built from the reversed index, so it names the workout actually shown
                // in this row.
                String fullString = mDateArrayList.get(pos) + " " + mStartTimeArrayList.get(pos).trim() + ":00";
                fullString = fullString.replace("/", "-");
                if (contains(fullString)) {
                	viewHolder.mToggleButtonSelect.setChecked(true);
                } else {
                	viewHolder.mToggleButtonSelect.setChecked(false);
                }

            	viewHolder.mToggleButtonSelect.setOnCheckedChangeListener(toggleButtonChangeListener);
            	// The tag tells the listener which workout this toggle belongs to. It is rewritten
            	// on each bind, so a recycled toggle never carries another row's key.
            	viewHolder.mToggleButtonSelect.setTag(fullString);
            	viewHolder.mToggleButtonSelect.setVisibility(Button.VISIBLE);
			}
			else {
				// INVISIBLE keeps the toggle's space in the layout, so rows do not shift when
				// delete mode ends.
				viewHolder.mToggleButtonSelect.setVisibility(Button.INVISIBLE);
		    }

	        // Climb and pace are never loaded from the database, so these two fields always show
	        // fixed text.
	        viewHolder.mClimbTextView.setText("N/A");
	        viewHolder.mAvgPaceTextView.setText("N/A");
	        
			return convertView;
		}

	    /**
	     * Holds one inflated row's view lookups and is stored as the row view's tag, so recycled
	     * rows skip findViewById.
	     */
	    class ViewHolder 
	    {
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
    
    // This is the interaction of toggle button/checkboxes
    final OnCheckedChangeListener toggleButtonChangeListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
           // Flips the key's membership instead of reading isChecked. This matches the toggle only
           // because getView detaches the listener while it sets the checked state, so each user
           // click flips the selection exactly once.
           String itemKey = (String) buttonView.getTag();
           if (contains(itemKey)) {
        	   remove(itemKey);
           }
           else {
        	   mSelectedItems.add(itemKey);
           }
          
        }
     };
    
    
     /**
      * A new instance is made for every load, since an AsyncTask can execute only once. Its nine
      * lists are filled on the background thread and handed over on the UI thread.
      */
     class RunningAsyncTask extends AsyncTask<Void, String, Void>
    {   	
		ArrayList<String> mMachineTypes = new ArrayList<String>();
		ArrayList<String> mDates = new ArrayList<String>();
		ArrayList<String> mStartTimes = new ArrayList<String>();
		ArrayList<String> mEndTimes = new ArrayList<String>();
		ArrayList<String> mTimeMinutes = new ArrayList<String>();
		ArrayList<String> mTimeSeconds = new ArrayList<String>();
		ArrayList<Float> mDistances = new ArrayList<Float>();
		ArrayList<Integer> mCalories = new ArrayList<Integer>();
		ArrayList<Float> mAvgSpeeds = new ArrayList<Float>();

		@Override
		protected void onPostExecute(Void result)
		{
	        // The activity's lists are replaced, not copied. The old lists were already emptied in
	        // onPreExecute.
	        mMachineTypeArrayList = mMachineTypes;
	        mDateArrayList = mDates;
	        mStartTimeArrayList = mStartTimes;
	        mEndTimeArrayList = mEndTimes;
	        mTimeMinuteArrayList = mTimeMinutes;
	        mTimeSecondArrayList = mTimeSeconds;
	        mDistanceArrayList = mDistances;
	        mCaloriesArrayList = mCalories;
	        mAvgSpeedArrayList = mAvgSpeeds;
	        mMyAdapter.notifyDataSetChanged();
	        // Dismisses the dialog that onPreExecute showed.
	        mProgressDialog.dismiss();

	        synchronized (getClass()) {
	        	if (mLoadingDataTask != null) {
	        		// Clearing the field allows the next resume or broadcast to schedule another
	        		// load.
	        		mLoadingDataTask = null;
	        	}
	        }
		}

		@Override
		protected void onPreExecute()
		{              	
            // Runs on the UI thread before the background work, so the list appears empty behind
            // the dialog until onPostExecute fills it.
            mProgressDialog.show();

            mMachineTypeArrayList.clear();
        	mDateArrayList.clear();
        	mStartTimeArrayList.clear();
        	mEndTimeArrayList.clear();
        	mTimeMinuteArrayList.clear();
        	mTimeSecondArrayList.clear();
        	mDistanceArrayList.clear();
        	mCaloriesArrayList.clear();
        	mAvgSpeedArrayList.clear();
        	mMyAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onProgressUpdate(String... values)
		{    
	    	runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mMyAdapter.notifyDataSetChanged();				
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params) 
		{	    	
	    	{
	    		// The adapter is attached through the UI thread because views may only be touched
	    		// there, while the task's own lists below are filled on the background thread and
	    		// handed to the adapter in onPostExecute.
	    		runOnUiThread(new Runnable() 
	    		{
					@Override
					public void run() {
						mListView.setAdapter(mMyAdapter);
					}
				});

	        	// These lists start empty on a new instance; clearing them keeps the loop's output
	        	// limited to this query's rows.
	        	mMachineTypes.clear();
	        	mDates.clear();
	        	mStartTimes.clear();
	        	mEndTimes.clear();
	        	mTimeMinutes.clear();
	        	mTimeSeconds.clear();
	        	mDistances.clear();
	        	mCalories.clear();
	        	mAvgSpeeds.clear();
	        	
				// The database adapter is opened before the query and closed in finally, even if
				// reading a row throws.
				mADDatabaseAdapter = new ADDatabaseAdapter(ADInformationCenterActivities.this);
				mADDatabaseAdapter.open();
				mListCursor = null;
				try {
					mListCursor = mADDatabaseAdapter.getAllSportData();
		    		
					// On an empty cursor, moveToFirst returns false and isAfterLast is true, so
					// the loop is skipped and empty lists are published.
					mListCursor.moveToFirst();
					while(!mListCursor.isAfterLast())
					{
						// getColumnIndexOrThrow throws IllegalArgumentException when a column is
						// missing. The exception leaves through finally, which closes the cursor
						// and the adapter first.
						mMachineTypes.add(mListCursor.getString(mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_MACHINE_TYPE)));
						mDates.add(mListCursor.getString(mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_DATE)));
						mStartTimes.add(mListCursor.getString(mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_START_TIME)));
						mEndTimes.add(mListCursor.getString(mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_END_TIME)));
		    			mTimeMinutes.add(mListCursor.getString(mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_TIME_MINUTE)));
		    			mTimeSeconds.add(mListCursor.getString(mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_TIME_SECOND)));
		    			mDistances.add(mListCursor.getFloat(mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_DISTANCE)));
		    			mCalories.add(mListCursor.getInt(mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_CALORIES)));
		    			mAvgSpeeds.add(mListCursor.getFloat(mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_AVG_SPEED)));
						mListCursor.moveToNext();
					}
				} finally {
					// The cursor stays null if getAllSportData throws before assigning it.
					if (mListCursor != null) {
						mListCursor.close();
					}
			    	mADDatabaseAdapter.close();
				}
	    	}
			return null;
		}
    }
   
    
    @Override
	public void onBackPressed() 
	{
    	// Starts ADInformationCenter and finishes this activity instead of returning through the
    	// back stack.
    	Intent mIntent = new Intent(ADInformationCenterActivities.this, ADInformationCenter.class);
        startActivity(mIntent);
        ADInformationCenterActivities.this.finish(); 
		// System.gc is only a hint to the runtime; collection is not guaranteed.
		System.gc();
	}

    /**
     * A pull completion, including the one that follows a successful delete, starts a reload. The
     * reload is skipped if one is already pending.
     */
    final private BroadcastReceiver mReceiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            
            if(action.equals("__Pull_Workout_Completed_Notification__"))
            {
            	startLoadingWorkouts();
            }
        }
    };
}
