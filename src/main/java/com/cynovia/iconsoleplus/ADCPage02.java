package com.cynovia.iconsoleplus;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cynovia.iconsoleplusforphone.ADSettings;
import com.cynovia.iconsoleplusforphone.ADWorkoutHistoryActivity;
import com.cynovia.iconsoleplusforphone.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Workout statistics by month, week or day. The line chart shows the distance of the chosen period
 * and the six before it; the histogram shows distance, calories and minutes of the chosen period,
 * each against the best of those seven periods. "Workouts" lists the period's workouts in
 * ADPageInfo02. Opened from the workout list (phone ADWorkoutHistoryActivity, tablet
 * ADInformationCenterActivities), which finishes itself, so Back opens that list again.
 */
public class ADCPage02 extends Activity {

	// the same numbers ADPageInfo02 reads from "dateSi"
	static final int MODE_MONTH = 0;
	static final int MODE_DAY = 1;
	static final int MODE_WEEK = 2;

	// periods in the line chart; the chosen one is the last
	static final int PERIOD_COUNT = 7;

	private int mMode = MODE_MONTH;
	// first day of the chosen period
	private Calendar mPeriodStart = null;
	private boolean mIsTablet = false;
	private boolean mImperial = false;

	private SimpleDateFormat mYearFormat = new SimpleDateFormat("yyyy");
	private SimpleDateFormat mMonthFormat = new SimpleDateFormat("MM");
	private SimpleDateFormat mDayFormat = new SimpleDateFormat("yyyy/MM/dd");

	private Button mMonthButton;
	private Button mWeekButton;
	private Button mDayButton;
	private TextView mPeriodTextView;
	private LineChartView mLineChartView;
	private HistogramView mHistogramView;
	private TextView mDistanceTextView;
	private TextView mCaloriesTextView;
	private TextView mTimeTextView;
	private TextView mAvgSpeedTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adcpage02);

		mIsTablet = getResources().getBoolean(R.bool.isTablet);
		// the tablet keeps the unit in ProfileData, the phone in ADSettings
		if (mIsTablet) {
			SharedPreferences settings = getSharedPreferences("ProfileData", 0);
			mImperial = settings.getString("Unit", "").equals("Imperial");
		} else {
			mImperial = ADSettings.getInstance().getDistanceUnit() != ADSettings.DistanceUnitKM;
		}

		mMonthButton = (Button) findViewById(R.id.cpage02_month);
		mWeekButton = (Button) findViewById(R.id.cpage02_week);
		mDayButton = (Button) findViewById(R.id.cpage02_day);
		mPeriodTextView = (TextView) findViewById(R.id.cpage02_period);
		mLineChartView = (LineChartView) findViewById(R.id.cpage02_linechart);
		mHistogramView = (HistogramView) findViewById(R.id.cpage02_histogram);
		mDistanceTextView = (TextView) findViewById(R.id.cpage02_distance);
		mCaloriesTextView = (TextView) findViewById(R.id.cpage02_calories);
		mTimeTextView = (TextView) findViewById(R.id.cpage02_time);
		mAvgSpeedTextView = (TextView) findViewById(R.id.cpage02_avgspeed);

		mMonthButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setMode(MODE_MONTH);
			}
		});
		mWeekButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setMode(MODE_WEEK);
			}
		});
		mDayButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setMode(MODE_DAY);
			}
		});
		findViewById(R.id.cpage02_previous).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				movePeriod(mPeriodStart, -1);
				showStatistics();
			}
		});
		findViewById(R.id.cpage02_next).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				movePeriod(mPeriodStart, 1);
				showStatistics();
			}
		});
		findViewById(R.id.cpage02_workouts).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openWorkoutList();
			}
		});
		findViewById(R.id.cpage02_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		setMode(MODE_MONTH);
	}

	// switches between month, week and day, keeping the period that holds today
	private void setMode(int mode) {
		mMode = mode;
		mMonthButton.setEnabled(mode != MODE_MONTH);
		mWeekButton.setEnabled(mode != MODE_WEEK);
		mDayButton.setEnabled(mode != MODE_DAY);

		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (mode == MODE_MONTH) {
			c.set(Calendar.DAY_OF_MONTH, 1);
		} else if (mode == MODE_WEEK) {
			c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
		}
		mPeriodStart = c;
		showStatistics();
	}

	// moves a period start by count periods of the current mode
	private void movePeriod(Calendar c, int count) {
		if (mMode == MODE_MONTH) {
			c.add(Calendar.MONTH, count);
		} else if (mMode == MODE_WEEK) {
			c.add(Calendar.DAY_OF_MONTH, 7 * count);
		} else {
			c.add(Calendar.DAY_OF_MONTH, count);
		}
	}

	// last day of the week that starts on start, with the time that ends the day
	private String weekEnd(Calendar start) {
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.DAY_OF_MONTH, 6);
		return mDayFormat.format(end.getTime()) + " 23:59:59";
	}

	/**
	 * Totals of the period starting at start: average speed, distance, calories and minutes.
	 * Periods without workouts give zeros.
	 */
	private double[] queryTotals(ADDatabaseAdapter database, Calendar start) {
		Date date = start.getTime();
		Cursor cursor;
		if (mMode == MODE_MONTH) {
			cursor = database.getMonthData(mYearFormat.format(date), mMonthFormat.format(date));
		} else if (mMode == MODE_WEEK) {
			cursor = database.getWeekData(mDayFormat.format(date), weekEnd(start));
		} else {
			cursor = database.getDayData(mDayFormat.format(date), mDayFormat.format(date));
		}

		double[] totals = new double[4];
		if (cursor.moveToFirst()) {
			for (int i = 0; i < 4; i++) {
				totals[i] = cursor.getDouble(i);
			}
		}
		cursor.close();

		// the phone's History keeps the duration in seconds, the tablet's sportdata in minutes
		if (!mIsTablet) {
			totals[3] = totals[3] / 60;
		}
		if (mImperial) {
			totals[0] = totals[0] * 0.62137119;
			totals[1] = totals[1] * 0.62137119;
		}
		return totals;
	}

	private void showStatistics() {
		double[] speeds = new double[PERIOD_COUNT];
		double[] distances = new double[PERIOD_COUNT];
		double[] calories = new double[PERIOD_COUNT];
		double[] minutes = new double[PERIOD_COUNT];

		ADDatabaseAdapter database = new ADDatabaseAdapter(this);
		database.open();
		Calendar c = (Calendar) mPeriodStart.clone();
		movePeriod(c, -(PERIOD_COUNT - 1));
		for (int i = 0; i < PERIOD_COUNT; i++) {
			double[] totals = queryTotals(database, c);
			speeds[i] = totals[0];
			distances[i] = totals[1];
			calories[i] = totals[2];
			minutes[i] = totals[3];
			movePeriod(c, 1);
		}
		database.close();

		double maxDistance = 0;
		double maxCalories = 0;
		double maxMinutes = 0;
		for (int i = 0; i < PERIOD_COUNT; i++) {
			maxDistance = Math.max(maxDistance, distances[i]);
			maxCalories = Math.max(maxCalories, calories[i]);
			maxMinutes = Math.max(maxMinutes, minutes[i]);
		}

		// Line chart of the distances: text holds each point's height in tenths of the chart,
		// counted from the top, so the longest distance is at the top.
		int[] heights = new int[PERIOD_COUNT];
		for (int i = 0; i < PERIOD_COUNT; i++) {
			if (maxDistance > 0) {
				heights[i] = 10 - (int) Math.round(10 * distances[i] / maxDistance);
			}
		}
		LineChartView.values = distances;
		LineChartView.text = heights;
		mLineChartView.maxvalues = (maxDistance > 0) ? 10 : 0;
		mLineChartView.start(2);

		// Histogram: the chosen period's distance, calories and minutes
		int last = PERIOD_COUNT - 1;
		HistogramView.maxvalues = new double[] { maxDistance, maxCalories, maxMinutes };
		mHistogramView.start(2, 3, distances[last], calories[last], minutes[last], 0, 0, 0,
				R.drawable.nsdk_drawable_common_line_horizontal_night);

		String distanceUnit = getString(mImperial ? R.string.distance_imperial_unit : R.string.distance_metric_unit);
		String speedUnit = getString(mImperial ? R.string.speed_imperial_unit : R.string.speed_metric_unit);
		mDistanceTextView.setText(getString(R.string.shell_cpage02_distance, distances[last], distanceUnit));
		mCaloriesTextView.setText(getString(R.string.shell_cpage02_calories, Math.round(calories[last])));
		mTimeTextView.setText(getString(R.string.shell_cpage02_time, Math.round(minutes[last])));
		mAvgSpeedTextView.setText(getString(R.string.shell_cpage02_avgspeed, speeds[last], speedUnit));

		Date date = mPeriodStart.getTime();
		if (mMode == MODE_MONTH) {
			mPeriodTextView.setText(mYearFormat.format(date) + "/" + mMonthFormat.format(date));
		} else if (mMode == MODE_WEEK) {
			Calendar end = (Calendar) mPeriodStart.clone();
			end.add(Calendar.DAY_OF_MONTH, 6);
			mPeriodTextView.setText(mDayFormat.format(date) + " - " + mDayFormat.format(end.getTime()));
		} else {
			mPeriodTextView.setText(mDayFormat.format(date));
		}
	}

	// lists the workouts of the chosen period
	private void openWorkoutList() {
		Date date = mPeriodStart.getTime();
		Intent intent = new Intent(ADCPage02.this, ADPageInfo02.class);
		if (mMode == MODE_MONTH) {
			intent.putExtra("datearraystatr", mYearFormat.format(date));
			intent.putExtra("datearrayend", mMonthFormat.format(date));
		} else if (mMode == MODE_WEEK) {
			intent.putExtra("datearraystatr", mDayFormat.format(date));
			intent.putExtra("datearrayend", weekEnd(mPeriodStart));
		} else {
			intent.putExtra("datearraystatr", mDayFormat.format(date));
			intent.putExtra("datearrayend", mDayFormat.format(date));
		}
		intent.putExtra("dateSi", mMode);
		intent.putExtra("Unit", mImperial ? "Imperial" : "Metric");
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		Intent intent;
		if (mIsTablet) {
			intent = new Intent(ADCPage02.this, ADInformationCenterActivities.class);
		} else {
			intent = new Intent(ADCPage02.this, ADWorkoutHistoryActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
