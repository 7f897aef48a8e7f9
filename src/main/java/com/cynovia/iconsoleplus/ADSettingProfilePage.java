/*
 * Shows and edits a locally stored user profile: name, birthday, age, gender, height, weight and a
 * photo. It also drives login and logout for the account session and for the Mmdk service, and
 * links out to two external apps. onCreate loads the ProfileData preferences into the m* strings,
 * parses them into the mTarget* working values and opens the page in view-only mode. The wheel
 * dialogs change only the mTarget* fields, apart from the height dialogs, which also write Height
 * at once. Done then writes everything back and pushes a JSON profile through Session. Broadcasts
 * and onResume refresh the photo, the account text and the page after background login or sync.
 */
package com.cynovia.iconsoleplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynovia.cyapi.ADFunction;
import com.cynovia.iconsoleplus.adapi.Preference;
import com.cynovia.iconsoleplus.adapi.Session;
import com.cynovia.iconsoleplus.adapi.Session.ResponseCallback;
import com.cynovia.iconsoleplus.adapi.SessionState;
import com.cynovia.iconsoleplusforphone.PreferenceHelper;
import com.cynovia.iconsoleplusforphone.ADProfileLoginActivity;
import com.cynovia.iconsoleplusforphone.ADSettings;
import com.cynovia.iconsoleplusforphone.R;
import com.mapmyfitness.mmdk.Mmdk;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class ADSettingProfilePage extends Activity {
	/**
	 * Raw strings read from the ProfileData preferences in onCreate. Each is empty when its key
	 * has never been written, and the birthday year being empty is the test for a first run.
	 */
	String mPhotoPath;
	String mUnit;
	String mBirthdayYear;
	String mBirthdayMonth;
	String mBirthdayDay;
	String mAge;
	String mName;
	String mHeight;
	String mWeight;
	String mGender;
	
	View mCamera;
	ImageView mMaleImageView;
	ImageView mFemaleImageView;
	TextView mNameTextView;
	TextView mBirthdayTextView;
	TextView mWeightTextView;
	TextView mHeightTextView;
	TextView mAgeTextView;
	TextView mNameTextView1;
	TextView mBirthdayTextView1;
	TextView mWeightTextView1;
	TextView mGenderTextView1;
	TextView mHeightTextView1;
	EditText mNameEditText;
	Button mEditButton;
	Button mDoneButton;
	Dialog mBirthdayDialog;
	Dialog mWeightKGSDialog;
	Dialog mWeightLBSDialog;
	Dialog mHeightDialog;
	/**
	 * Working values that the wheel dialogs change and the Done button saves. The month is 1 to 12
	 * here, while the month wheel uses items 0 to 11, so every hand-off adds or subtracts one.
	 */
	int mTargetYear;
	int mTargetMonth;
	int mTargetDay;
	float mTargetWeight;
	float mTargetHeight;
	int mTargetAge ;
	private WheelView year;
	private WheelView month;
	private WheelView day;
	/**
	 * Leap-year flag set by the year wheel listener and read by the month wheel listener to choose
	 * 29 or 28 days for February. It is a field, so it keeps its last value between openings of
	 * the birthday dialog.
	 */
	boolean fouryearonetime = false;
	/**
	 * Preference file that holds every profile key on this page: PhotoPath, Unit,
	 * BirthdayYear/Month/Day, Age, Name, Height, Weight and Gender.
	 */
	String PREFS_NAME = "ProfileData";
	
	/**
	 * 41 labels, one inch apart, from 3 ft 3 in (39 inches) up to 6 ft 7 in (79 inches). Index i
	 * therefore stands for 39 + i inches, which HeightFTDialog turns into i * 2.54 + 99.06 cm.
	 */
	String[] mImperialHeight = new String[] { "3 Feet 3 Inch", "3 Feet 4 Inch",
			"3 Feet 5 Inch", "3 Feet 6 Inch", "3 Feet 7 Inch", "3 Feet 8 Inch",
			"3 Feet 9 Inch", "3 Feet 10 Inch", "3 Feet 11 Inch",
			"4 Feet 0 Inch", "4 Feet 1 Inch", "4 Feet 2 Inch", "4 Feet 3 Inch",
			"4 Feet 4 Inch", "4 Feet 5 Inch", "4 Feet 6 Inch", "4 Feet 7 Inch",
			"4 Feet 8 Inch", "4 Feet 9 Inch", "4 Feet 10 Inch",
			"4 Feet 11 Inch", "5 Feet 0 Inch", "5 Feet 1 Inch",
			"5 Feet 2 Inch", "5 Feet 3 Inch", "5 Feet 4 Inch",
			"5 Feet 5 Inch", "5 Feet 6 Inch", "5 Feet 7 Inch",
			"5 Feet 8 Inch", "5 Feet 9 Inch", "5 Feet 10 Inch",
			"5 Feet 11 Inch", "6 Feet 0 Inch", "6 Feet 1 Inch",
			"6 Feet 2 Inch", "6 Feet 3 Inch", "6 Feet 4 Inch",
			"6 Feet 5 Inch", "6 Feet 6 Inch", "6 Feet 7 Inch" };
	
	/**
	 * Request codes for the camera capture and gallery pick intents, told apart in
	 * onActivityResult.
	 */
	private static final int CAMERA = 66;
	private static final int PHOTO = 99;
	
	/**
	 * Request code handed to Mmdk.loginUser. The result comes back through onActivityResult's
	 * switch, and this value differs from CAMERA and PHOTO, so the branches cannot overlap.
	 */
	private static final int REQUEST_OAUTH = 1;
	Activity mContext = null;
	/**
	 * Package names of the two external apps behind the two link tiles. They are used to launch
	 * each app, to open its store page and to test whether it is installed.
	 */
	String packegname01 = "changyow.giant.com.fit_hi_way";
	String packegname = "com.kinomap.fitness";
	/**
	 * Builds the page and wires every listener. Views must be looked up before the typeface and
	 * visibility calls, and the receiver registered here is removed in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adsetting_profile_page);
		mContext = this;
		
		mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		System.out.println("PREFS_NAME" + PREFS_NAME);
		// Mode 0 is MODE_PRIVATE. A missing key yields an empty string, never null, so the
		// equals("") checks below are reliable.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		mPhotoPath = settings.getString("PhotoPath", "");
		mUnit = settings.getString("Unit", "");
		mBirthdayYear = settings.getString("BirthdayYear", "");
		mBirthdayMonth = settings.getString("BirthdayMonth", "");
		mBirthdayDay = settings.getString("BirthdayDay", "");
		mAge = settings.getString("Age", "");
		mName = settings.getString("Name", "");
		mHeight = settings.getString("Height", "");
		mWeight = settings.getString("Weight", "");
		mGender = settings.getString("Gender", "");
		
		ImageView mImageView = (ImageView)findViewById(R.id.profile_photo_imageView);
		// A new File of an empty path does not exist, so a first run falls through to the else
		// branch without trying to decode.
		File file = new File(mPhotoPath);
		
		if(file.exists())
		{
					ContentResolver cr = this.getContentResolver();
					Bitmap bitmap;
					try 
					{
						bitmap = BitmapFactory.decodeStream(cr.openInputStream(Uri.parse(mPhotoPath)));
						mImageView.setImageBitmap(bitmap);
					} 
					catch (FileNotFoundException e) 
					{
						Toast.makeText(this,e.toString(), Toast.LENGTH_LONG);
						e.printStackTrace();
					}
		}
		else
		{
			Toast.makeText(this,"file doesnot exits", Toast.LENGTH_LONG);
		}
		
		
		mCamera = findViewById(R.id.camera_textView);
		mNameTextView = (TextView)findViewById(R.id.name_textView);
		mBirthdayTextView = (TextView)findViewById(R.id.birthday_textView);
		mWeightTextView = (TextView)findViewById(R.id.weight_textView);
		mHeightTextView = (TextView)findViewById(R.id.height_textView);
		mNameTextView1 = (TextView)findViewById(R.id.name_textView1);
		mBirthdayTextView1 = (TextView)findViewById(R.id.birthday_textView1);
		mWeightTextView1 = (TextView)findViewById(R.id.weight_textView1);
		mGenderTextView1 = (TextView)findViewById(R.id.gender_textView1);
		mHeightTextView1 = (TextView)findViewById(R.id.height_textView1);
		mAgeTextView = (TextView)findViewById(R.id.age_textView);
		mMaleImageView = (ImageView)findViewById(R.id.ImageView02);
		mFemaleImageView = (ImageView)findViewById(R.id.imageView9);
		mNameEditText = (EditText)findViewById(R.id.name_editText);
		mEditButton = (Button)findViewById(R.id.profile_edit_button);
		mDoneButton = (Button)findViewById(R.id.profile_done_button);
		mMMFIcon = (ImageView)findViewById(R.id.profile_mmf_btn);
		
		mAgeTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
		mNameTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
		mBirthdayTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
		mWeightTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
		mHeightTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
		mNameTextView1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
		mBirthdayTextView1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
		mWeightTextView1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
		mGenderTextView1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
		mHeightTextView1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
		mNameTextView1.setTypeface(Typeface.DEFAULT_BOLD);
		mBirthdayTextView1.setTypeface(Typeface.DEFAULT_BOLD);
		mWeightTextView1.setTypeface(Typeface.DEFAULT_BOLD);
		mGenderTextView1.setTypeface(Typeface.DEFAULT_BOLD);
		mHeightTextView1.setTypeface(Typeface.DEFAULT_BOLD);
		
		// First run: the birthday defaults to today with age 1, and demo values are written at
		// once. After this the else branch always finds parseable numbers on later launches.
		if(mBirthdayYear.equals("")) {
			Calendar mCalendar = Calendar.getInstance();
			mTargetYear = mCalendar.get(Calendar.YEAR);
			mTargetMonth = mCalendar.get(Calendar.MONTH) + 1;
			mTargetDay = mCalendar.get(Calendar.DATE);
			mTargetAge = 1;
			
			SharedPreferences settings2 = getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings2.edit();
			editor.putString("BirthdayYear", String.valueOf(mTargetYear));
			editor.putString("BirthdayMonth", String.valueOf(mTargetMonth));
			editor.putString("BirthdayDay", String.valueOf(mTargetDay));
			editor.putString("Age", String.valueOf(mTargetAge));
			editor.putString("Name", "Demo-User");
			editor.putString("Height", "170.0");
			editor.putString("Weight", "60.0");
			editor.putString("Gender", "Male");
			editor.commit();
			
			mName = "Demo-User";
			mHeight = "170.0";
			mWeight = "60.0";
			mGender = "Male";
			// shown and saved by Done: the demo values just written
			mTargetHeight = Float.parseFloat(mHeight);
			mTargetWeight = Float.parseFloat(mWeight);
			
			mFemaleImageView.setVisibility(View.INVISIBLE);	
			mMaleImageView.setVisibility(View.VISIBLE);
		} else {
			// Parses the stored strings. Height and Weight are always kilograms and centimetres as
			// float text such as "170.0", whatever unit is shown.
			mTargetYear = Integer.parseInt(mBirthdayYear);
			mTargetMonth = Integer.parseInt(mBirthdayMonth);
			mTargetDay = Integer.parseInt(mBirthdayDay);
			mTargetAge = Integer.parseInt(mAge);
			mTargetHeight = Float.parseFloat(mHeight);
			mTargetWeight = Float.parseFloat(mWeight);
			System.out.println("mTargetYear" + mTargetYear);
			System.out.println("mTargetMonth" + mTargetMonth);
			System.out.println("mTargetAge" + mTargetAge);
			System.out.println("mTargetHeight" + mTargetHeight);
			System.out.println("mTargetWeight" + mTargetWeight);
			if(mGender.equals("Male")) {
				mFemaleImageView.setVisibility(View.INVISIBLE);	
				mMaleImageView.setVisibility(View.VISIBLE);
			} else {
				mFemaleImageView.setVisibility(View.VISIBLE);
				mMaleImageView.setVisibility(View.INVISIBLE);
				
			}
				
		}
		// View-only mode: the value views and the camera ignore taps until Edit enables them
		// again. The Done button and the name editor stay hidden.
		mDoneButton.setVisibility(View.INVISIBLE);
		mNameEditText.setVisibility(View.INVISIBLE);
		mMaleImageView.setEnabled(false);
		mFemaleImageView.setEnabled(false);
		mNameTextView.setEnabled(false);
		mBirthdayTextView.setEnabled(false);
		mWeightTextView.setEnabled(false);
		mHeightTextView.setEnabled(false);
		mCamera.setEnabled(false);
		
		mNameTextView.setText(mName);
		
		// Shown as year/month/day without zero padding, so month 5, day 3 reads as .../5/3.
		mBirthdayTextView.setText(String.valueOf(mTargetYear) + "/" + String.valueOf(mTargetMonth) + "/" + String.valueOf(mTargetDay));
		
		
		// Values are stored in metric and converted only for display. For example, 60 kg shows as
		// (int)(60 * 2.2046225) = 132 LBS, and 170 cm goes through GetHeight to "5 Feet 6 Inch".
		if(new PreferenceHelper(this).isMetric()) {
			mWeightTextView.setText(String.valueOf((int)mTargetWeight) + "KGS");
			mHeightTextView.setText(String.valueOf((int)mTargetHeight) + "CM");
		} else {
			mWeightTextView.setText(String.valueOf((int)(mTargetWeight * 2.2046225f)) + "LBS");
			mHeightTextView.setText(GetHeight(mTargetHeight));
		}
		
		mAgeTextView.setText(String.valueOf(mTargetAge));
        
		mEditButton.setVisibility(View.VISIBLE);
		// Switches to edit mode by enabling the same views that view-only mode disabled, and swaps
		// the Edit button for Done.
		mEditButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				mDoneButton.setVisibility(View.VISIBLE);
				mEditButton.setVisibility(View.INVISIBLE);
				mMaleImageView.setEnabled(true);
				mFemaleImageView.setEnabled(true);
				mNameTextView.setEnabled(true);
				mBirthdayTextView.setEnabled(true);
				mWeightTextView.setEnabled(true);
				mHeightTextView.setEnabled(true);
				mCamera.setEnabled(true);
			}
		});
		
		// Saves the working values to ProfileData and to PreferenceHelper, returns to view-only
		// mode and sends the profile to the server. The birthday and weight reach storage only
		// here, while the height dialogs have already written Height.
		mDoneButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				System.out.println("PREFS_NAME" + PREFS_NAME);
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("BirthdayYear", String.valueOf(mTargetYear));
				editor.putString("BirthdayMonth", String.valueOf(mTargetMonth));
				editor.putString("BirthdayDay", String.valueOf(mTargetDay));
				editor.putString("Age",String.valueOf(mTargetAge));
				// An empty editor keeps the previous name. This covers the case where the name
				// view was never tapped, because the editor then still holds no text.
				if(!mNameEditText.getText().toString().equals("")) {
					editor.putString("Name", mNameEditText.getText().toString());
					mName = mNameEditText.getText().toString();
					mNameTextView.setText(mName);
				}
				
				// String.valueOf of a float gives text such as "170.0", which Float.parseFloat in
				// onCreate reads back.
				editor.putString("Height", String.valueOf(mTargetHeight));
				editor.putString("Weight", String.valueOf(mTargetWeight));
				editor.putString("Gender", mGender);
				editor.commit();
				
				mNameTextView.setVisibility(View.VISIBLE);
				mDoneButton.setVisibility(View.INVISIBLE);
				mEditButton.setVisibility(View.VISIBLE);
				mNameEditText.setVisibility(View.INVISIBLE);
				mMaleImageView.setEnabled(false);
				mFemaleImageView.setEnabled(false);
				mNameTextView.setEnabled(false);
				mBirthdayTextView.setEnabled(false);
				mWeightTextView.setEnabled(false);
				mHeightTextView.setEnabled(false);
				mCamera.setEnabled(false);
				
				// Age, height and weight are also pushed into PreferenceHelper. Gender is not,
				// because the gender images update it on each tap.
				PreferenceHelper ph = new PreferenceHelper(mContext);
				ph.setAge(mTargetAge);
				ph.setHeight(mTargetHeight);
				ph.setWeight(mTargetWeight);
				
				// Name is read back from the just-committed preferences, so it is the edited name
				// or the earlier one. The birth field has no zero padding, and a JSONException
				// leaves the object with whatever fields were already put.
				JSONObject profile = new JSONObject();
				try {
					
					profile.put("name", settings.getString("Name", "DemoUser"));
					profile.put("birth", String.valueOf(mTargetYear)+"-"+String.valueOf(mTargetMonth)+"-"+String.valueOf(mTargetDay));
					// Gender is sent as "1" for any case of "male" and "0" for everything else.
					profile.put("gender",(mGender.equalsIgnoreCase("male")?"1":"0"));
					profile.put("weight", mTargetWeight);
					profile.put("height", mTargetHeight);
				} catch (JSONException e) {
				}
				
				Session session = Session.sharedSession(getApplicationContext());
				// No photo file is passed, only profile fields, and the callback ignores the
				// server's response.
				session.updateUserData(profile, null, new ResponseCallback() {
					
					@Override
					public void call(Session session, JSONObject response) {
						
					}
				});
			}
		});
		
		// The two gender images act as one toggle: tapping the visible male image shows the female
		// one and records Female, and the next handler does the reverse. PreferenceHelper changes
		// immediately, but the Gender preference waits for Done.
		mMaleImageView.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				mMaleImageView.setVisibility(View.INVISIBLE);	
				mFemaleImageView.setVisibility(View.VISIBLE);
				mGender = "Female";
				
				PreferenceHelper ph = new PreferenceHelper(mContext);
				ph.setIsMale(false);
			}
		});
		
		mFemaleImageView.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				mMaleImageView.setVisibility(View.VISIBLE);	
				mFemaleImageView.setVisibility(View.INVISIBLE);
				mGender = "Male";
				
				PreferenceHelper ph = new PreferenceHelper(mContext);
				ph.setIsMale(true);
			}
		});
		
		// Decodes the stored path directly as a file and sets it on the same photo view, replacing
		// any image set earlier in onCreate.
		if(!mPhotoPath.equals("")) {
			File mFile = new File(mPhotoPath);
			if(mFile.exists()) {
				Bitmap mBitmap = BitmapFactory.decodeFile(mPhotoPath);
				mImageView.setImageBitmap(mBitmap);
			} else {
				Toast.makeText(this,"file doesnot exits", Toast.LENGTH_LONG);
			}
		}
		// Offers a choice between a camera capture (positive button, CAMERA) and a gallery pick
		// (negative button, PHOTO). Both results are handled in onActivityResult.
		mCamera.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ADSettingProfilePage.this);
		        builder.setMessage("照片選取方式").setPositiveButton("相機拍照",new DialogInterface.OnClickListener()
		        {
		          public void onClick(DialogInterface dialog, int which)
		          {	
		        	  
		        	  ContentValues values = new ContentValues();
		        	  values.put( MediaStore.Images.Media.MIME_TYPE, "image/jpeg" );
		        	  Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					  intent.putExtra(MediaStore.EXTRA_OUTPUT, Environment.getDataDirectory().getAbsolutePath());
					  
					  ADSettingProfilePage.this.startActivityForResult(intent, CAMERA);
		          }
		        }).setNegativeButton("相簿選取",new DialogInterface.OnClickListener()
		        {
		          public void onClick(DialogInterface dialog, int which)
		          {
		        	  Intent intent = new Intent();
		        	  intent.setType("image/*");
		        	  intent.setAction(Intent.ACTION_GET_CONTENT);
		        	  ADSettingProfilePage.this.startActivityForResult(intent, PHOTO);
		          }
		        });
		        AlertDialog logout_dialog = builder.create();
		        logout_dialog.show();
			}
		});
		
		// Swaps the read-only name for the editor, prefilled with the current name. The Done
		// handler swaps them back.
		mNameTextView.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				mNameTextView.setVisibility(View.INVISIBLE);
				mNameEditText.setVisibility(View.VISIBLE);
				mNameEditText.setText(mName);
			}
		});
		
		mBirthdayTextView.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				BirthdayDialog(mTargetYear, mTargetMonth, mTargetDay);
			}
		});
		
		// Picks the wheel by the current unit. Both dialogs store kilograms in mTargetWeight.
		mWeightTextView.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				PreferenceHelper ph = new PreferenceHelper(mContext);
				if(ph.isMetric()) {
					WeightKGSDialog();
				} else {
					WeightLBSDialog();
				}
				
			}
		});
		
		// Picks the wheel by the current unit. Both dialogs store centimetres in mTargetHeight and
		// write Height to preferences on OK.
		mHeightTextView.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				PreferenceHelper ph = new PreferenceHelper(mContext);
				if(ph.isMetric()) {
					HeightCMDialog();
				} else {
					HeightFTDialog();
				}
			}
		});
		Button log_btn = (Button) mContext.findViewById(R.id.profile_log_button);
		
		Preference iconsole_logine_pref =  new Preference(this.getApplicationContext()); 
		new ADFunction();
		
		// The button label depends only on whether a login key is stored. The background set
		// elsewhere follows the session state instead.
		if(iconsole_logine_pref.getLoginKey().length()==0){
			log_btn.setText(this.getString(com.baidu.navisdk.R.string.nsdk_string_od_download_complete_alert));
			
		}else{
			log_btn.setText(this.getString(com.baidu.navisdk.R.string.nsdk_string_od_alert_map_data_iknown));
			
		}
		// Acts as logout when the session is OPENED and as login otherwise. In both cases it first
		// blanks acc_str and psw_str in the GiantIC preferences.
		log_btn.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				String prefs_name = "GiantIC";
				
				String acc_str		= "acc_str";
				String psw_str		= "psw_str";
				
				SharedPreferences settings = getSharedPreferences(prefs_name, 0);
				
				// Each line makes and commits its own editor, so the two keys are written in two
				// separate commits.
				settings.edit().putString(acc_str, "").commit();
				settings.edit().putString(psw_str, "").commit();
				Session session = Session.sharedSession(getApplicationContext());
				// Logout path: resets the profile to demo values and clears the photo path, drops
				// all database rows, resets the pull date and ADSettings, then logs out of Session
				// and Mmdk.
				if (session.getSessionState() == SessionState.OPENED) {
					Button log_btn = (Button) mContext.findViewById(R.id.profile_log_button);
					
					log_btn.setBackgroundResource(R.drawable.setting_profile_login_btn);
					Calendar mCalendar = Calendar.getInstance();
					mTargetYear = mCalendar.get(Calendar.YEAR);
					mTargetMonth = mCalendar.get(Calendar.MONTH) + 1;
					mTargetDay = mCalendar.get(Calendar.DATE);
					mTargetAge = 1;
					
					SharedPreferences settings2 = getSharedPreferences(PREFS_NAME, 0);
					SharedPreferences.Editor editor = settings2.edit();
					editor.putString("BirthdayYear", String.valueOf(mTargetYear));
					editor.putString("BirthdayMonth", String.valueOf(mTargetMonth));
					editor.putString("BirthdayDay", String.valueOf(mTargetDay));
					editor.putString("Age", String.valueOf(mTargetAge));
					editor.putString("Name", "Demo-User");
					editor.putString("Height", "170.0");
					editor.putString("Weight", "60.0");
					editor.putString("Gender", "Male");
					editor.putString("PhotoPath", "");
					editor.commit();
					
					mName = "Demo-User";
					mHeight = "180.0";
					mWeight = "70.0";
					mGender = "Male";
					
					mFemaleImageView.setVisibility(View.INVISIBLE);	
					mMaleImageView.setVisibility(View.VISIBLE);
					TextView accounttext = (TextView)mContext.findViewById(R.id.account_textView1);
					accounttext.setVisibility(View.INVISIBLE);
					TextView accountTextView = (TextView)mContext.findViewById(R.id.account_textView);
					accountTextView.setText("");
					
					// The adapter is opened before dropAllDatas and closed right after, so no
					// other code here holds it open.
					ADDatabaseAdapter db_adapter = new ADDatabaseAdapter(mContext);
					db_adapter.open();
					db_adapter.dropAllDatas();
					db_adapter.close();
					Preference pref = new Preference(mContext);
					pref.setPullDate("2013-01-01 00:00:00");
					// the account's profile goes too, as on the phone's logout
					ADSettings.getInstance().resetData();
        			
					session.logout(null);
					mMMFIcon.setEnabled(false);
        			Mmdk.logoutUser();
					// Restarting this activity makes onCreate reload the demo values just written
					// to ProfileData, replacing the mName, mHeight and mWeight values set above.
					Intent intent = new Intent(mContext, ADSettingProfilePage.class);
					
		 			mContext.startActivity(intent);
		 			mContext.finish();
				} else { //Not login
					 
					// The pull date is reset before login, so the login flow starts its pull from
					// the fixed start value.
					Preference pref = new Preference(mContext);
					pref.setPullDate("2013-01-01 00:00:00");
					if (session.isReadyForlogin(null, null)) {	// 可直接登入時，靜默登入
						session.trySilenceLogin(mLoginResponseCallback);
					} else {	// 否則開啟登入頁面
						showUserLoginView();
					}
					
				}
			}
		});
		
		//Register Broadcast Listener
		final IntentFilter intent = new IntentFilter();
        // These two actions are the only ones mReceiver reacts to.
        intent.addAction("photo_download_completed");
        intent.addAction("profile_update_completed");
        this.registerReceiver(this.mReceiver, intent);
        
        // The icon stays disabled until a Session login succeeds in onResume or in
        // mLoginResponseCallback. mmfUserLogged picks its image from the current Mmdk login state.
        mMMFIcon.setEnabled(false);
        mmfUserLogged();
        
        RelativeLayout RelativeLayoutkmpw10  = (RelativeLayout)findViewById(R.id.RelativeLayoutkmpw10);
        // Tries three steps in turn. getLaunchIntentForPackage returns null when the app is
        // absent, so startActivity throws and the store's market URI is tried. If no app handles
        // that URI, the web store page opens.
        RelativeLayoutkmpw10.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try {
					Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(packegname);
				    startActivity(LaunchIntent);
				} catch (Exception e) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packegname));
						startActivity(intent);
					} catch (Exception e1) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+packegname));
						startActivity(intent);
					}
				}
			}
		});
		// The tile background changes only when the package is installed.
		if(appInstalledOrNot(packegname)){
			RelativeLayoutkmpw10.setBackgroundResource(R.drawable.profile_link_oact);
		}
		
		final RelativeLayout fithiwaybg = (RelativeLayout)findViewById(R.id.fithiwaybg);
		fithiwaybg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try {
					Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(packegname01);
				    startActivity(LaunchIntent);
				} catch (Exception e) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packegname01));
						startActivity(intent);
					} catch (Exception e1) {
						// The final fallback picks the download page by the default locale's
						// country: one page for CN, the web store page for every other country.
						if(Locale.getDefault().getCountry().toUpperCase().equals("CN") || Locale.getDefault().getCountry().equals("zh-CN")){
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://shouji.baidu.com/software/11323339.html"));
							startActivity(intent);
						}else{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+packegname01));
							startActivity(intent);
						}
						
						
					}
				}
				
			}
		});
		
		if(appInstalledOrNot(packegname01)){
			fithiwaybg.setBackgroundResource(R.drawable.profile_link_oact);
		}
	}
	
	
	/**
	 * getPackageInfo throws NameNotFoundException for an unknown package, which is taken as not
	 * installed.
	 */
	private boolean appInstalledOrNot(String uri) {
	    PackageManager pm = getPackageManager();
	    boolean app_installed = false;
	    try {
	        pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
	        app_installed = true;
	    }
	    catch (PackageManager.NameNotFoundException e) {
	        app_installed = false;
	    }
	    return app_installed ;
	}
	
	/**
	 * Back always opens ADSettingPage and finishes this page, instead of returning to whatever
	 * screen came before.
	 */
	@Override
	public void onBackPressed() {	
		Intent mIntentADSettingPage = new Intent(this, ADSettingPage.class);
		startActivity(mIntentADSettingPage);
		
		finish();
	}
	
	/**
	 * Converts centimetres to inches, splits them into whole feet and the remaining inches, and
	 * truncates the inches after rounding to two decimals. For 170 cm: 66.929 in gives 5 ft and a
	 * remainder of 6.929, then round(692.9) = 693, 693 / 100 = 6, so "5 Feet 6 Inch".
	 */
	private String GetHeight(float Height) {
		int foot = (int) (Height * 0.39370078f / 12);
	    // Rounding to hundredths before the integer division absorbs float shortfalls. For 99.06
	    // cm the product comes out slightly under 39, the remainder about 2.99999 becomes 300 /
	    // 100 = 3, and the label is "3 Feet 3 Inch", matching mImperialHeight[0].
	    int inch = Math.round((Height * 0.39370078f % 12) * 100);
	    inch = inch / 100;
	    String mHeightFt = String.valueOf(foot)
	            + " Feet "
	            + String.valueOf(inch)
	            + " Inch";
	    return mHeightFt;
	}
	
	/**
	 * Shows year, month and day wheels positioned on the given date. OK copies the chosen date and
	 * its age into the mTarget* fields and the views, and Cancel leaves them unchanged.
	 */
	private void BirthdayDialog(int Year, int Month, int Day) {
		mBirthdayDialog = new Dialog(this, com.baidu.navisdk.R.color.nsdk_color_download_btn_text_selector);
		mBirthdayDialog.setContentView(R.layout.adprofile_birthday_dialog);
		year = (WheelView) mBirthdayDialog.findViewById(R.id.year);
		month = (WheelView) mBirthdayDialog.findViewById(R.id.month);
        day = (WheelView) mBirthdayDialog.findViewById(R.id.day);
        final View mOKButton = mBirthdayDialog.findViewById(R.id.birthday_ok_button);
        final View mCancelButton = mBirthdayDialog.findViewById(R.id.birthday_cancel_button);
        mBirthdayDialog.show();
        mBirthdayDialog.getWindow().setGravity(Gravity.CENTER);
        
        Calendar mCalendar = Calendar.getInstance();
        int mYEAR = mCalendar.get(Calendar.YEAR);
        
        // Year items run from 1900 to the current year, so item index = year - 1900.
        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(this, 1900, mYEAR, "%d");
        yearAdapter.setItemResource(R.layout.wheel_text_item);
        yearAdapter.setItemTextResource(R.id.text);
        year.setViewAdapter(yearAdapter);
        year.setCyclic(false);
        
        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(this, 1, 12, "%d");
        monthAdapter.setItemResource(R.layout.wheel_text_item);
        monthAdapter.setItemTextResource(R.id.text);
        month.setViewAdapter(monthAdapter);
        // Month and day wheels wrap around, while the year wheel does not.
        month.setCyclic(true);
        
        NumericWheelAdapter dayAdapter = new NumericWheelAdapter(this, 1, 31, "%d");
        dayAdapter.setItemResource(R.layout.wheel_text_item);
        dayAdapter.setItemTextResource(R.id.text);
        day.setViewAdapter(dayAdapter);
        day.setCyclic(true);
        
        // Replaces the day adapter so that the day count fits the month: 31 days for items 0, 2,
        // 4, 6, 7, 9 and 11, 30 days for the other months except item 1 (February). February gets
        // 29 days when the flag is set and 28 otherwise.
        month.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            	if(fouryearonetime) {
            		if(newValue == 0 || newValue == 2  || newValue == 4  || newValue == 6 || newValue == 7 || newValue == 9 || newValue == 11) {
                		NumericWheelAdapter dayAdapter = new NumericWheelAdapter(ADSettingProfilePage.this, 1, 31, "%d");
                        dayAdapter.setItemResource(R.layout.wheel_text_item);
                        dayAdapter.setItemTextResource(R.id.text);
                        day.setViewAdapter(dayAdapter);
                        day.setCyclic(true);
                	} else if(newValue == 1){
	           			 NumericWheelAdapter dayAdapter = new NumericWheelAdapter(ADSettingProfilePage.this, 1, 29, "%d");
	                     dayAdapter.setItemResource(R.layout.wheel_text_item);
	                     dayAdapter.setItemTextResource(R.id.text);
	                     day.setViewAdapter(dayAdapter);
	                     day.setCyclic(true);
           		 	} else  {
           		 		 NumericWheelAdapter dayAdapter = new NumericWheelAdapter(ADSettingProfilePage.this, 1, 30, "%d");
	                     dayAdapter.setItemResource(R.layout.wheel_text_item);
	                     dayAdapter.setItemTextResource(R.id.text);
	                     day.setViewAdapter(dayAdapter);
	                     day.setCyclic(true);
           		 	} 
            	} else {
            		if(newValue == 0 || newValue == 2  || newValue == 4  || newValue == 6 || newValue == 7 || newValue == 9 || newValue == 11) {
                		NumericWheelAdapter dayAdapter = new NumericWheelAdapter(ADSettingProfilePage.this, 1, 31, "%d");
                        dayAdapter.setItemResource(R.layout.wheel_text_item);
                        dayAdapter.setItemTextResource(R.id.text);
                        day.setViewAdapter(dayAdapter);
                        day.setCyclic(true);
                	} else if(newValue == 1){
	           			 NumericWheelAdapter dayAdapter = new NumericWheelAdapter(ADSettingProfilePage.this, 1, 28, "%d");
	                     dayAdapter.setItemResource(R.layout.wheel_text_item);
	                     dayAdapter.setItemTextResource(R.id.text);
	                     day.setViewAdapter(dayAdapter);
	                     day.setCyclic(true);
           		 	} else  {
           		 		 NumericWheelAdapter dayAdapter = new NumericWheelAdapter(ADSettingProfilePage.this, 1, 30, "%d");
	                     dayAdapter.setItemResource(R.layout.wheel_text_item);
	                     dayAdapter.setItemTextResource(R.id.text);
	                     day.setViewAdapter(dayAdapter);
	                     day.setCyclic(true);
           		 	} 
            	}
            }
        });
        
        // 1900 is divisible by 4, so index % 4 == 0 matches a year divisible by 4. Index 0 (1900)
        // is excluded. Index 100 (2000) sets the flag, and the day list is rebuilt only when
        // February is showing.
        year.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            	if(newValue > 0 && newValue % 4 == 0) {
            			fouryearonetime = true;
	       				if(month.getCurrentItem() == 1) {
	       					 NumericWheelAdapter dayAdapter = new NumericWheelAdapter(ADSettingProfilePage.this, 1, 29, "%d");
		                     dayAdapter.setItemResource(R.layout.wheel_text_item);
		                     dayAdapter.setItemTextResource(R.id.text);
		                     day.setViewAdapter(dayAdapter);
		                     day.setCyclic(true);
	       				}
	           		} else {
	           			fouryearonetime = false;
	           			if(month.getCurrentItem() == 1) {
	           				NumericWheelAdapter dayAdapter = new NumericWheelAdapter(ADSettingProfilePage.this, 1, 28, "%d");
		                    dayAdapter.setItemResource(R.layout.wheel_text_item);
		                    dayAdapter.setItemTextResource(R.id.text);
		                    day.setViewAdapter(dayAdapter);
		                    day.setCyclic(true);
	           			}
           		 	} 
            }
        });
        
        // The year is positioned before the month. If the listeners fire on these changes, the
        // leap flag is then already set when the month listener sizes February.
        year.setCurrentItem(mTargetYear - 1900);
        month.setCurrentItem(mTargetMonth - 1);
        day.setCurrentItem(mTargetDay - 1);
        
        mOKButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	Calendar mCalendar = Calendar.getInstance();
            	int mYEAR = mCalendar.get(Calendar.YEAR);
            	if(year.getCurrentItem() + 1900 == mYEAR) {
            		// Calendar.MONTH is zero-based, like the month item, so the two compare
            		// directly. A date in the current year is taken only when it is not past
            		// today's date. Any other date in the current year, and
            		// any later year, closes the dialog and keeps the previous birthday.
            		if(month.getCurrentItem() < mCalendar.get(Calendar.MONTH) || (month.getCurrentItem() == mCalendar.get(Calendar.MONTH) && 
                			(day.getCurrentItem() + 1 <= mCalendar.get(Calendar.DATE)))) {
                		mBirthdayTextView.setText(String.valueOf(year.getCurrentItem() + 1900) + "/" + String.valueOf(month.getCurrentItem() + 1) + "/" + String.valueOf(day.getCurrentItem() + 1));
                		mAgeTextView.setText(String.valueOf(GetAge(year.getCurrentItem() + 1900, month.getCurrentItem() + 1, day.getCurrentItem() + 1)));
                		mTargetYear = year.getCurrentItem() + 1900;
            			mTargetMonth = month.getCurrentItem() + 1;
            			mTargetDay = day.getCurrentItem() + 1; 
            			mTargetAge = GetAge(year.getCurrentItem() + 1900, month.getCurrentItem() + 1, day.getCurrentItem() + 1);
            			mBirthdayDialog.dismiss();
            		} else {
            			mBirthdayDialog.dismiss();
            		}
            	}else if(year.getCurrentItem() + 1900 < mYEAR){
            		// Any earlier year is accepted with no further check against today.
            		mBirthdayTextView.setText(String.valueOf(year.getCurrentItem() + 1900) + "/" + String.valueOf(month.getCurrentItem() + 1) + "/" + String.valueOf(day.getCurrentItem() + 1));
            		mAgeTextView.setText(String.valueOf(GetAge(year.getCurrentItem() + 1900, month.getCurrentItem() + 1, day.getCurrentItem() + 1)));
            		mTargetYear = year.getCurrentItem() + 1900;
        			mTargetMonth = month.getCurrentItem() + 1;
        			mTargetDay = day.getCurrentItem() + 1; 
        			mTargetAge = GetAge(year.getCurrentItem() + 1900, month.getCurrentItem() + 1, day.getCurrentItem() + 1);
            		mBirthdayDialog.dismiss();
            	}else{
            		mBirthdayDialog.dismiss();
            	}
            }
        });
        
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	mBirthdayDialog.dismiss();
            }
        });
	}
	
	/**
	 * Whole years from the given birth date to today, with the month taking values 1 to 12. A
	 * birth in the current year always gives 0. Otherwise one is subtracted when the birthday
	 * month and day are still ahead in this year. For example, if today is month 3 day 1 and the
	 * birth was in month 5 of 34 years ago, the first branch gives 34 - 1 = 33.
	 */
	public static int GetAge(int Year, int Month, int Day)
	{
		Calendar mCalendar = Calendar.getInstance();
		int mYEAR = mCalendar.get(Calendar.YEAR);
		int mMONTH = mCalendar.get(Calendar.MONTH)+1;
		int mDAY = mCalendar.get(Calendar.DATE);
		int mAge;
		// Only the year is compared here, so a date later in the current year also gives 0. The
		// birthday dialog rejects such dates before calling this.
		if(mYEAR == Year)
		{
			mAge = 0;
		}
		else
		{
			// The branches compare the birth month and day with today's to decide whether this
			// year's birthday has passed.
			if(Month > mMONTH)
			{
				mAge = mYEAR - Year - 1;
			}
			else if(Month == mMONTH && mDAY >= Day)
			{
				mAge = mYEAR - Year;
			}
			else if(Month == mMONTH && mDAY < Day)
			{
				mAge = mYEAR - Year - 1;
			}
			else if(Month < mMONTH)
			{
				mAge = mYEAR - Year;
			}
			else
			{
				mAge = mYEAR - Year -1 ;
			}
		}
		
		return mAge;
	}
	
	/**
	 * Kilogram wheel with 131 items, from 20 to 150, where item index = kg - 20.
	 */
	private void WeightKGSDialog() {
		mWeightKGSDialog = new Dialog(this, com.baidu.navisdk.R.color.nsdk_color_download_btn_text_selector);
		mWeightKGSDialog.setContentView(R.layout.adprofile_weight_dialog);
		final View mOKButton = mWeightKGSDialog.findViewById(R.id.weight_ok_button);
        final View mCancelButton = mWeightKGSDialog.findViewById(R.id.weight_cancel_button);
		final WheelView mWeightWheelView = (WheelView) mWeightKGSDialog.findViewById(R.id.weight);
		NumericWheelAdapter mWeightAdapter = new NumericWheelAdapter(this, 20, 150, "%d");
		mWeightAdapter.setItemResource(R.layout.wheel_weightkgs_item);
        mWeightAdapter.setItemTextResource(R.id.text);
        mWeightWheelView.setViewAdapter(mWeightAdapter);
        // A stored 60.0 kg selects item 40. The cast truncates fractional kilograms, for example
        // 59.87 becomes item 39 (59 kg).
        mWeightWheelView.setCurrentItem((int)(mTargetWeight - 20));
        mWeightWheelView.setCyclic(false);
        mWeightKGSDialog.show();
        
        mOKButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	// The selection replaces the stored value with a whole number of kilograms.
            	float weight = mWeightWheelView.getCurrentItem() + 20;
            	mTargetWeight = weight;
            	mWeightTextView.setText(String.valueOf((int)mTargetWeight) + " KGS");
            	mWeightKGSDialog.dismiss();
            }
        });
        
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	mWeightKGSDialog.dismiss();
            }
        });
	}
	
	/**
	 * Pound wheel from 44 to 331, which is roughly the same 20 to 150 kg span. The dialog converts
	 * pounds to kilograms before storing, because mTargetWeight is always kept in kilograms.
	 */
	private void WeightLBSDialog() {
		mWeightLBSDialog = new Dialog(this, com.baidu.navisdk.R.color.nsdk_color_download_btn_text_selector);
		mWeightLBSDialog.setContentView(R.layout.adprofile_weight_dialog);
		final View mOKButton = mWeightLBSDialog.findViewById(R.id.weight_ok_button);
        final View mCancelButton = mWeightLBSDialog.findViewById(R.id.weight_cancel_button);
		final WheelView mWeightWheelView = (WheelView) mWeightLBSDialog.findViewById(R.id.weight);
		NumericWheelAdapter mWeightAdapter = new NumericWheelAdapter(this, 44, 331, "%d");
		mWeightAdapter.setItemResource(R.layout.wheel_weightlbs_item);
        mWeightAdapter.setItemTextResource(R.id.text);
        mWeightWheelView.setViewAdapter(mWeightAdapter);
        // For 60 kg: 60 * 2.2046225 = 132.28, minus 44 gives item 88, which shows 132 LBS.
        mWeightWheelView.setCurrentItem((int)(mTargetWeight * 2.2046225f - 44));
        mWeightWheelView.setCyclic(false);
        mWeightLBSDialog.show();
        
        mOKButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	float weight = mWeightWheelView.getCurrentItem() + 44;
            	// The chosen pounds go back to kilograms, for example 132 * 0.45359236 = 59.87 kg.
            	// Opening the dialog again lands on item 87 (131 LBS) because the cast truncates.
            	mTargetWeight = weight * 0.45359236f;
            	mWeightTextView.setText(String.valueOf((int)weight) + " LBS");
            	mWeightLBSDialog.dismiss();
            }
        });
        
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	mWeightLBSDialog.dismiss();
            }
        });
	}
	
	/**
	 * Centimetre wheel from 100 to 200, where item index = cm - 100. For example, 170.0 opens on
	 * item 70.
	 */
	private void HeightCMDialog() {
		mHeightDialog = new Dialog(this, com.baidu.navisdk.R.color.nsdk_color_download_btn_text_selector);
		mHeightDialog.setContentView(R.layout.adprofile_height_dialog);
		final WheelView mHeightWheelView = (WheelView) mHeightDialog.findViewById(R.id.height);
		final View mOKButton = mHeightDialog.findViewById(R.id.height_ok_button);
        final View mCancelButton = mHeightDialog.findViewById(R.id.height_cancel_button);
		NumericWheelAdapter mHeightAdapter = new NumericWheelAdapter(this, 100, 200, "%d");
		mHeightAdapter.setItemResource(R.layout.wheel_heightcm_item);
        mHeightAdapter.setItemTextResource(R.id.text);
        mHeightWheelView.setViewAdapter(mHeightAdapter);
        mHeightWheelView.setCurrentItem((int)(mTargetHeight - 100));
        mHeightWheelView.setCyclic(false);
        mHeightDialog.show();
        
        mOKButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	float height = mHeightWheelView.getCurrentItem();
            	height += 100;
            	// Height is committed to preferences here on OK, before Done is pressed.
            	SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("Height", String.valueOf((float)(mHeightWheelView.getCurrentItem() + 100)));
				editor.commit();
            	System.out.println("mHeightAdapter.getItemResource()" + height);
            	System.out.println("Height" + mHeightWheelView.getCurrentItem() + 100.0f);
            	mTargetHeight = height;
            	mHeightTextView.setText(String.valueOf((int)mTargetHeight) + "CM");
            	mHeightDialog.dismiss();
            }
        });
        
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	mHeightDialog.dismiss();
            }
        });
	}
	
	/**
	 * Matches the text of GetHeight(mTargetHeight) against the imperial labels and returns its
	 * index, or 0 when nothing matches.
	 */
	private int GetFTNumber(String Height) {
		int i = 0;
		 while (i < mImperialHeight.length) {
			 if ((GetHeight(mTargetHeight)).equals(mImperialHeight[i])) {
				 return i;
			 }
			 i++;
		 }
		return 0;
	}
	
	/**
	 * Wheel over the 41 imperial labels. The current height is shown by matching its GetHeight
	 * text: 170 cm gives "5 Feet 6 Inch", which is index 27 (66 - 39).
	 */
	private void HeightFTDialog() {
		mHeightDialog = new Dialog(this, com.baidu.navisdk.R.color.nsdk_color_download_btn_text_selector);
		mHeightDialog.setContentView(R.layout.adprofile_height_dialog);
		final View mOKButton = mHeightDialog.findViewById(R.id.height_ok_button);
        final View mCancelButton = mHeightDialog.findViewById(R.id.height_cancel_button);
		final WheelView mHightWheelView = (WheelView) mHeightDialog.findViewById(R.id.height);
		mHightWheelView.setVisibleItems(5);
	    mHightWheelView.setViewAdapter(new HeightAdapter(this));
	    // When the height text matches no label (beyond 6 ft 7 in), the loop ends without setting
	    // the item, so the wheel opens at its default position.
	    int i = 0;
	    while (i < mImperialHeight.length) {
			 if ((GetHeight(mTargetHeight)).equals(mImperialHeight[i])) {
				 mHightWheelView.setCurrentItem(i);
				 break;
			 }
			 i++;
		 }
	    mHeightDialog.show();
        
        mOKButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	// Index i is 39 + i inches, so cm = i * 2.54 + 99.06. For example, item 27 gives
            	// 167.64 cm.
            	float height = (mHightWheelView.getCurrentItem() * 2.54f + 99.06f);
            	System.out.println("mHightWheelView.getCurrentItem()" + mHightWheelView.getCurrentItem());
            	SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
				SharedPreferences.Editor editor = settings.edit();
				// The same centimetre value is committed to preferences at once, as in the metric
				// dialog.
				editor.putString("Height", String.valueOf(mHightWheelView.getCurrentItem() * 2.54f + 99.06f));
				System.out.println("Height"+ height );
				editor.commit();
            	mTargetHeight = height;
            	mHeightTextView.setText(GetHeight(mTargetHeight));
            	mHeightDialog.dismiss();
            }
        });
        
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	mHeightDialog.dismiss();
            }
        });
	}
	
	/**
	 * Retries a silent Session login whenever the page returns to the foreground. If that is not
	 * possible but a session is already OPENED, the account address is shown directly.
	 */
	@Override
	public void onResume(){
		super.onResume();
		Session session = Session.sharedSession(getApplicationContext());
		if (session.isReadyForlogin(null, null)) {	// 可直接登入時，靜默登入
			// The callback returns early on a null response or one without success true, and
			// leaves the page as it is.
			session.trySilenceLogin(new ResponseCallback() {
				
				@Override
				public void call(Session session, JSONObject response) {
					if (response == null || !response.optBoolean("success")) {
						return;
					}
					// The callback touches views, so the work is posted to the UI thread.
					ADSettingProfilePage.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Button log_btn = (Button) mContext.findViewById(R.id.profile_log_button);
							
							log_btn.setBackgroundResource(R.drawable.setting_profile_logout_btn);
							
							Preference pref = new Preference(mContext);
							
							TextView accounttext = (TextView)mContext.findViewById(R.id.account_textView1);
							accounttext.setVisibility(View.VISIBLE);
							TextView accountTextView = (TextView)mContext.findViewById(R.id.account_textView);
							accountTextView.setText(pref.getEmail());
							mMMFIcon.setEnabled(true);
							
						}
					});
				}
			});
		} else { //Not login
			if (session.getSessionState() == SessionState.OPENED) {
				Button log_btn = (Button) mContext.findViewById(R.id.profile_log_button);
				
				log_btn.setBackgroundResource(R.drawable.setting_profile_logout_btn);
				// Copies the account from ADSettings into Preference's email field, then reads it
				// back for the label.
				new Preference(mContext).setEmali(ADSettings.getInstance().getAccount());
				((TextView)mContext.findViewById(R.id.account_textView)).setText(new Preference(mContext).getEmail());
			}
		}
	}
		
	// 處理 iConsoleSession 登入呼叫完後的回應，若要給使用者提示失敗訊息，可在這邊呼叫
	ResponseCallback mLoginResponseCallback = new ResponseCallback() {
	
		// A response without a boolean success field counts as a failure and opens the login page.
		// A success updates the button, shows the email and enables the Mmdk icon on the UI
		// thread.
		@Override
		public void call(Session session, JSONObject response) {
			boolean b_success = false;
			try {
				// getBoolean throws JSONException when success is missing or not a boolean, which
				// leaves b_success false.
				b_success = response.getBoolean("success");
			} catch (JSONException e) {
				
			}
		
			if (b_success) {
				runOnUiThread( new Runnable() {
					@Override
					public void run() {
						Button log_btn = (Button) mContext.findViewById(R.id.profile_log_button);
						
						log_btn.setBackgroundResource(R.drawable.setting_profile_logout_btn);
						
						// show email in account_textView
						
						Preference pref = new Preference(mContext);
						
						TextView accounttext = (TextView)mContext.findViewById(R.id.account_textView1);
						accounttext.setVisibility(View.VISIBLE);
						TextView accountTextView = (TextView)mContext.findViewById(R.id.account_textView);
						accountTextView.setText(pref.getEmail());
						mMMFIcon.setEnabled(true);
						
					}
				});
			}
			else { // 登入失敗時開啟登入頁面
				showUserLoginView();
			}
		}
	};
	
	/**
	 * Restores the login background on the UI thread, whatever the response.
	 */
	ResponseCallback mLogoutResponseCallback = new ResponseCallback() {
	
		@Override
		public void call(Session session, JSONObject response) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Button log_btn = (Button) mContext.findViewById(R.id.profile_log_button);
					
					log_btn.setBackgroundResource(R.drawable.setting_profile_login_btn);
					
				}
			});
		}
	};
	
	// 開啟登入頁面
    private void showUserLoginView() {

		// This page finishes after starting the login activity, so the user cannot come back to it
		// with Back.
		Intent mIntent = new Intent(mContext, ADProfileLoginActivity.class);
	
		startActivity(mIntent);
		
		finish();
		
		System.gc();
    }
    
    // 接收廣播：照片下載完成時更新頭像，資料更新完成時重新載入頁面
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
    		@Override
    		public void onReceive(Context context, Intent intent) {
    			// On photo_download_completed the path is re-read from preferences and shown if
    			// the file exists. On profile_update_completed the page restarts itself so that
    			// onCreate reloads every stored value.
    			String action = intent.getAction();
    			if ("photo_download_completed".equals(action)) {
    				
    				SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
    				mPhotoPath = settings.getString("PhotoPath", "");
    				
    				if (!mPhotoPath.equals("")) {
    					File file = new File(mPhotoPath);
    					if (file.exists()) {
    						Bitmap bitmap = BitmapFactory.decodeFile(mPhotoPath);
    						ImageView image_view = (ImageView) mContext.findViewById(R.id.profile_photo_imageView);
    						image_view.setImageBitmap(bitmap);
    					}
    				}
    			}else if("profile_update_completed".equals(action)){
    				//Reload Activity
    				Intent reopen = new Intent(mContext, ADSettingProfilePage.class);
		 			// Starting a new instance and finishing this one runs onDestroy, which
		 			// unregisters this receiver.
		 			startActivity(reopen);
		 			finish();
    			}
    		}
    };
		
    //銷毀 Activity 時，一定要把 Broadcast Listener 移除
    @Override
    public void onDestroy(){
		super.onDestroy();
		// Pairs with registerReceiver in onCreate, so each instance registers and unregisters
		// exactly once.
		unregisterReceiver(this.mReceiver);
    }
    
    /**
     * Handles camera and gallery results by saving the image to app-private storage, recording its
     * absolute path under PhotoPath and uploading it through Session. A null data intent skips
     * both branches. Every result then reaches the switch, which acts only on REQUEST_OAUTH.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    { 
      // The camera branch takes the bitmap from the result's data extra.
      if(requestCode == CAMERA && data != null) 
      { 
        Date date = new Date();
     	SimpleDateFormat sdFormat = new SimpleDateFormat("yyyyMMddhhmmss");
     	String strDate = sdFormat.format(date);	
     	Random ran = new Random();
     	
     	try{
	        // Name pattern: "ss", a random number from 0 to 41, then the timestamp, so two saves
	        // in the same second can still differ.
	        String sss = "ss" +ran.nextInt(42)+strDate + ".jpg";
	        Bitmap bitmap = (Bitmap)data.getExtras().get("data");
	        FileOutputStream out = this.openFileOutput(sss, Context.MODE_PRIVATE);
		    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
		    out.close();
		    File file = this.getFileStreamPath(sss);
	        File full_path = new File(file.getPath());
	        ImageView mImageView = (ImageView)findViewById(R.id.profile_photo_imageView);
			mImageView.setImageBitmap(bitmap);
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("PhotoPath", full_path.getAbsolutePath());
			editor.commit();
	    
    		//Upload Photo File
    		Session session = Session.sharedSession(getApplicationContext());
    		// Only the photo file is sent. The profile JSON and the callback are null.
    		session.updateUserData(null, full_path, null);
     	}
     	catch(Exception e){
     		Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        
     	} 
      } 
      else if(requestCode == PHOTO && data != null) 
      {
        // The picked content URI is read through the ContentResolver, and the stream is closed in
        // finally even if decoding fails.
        Uri uri = data.getData();
        ContentResolver cr = this.getContentResolver();
        Bitmap bitmap;
        try 
        {
        	InputStream in = cr.openInputStream(uri);
        	try {
        		bitmap = BitmapFactory.decodeStream(in);
        	} finally {
        		in.close();
        	}
        	ImageView mImageView = (ImageView)findViewById(R.id.profile_photo_imageView);
        	mImageView.setImageBitmap(bitmap);
        	// The image is re-encoded into its own private file, so the stored path does not
        	// depend on the picked URI staying readable.
        	String sss = "ss" + new Random().nextInt(42) + new SimpleDateFormat("yyyyMMddhhmmss").format(new Date()) + ".jpg";
        	FileOutputStream out = this.openFileOutput(sss, Context.MODE_PRIVATE);
        	try {
        		bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
        	} finally {
        		out.close();
        	}
        	File full_path = this.getFileStreamPath(sss);
        	SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("PhotoPath", full_path.getAbsolutePath());
			editor.commit();
        	
		 	//Upload Photo File
		 	Session session = Session.sharedSession(getApplicationContext());
			session.updateUserData(null, full_path, null);
        }
        catch (Exception e) 
        {
        	Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        	  
        }
      } 
      
      // Only REQUEST_OAUTH, the Mmdk login started in mmfBtnPressed, is handled here. RESULT_OK
      // refreshes the icon, result code 2 shows an error carrying the errorCode extra, and any
      // other result is ignored.
      switch (requestCode) {
  	     case REQUEST_OAUTH:
         if (resultCode == Activity.RESULT_OK) {
      
          // Authorization succeeded
        	mmfUserLogged();
        	
        
         } else if (resultCode == 2) {
        
          // Authorization failed
        
          int code = data.getIntExtra("errorCode", 0);
        
          // errorCode defaults to 0 when the extra is absent, and the code is formatted into the
          // message string.
          userLoginError(getString(com.baidu.navisdk.R.string.nsdk_string_cruise_voice_camera_close, code));
        
          }
    	 break;
    	 default:
         	break;
		}
      
    } 
 

    
    /**
     * Mmdk connect icon. mmfUserLogged sets its image from the login state, and Session login
     * events enable or disable it.
     */
    ImageView mMMFIcon;
    
    /*
     * Push to connect button
     */
    public void mmfBtnPressed(View view) {
    
     // Toggles the Mmdk connection: it starts login when logged out and logs out otherwise. A
     // login that completes later is reported through onActivityResult with REQUEST_OAUTH.
     if (!Mmdk.isUserLoggedIn()) {
    
     // Start user login process
    
     if (!Mmdk.loginUser(REQUEST_OAUTH, this)) {
    
     // A false return from loginUser means login could not start, and only then is the error
     // dialog shown. Otherwise the result arrives later.
     userLoginError(getString(com.baidu.navisdk.R.string.nsdk_string_cruise_voice_safe));
    
     }
    
     } else {
    
     // Logout is immediate, so the icon is refreshed right away, with no activity result.
     Mmdk.logoutUser();
    
     mmfUserLogged();
    
     }
    
     }
    
    
    
    /**
     * Selects the authorised or plain icon image from Mmdk's current login state.
     */
    private void mmfUserLogged() {
    
     if (!Mmdk.isUserLoggedIn()) {
    
     mMMFIcon.setImageResource(R.drawable.profile_mmf);
    
     } else {
    
     mMMFIcon.setImageResource(R.drawable.profile_mmf_authed);
    
     }
    
     }
    
    
    
    /**
     * Shows msg in an alert whose single neutral button only closes it.
     */
    private void userLoginError(String msg) {
    
     DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
    
     public void onClick(DialogInterface dialog, int which) {
    
     
    
     }
    
     };
    
     new AlertDialog.Builder(this).setTitle(com.baidu.navisdk.R.string.nsdk_string_cruise_voice_camera_open).setMessage(msg)
    
     .setNeutralButton(com.baidu.navisdk.R.string.nsdk_string_cruise_voice_speed_close, listener).create().show();
    
     }

			/**
 * Height adapter
 */
private class HeightAdapter extends AbstractWheelTextAdapter {

    /**
     * Item layout wheel_heightft_item with its text in height_ft_textview, and NO_RESOURCE for the
     * adapter's empty item.
     */
    protected HeightAdapter(Context context) {
        super(context, R.layout.wheel_heightft_item, NO_RESOURCE);
        setItemTextResource(R.id.height_ft_textview);
    }

    /**
     * Writes the label into height_ft_textview directly after the superclass inflates or reuses
     * the view, so index must be within 0 to 40.
     */
    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = super.getItem(index, cachedView, parent);
        TextView mTextView = (TextView) view.findViewById(R.id.height_ft_textview);
        mTextView.setText(mImperialHeight[index]);
        return view;
    }

    @Override
    public int getItemsCount() {
        // The wheel length equals the label count, 41, which keeps the index mapping in
        // HeightFTDialog valid.
        return mImperialHeight.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
            return mImperialHeight[index];
    }
}
}
