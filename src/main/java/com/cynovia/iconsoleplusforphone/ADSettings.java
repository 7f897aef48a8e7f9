/*
 * Keeps the user's profile (account, name, birthday, weight, height, gender, units, gear ratio,
 * route flag, photo, machine type) in one lazily created instance backed by private
 * SharedPreferences. load() copies the stored keys into fields, setters change only the in-memory
 * fields, and save() writes them back with a fresh update stamp before pushing the profile and
 * photo to the server through ADSession. sync() fetches the server profile and compares its
 * lastUpdateTime with the local stamp: a newer server copy overwrites the local one via
 * replaceWithElement, and a newer local copy is pushed instead. Weight and height are always
 * stored in metric and converted on get and set when mDistanceUnit is not DistanceUnitKM. Results
 * reach the caller through ADSettingsSyncCallback, which receives the shared instance.
 */
package com.cynovia.iconsoleplusforphone;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.cynovia.iconsoleplus.ADApplication;
import com.cynovia.iconsoleplusforphone.adapi.ADSession;
import com.cynovia.iconsoleplusforphone.adapi.ADSessionState;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADSettings {
	/**
	 * Created once by getInstance and also handed to every callOnFinish, so callers always receive
	 * the same object.
	 */
	private static ADSettings mInstance = null;
	
	/**
	 * Value of mDistanceUnit meaning metric; any other value makes the weight and height accessors
	 * use pounds and feet.
	 */
	public static int DistanceUnitKM = 0;
	private SharedPreferences mSettings = null;
	private String mAccount = null;
	private String mName = null;
	private Date mBirthday = null;
	private Bitmap mPhoto = null;
	private String mAccessToken = null;
	private String mAccessTokenSecret = null;
	/**
	 * mUid and mSessionKey live only in memory: saveToLocalSpace never writes them and load never
	 * resets them.
	 */
	private String mUid = "";
	private String mSessionKey = "";
	private int mMachineType;
	private int mDistanceUnit; // 0 : km, 1 : mile
	private int mGender;
	private float mWeight;  // stored in kg, shown in pounds for miles
	private float mHeight;	// stored in cm, shown in feet for miles
	/**
	 * Held at whole-second precision so it can be compared with the server's seconds-only
	 * timestamp string in sync.
	 */
	private Date mLastUpdateTime = null;
	private boolean mTimeOut = false;
	private float mGearRatio;
	private int miRoute;


	private ADSettingsSyncCallback mADSettingsSyncCallback = null;

	/**
	 * callOnFinish is used for completed syncs and successful pushes; callOnFail is used only when
	 * a push cannot be made or the server reports no success.
	 */
	public interface ADSettingsSyncCallback {
		void callOnFinish(ADSettings theSettings);
		void callOnFail();
	};

	/**
	 * Loads at once so every getter returns stored values from the first call.
	 */
	private ADSettings() {
		mSettings = ADApplication.getAppContext().getSharedPreferences("com.cynovia.iconsoleplusforphone.preference", Context.MODE_PRIVATE);
		load();
	}

	/**
	 * The null check is repeated under the class lock, so two threads racing on the first call
	 * still build only one instance.
	 */
	public static ADSettings getInstance() {
		if (mInstance == null) {
	        synchronized (ADSettings.class) {
	            if (mInstance == null) {
	            	mInstance = new ADSettings();
	            }
	        }
    	}
    	return mInstance;
	}

	/**
	 * Clears every key, including the token pair, then reloads so fields fall back to defaults:
	 * empty strings, zeros, gear ratio 1, and null birthday, photo and update time.
	 */
	public void resetData() {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.clear();
		editor.commit();

		load();
	}

	public void load() {
		mAccount = mSettings.getString("mAccount", "");
		mName = mSettings.getString("mName", "");

		mBirthday = null;
		String birthdayString = mSettings.getString("mBirthday", "");
		if( (birthdayString != null) && (birthdayString.length() > 0) ) {
			// Birthday is kept as a date-only string in the default time zone; a string that fails
			// to parse leaves mBirthday null.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			try {
				mBirthday = simpleDateFormat.parse(birthdayString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		mWeight = mSettings.getFloat("mWeight", 0);
		mHeight = mSettings.getFloat("mHeight", 0);
		mGender = mSettings.getInt("mGender", 0);

		miRoute = mSettings.getInt("miRoute", 0);
		mDistanceUnit = mSettings.getInt("mDistanceUnit", 0);
		// Gear ratio defaults to 1 rather than 0 when the key has never been written.
		mGearRatio = mSettings.getFloat("mGearRatio", 1);

		mPhoto = null;
		// The photo is stored as Base64 text of a PNG; decodeByteArray yields null when the bytes
		// are not an image, so mPhoto can still be null here.
		String photoKey = mSettings.getString("mPhoto", "");	// photo base64 encode
		if( (photoKey != null) && (photoKey.length() > 0) ) {
			byte[] dataOfBytes = Base64.decode(photoKey, Base64.DEFAULT);

			if(dataOfBytes.length > 0) {
				mPhoto = BitmapFactory.decodeByteArray(dataOfBytes, 0, dataOfBytes.length);
			}
		}

		mMachineType = mSettings.getInt("mMachineType", 0);
		// A missing token reads as the literal placeholder string rather than null or empty.
		mAccessToken = mSettings.getString("AccessToken", "no value yet");
		mAccessTokenSecret = mSettings.getString("AccessTokenSecret", "no value yet");

		// 0 means no stamp has been saved. Any stored value is trimmed to whole seconds again,
		// e.g. 5789 becomes 5000.
		long updateTimeValue = mSettings.getLong("mLastUpdateTimeMilliseconds", 0);
		if(updateTimeValue != 0) {
			Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			calendar.setTimeInMillis(updateTimeValue - (updateTimeValue % 1000));
			mLastUpdateTime = calendar.getTime();
		}
		else {
			mLastUpdateTime = null;
		}
	}

	/**
	 * The local save runs first so the lastUpdateTime sent to the server is the new stamp just
	 * written.
	 */
	public void save(Context context, ADSettingsSyncCallback callback) {
		saveToLocalSpace(null);
		pushToServer(context, callback);
	}

	/**
	 * A null argument stamps the save with the current time; sync passes the server's time
	 * instead, so the local and server stamps match and a later sync neither replaces nor pushes.
	 */
	private void saveToLocalSpace(Date lastUpdateTime) {
		SharedPreferences.Editor editor = mSettings.edit();

		editor.putString("mAccount", mAccount);
		editor.putString("mName", mName);

		if(mBirthday != null) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String birthdayString = simpleDateFormat.format(mBirthday);

			editor.putString("mBirthday", birthdayString);
		}
		else {
			editor.putString("mBirthday", "");
		}

		editor.putFloat("mWeight", mWeight);
		editor.putFloat("mHeight", mHeight);
		editor.putInt("mGender", mGender);
		editor.putInt("mDistanceUnit", mDistanceUnit);
		editor.putFloat("mGearRatio", mGearRatio);
		editor.putInt("miRoute", miRoute);

		if(mPhoto == null) {
			editor.putString("mPhoto", "");
		}
		else {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			mPhoto.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
			byte[] byteArray = byteArrayOutputStream.toByteArray();
			String photoBase64 = Base64.encodeToString(byteArray, Base64.DEFAULT);

			editor.putString("mPhoto", photoBase64);
		}

		editor.putInt("mMachineType", mMachineType);

		// time
		Date theLastUpdateTime = null;
		if(lastUpdateTime != null) {
			theLastUpdateTime = lastUpdateTime;
		}
		else
		{
			theLastUpdateTime = new Date();
		}

		long timeValue = theLastUpdateTime.getTime();
		// Dropping milliseconds keeps the stamp equal to what a seconds-only server string parses
		// back to, e.g. 5789 becomes 5000.
		timeValue = timeValue - (timeValue % 1000); //  ignore the milliseconds component
		editor.putLong("mLastUpdateTimeMilliseconds", timeValue);
		mLastUpdateTime = new Date(timeValue);

		editor.commit();
	}
	/**
	 * Writes both strings and commits at once; the getters below read SharedPreferences directly,
	 * so they see the new values even though the cached fields are not updated here.
	 */
	public void saveTwitterToken(String AccessToken,String AccessTokenSecret){
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString("AccessToken", AccessToken);
		editor.putString("AccessTokenSecret", AccessTokenSecret);
		editor.commit();
	}
	/**
	 * Same effect as resetData: all keys cleared, fields reloaded to defaults.
	 */
	public void restSharedPreferences() {
		SharedPreferences.Editor editor = mSettings.edit();
		editor.clear();
		editor.commit();

		load();
	}
	/**
	 * Reads SharedPreferences on each call rather than returning the cached field.
	 */
	public String getAccessToken() {
		return mSettings.getString("AccessToken", "no value yet");
	}

	public String getAccessTokenSecret() {
		mAccessTokenSecret = mSettings.getString("AccessTokenSecret", "no value yet");
		return mAccessTokenSecret;
	}

	public String getUid() {
		return mUid;
	}

	public void setUid(String value) {
		mUid = value;
	}

	public String getSessionKey() {
		return mSessionKey;
	}

	public void setSessionKey(String value) {
		mSessionKey = value;
	}

	public String getAccount() {
		return mAccount;
	}

	public void setAccount(String value) {
		mAccount = value;
	}

	public String getName() {
		return mName;
	}

	public void setName(String value) {
		mName = value;
	}

	public Date getBirthday() {
		return mBirthday;
	}

	public void setBirthday(Date value) {
		mBirthday = value;
	}

	public int getMachineType() {
		return mMachineType;
	}

	public void setMachineType(int value) {
		mMachineType = value;
	}

	public Bitmap getPhoto() {
		return mPhoto;
	}

	public void setPhoto(Bitmap value) {
		mPhoto = value;
	}

	public int getGender() {
		return mGender;
	}

	public void setGender(int value) {
		mGender = value;
	}

	public int getDistanceUnit() {
		return mDistanceUnit;
	}

	public void setDistanceUnit(int value) {
		mDistanceUnit = value;
	}

	public float getGearRatio() {
		return mGearRatio;
	}

	public void setGearRatio(float value) {
		mGearRatio = value;
	}

	public void setiRoute(int iroute) {

		miRoute = iroute;
	}

	public int getiRoute() {
		return miRoute;
	}

	/**
	 * Returns an empty string when no birthday is set, otherwise the age in whole years.
	 */
	public String getAgeString() {
		String ageString = "";
		if(mBirthday != null) {
			int age = age(mBirthday);
			ageString = String.valueOf(age);
		}

		return ageString;
	}

	/**
	 * Subtracts birth year from current year, minus one when this year's birthday has not yet
	 * arrived: checked on day 10 of the birth month for someone born on day 15, the same-month
	 * branch finds 10 < 15 and returns the difference minus one.
	 */
	private int age(Date dateOfBirth) {
		Calendar now = Calendar.getInstance();
		Calendar dob = Calendar.getInstance();
		dob.setTime(dateOfBirth);

		if(now.get(Calendar.MONTH) >= dob.get(Calendar.MONTH))
		{
			if(now.get(Calendar.MONTH) == dob.get(Calendar.MONTH))
			{
				if(now.get(Calendar.DATE) >= dob.get(Calendar.DATE))
				{
					return now.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
				}
				else {
					return now.get(Calendar.YEAR) - dob.get(Calendar.YEAR) - 1;
				}
			}
			else {
				return now.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
			}
		}
		else {
			return now.get(Calendar.YEAR) - dob.get(Calendar.YEAR) - 1;
		}
	}

	/**
	 * Metric returns the stored kilograms unchanged; otherwise kilograms times 2.2046225, rounded
	 * to whole pounds, e.g. 70 kg gives 154.32, shown as 154.
	 */
	public float getWeight() {
		float displayValue = 0;
		if(mDistanceUnit == DistanceUnitKM) {	// km
			displayValue = mWeight;
		}
		else { // miles
			displayValue = mWeight * 2.2046225f;
			displayValue = Math.round(displayValue);
		}
		return displayValue;
	}

	/**
	 * Pounds are converted back to kilograms, e.g. 154 lb becomes 69.853 kg, which getWeight
	 * rounds back to 154.
	 */
	public void setWeight(float value) {
		if(mDistanceUnit == DistanceUnitKM) {	// km
			mWeight = value;
		}
		else { // miles
			mWeight = value * 0.45359236f;
		}
	}

	/**
	 * Feet are not rounded: 180 cm gives about 5.906.
	 */
	public float getHeight() {	// cm
		return (mDistanceUnit == DistanceUnitKM) ? mHeight : (mHeight * 0.0328084f);	// feet
	}

	/**
	 * Feet are turned back into centimetres, e.g. 6 ft becomes 182.88 cm.
	 */
	public void setHeight(float value) {
		if(mDistanceUnit == DistanceUnitKM) {	// cm
			mHeight = value;
		}
		else { // feet
			mHeight = value * 30.48f;
		}
	}

	/**
	 * Builds the upload body. Weight and height are sent in metric whatever the display unit, and
	 * the stamp is formatted in GMT to match getDateFromGMTString. Returns null if any put throws.
	 */
	private JSONObject getProfileJsonObject() {
		JSONObject jsonObject = new JSONObject();

		try {
			if(mName != null) {
				jsonObject.put("name", mName);
			}

			if(mBirthday != null) {
				// date to string
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String birthdayString = simpleDateFormat.format(mBirthday);

				jsonObject.put("birth", birthdayString);
			}

            // lastUpdateTime
			if(mLastUpdateTime != null) {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
				String dayString = simpleDateFormat.format(mLastUpdateTime);
				jsonObject.put("lastUpdateTime", dayString);
			}

			jsonObject.put("weight", mWeight);
			jsonObject.put("height", mHeight);
			jsonObject.put("gender", mGender);

		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}

		return jsonObject;
	}

	/**
	 * Pushes only when the session is OPENED; otherwise callOnFail is called at once. Any photo is
	 * written as a PNG to photo.dat in the cache dir, replacing the previous file, and sent with
	 * the JSON. A response whose success is true gives callOnFinish; false or a missing key gives
	 * callOnFail.
	 */
	private void pushToServer(Context context, final ADSettingsSyncCallback settingsSyncCallback) {
		ADSession session = ADSession.sharedSession(context);
		mADSettingsSyncCallback = settingsSyncCallback;

		if(session.getSessionState() == ADSessionState.OPENED) {
			JSONObject jsonObject = getProfileJsonObject();
			File photoFile = null;
			if(mPhoto != null) {
				File photoCacheDir = context.getCacheDir();
				photoFile = new File(photoCacheDir, "photo.dat");

				FileOutputStream fileOutputStream = null;
				try {
					fileOutputStream = new FileOutputStream(photoFile);
					mPhoto.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (fileOutputStream != null) {
						try {
							fileOutputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			session.updateUserData(jsonObject, photoFile, new ADSession.ResponseCallback() {
				@Override
				public void call(ADSession theSession, JSONObject response) {
					mTimeOut = true;

					try {
						boolean b_success = response.getBoolean("success");
						if(b_success == true) {
							if (settingsSyncCallback != null) {
								settingsSyncCallback.callOnFinish(mInstance);
							}
						}
						else {
							if (settingsSyncCallback != null) {
								settingsSyncCallback.callOnFail();
							}
						}
					}
					catch(JSONException exception) {
						if (settingsSyncCallback != null) {
							settingsSyncCallback.callOnFail();
						}
					}
				}
			});
		}
		else {
			mTimeOut = true;

			if (settingsSyncCallback != null) {
				settingsSyncCallback.callOnFail();
			}
		}
	}

	/**
	 * Parses a GMT seconds-precision string; null or unparseable input returns null.
	 */
	private Date getDateFromGMTString(String theString) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

		// string to date
		Date date = null;
		if(theString != null) {
			try {
				date = simpleDateFormat.parse(theString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return date;
	}

	/**
	 * A null context reports finish immediately without contacting the server. When the session is
	 * not OPENED the method returns without making a request.
	 */
	public void sync(final Context context, final ADSettingsSyncCallback settingsSyncCallback) {

		if(context == null) {
			if(settingsSyncCallback != null) {
				settingsSyncCallback.callOnFinish(mInstance);
			}
		}
		else {
			ADSession session = ADSession.sharedSession(context);
			if(session.getSessionState() == ADSessionState.OPENED) {
				session.getUserData(new ADSession.ResponseCallback() {
					@Override
					public void call(ADSession session, JSONObject response) {
						JSONObject result = null;
						JSONArray elements = null;
						JSONObject element = null;
						try {
							// The do/while(false) lets every break skip to the shared callOnFinish
							// after the loop.
							do {
								// error
								if (response == null) {
									break;
								}

								// getJSONObject and getJSONArray throw JSONException on a missing
								// key rather than returning null, so a missing key goes to the
								// catch and still ends in callOnFinish.
								result = response.getJSONObject("result");
								// error
								if (result == null) {
									break;
								}

								elements = result.getJSONArray("elements");
								// error
								if (elements == null) {
									break;
								}
								// empty
								if (elements.length() <= 0) {
									break;
								}

								// Only the first element of the server array is considered.
								element = elements.getJSONObject(0);
								Date updateTime = null;
								boolean shouldReplaceFromServer = false;
								if(element != null) {
									// lastUpdateTime
									String lastUpdateTimeString = element.getString("lastUpdateTime");
									updateTime = getDateFromGMTString(lastUpdateTimeString);
								}

                                // With no local stamp or no account, the server copy is taken
                                // whatever its timestamp.
                                if( (mLastUpdateTime == null) || (mAccount == null) || (mAccount.length() == 0) ) { // no update before, need synchronize. or first time login
									// replace local data with server
									shouldReplaceFromServer = true;
								}
								else {
									// A missing server stamp or one equal to the local stamp
									// leaves local data unchanged and falls through to
									// callOnFinish.
									if(updateTime != null) {	// has server data
										if( updateTime.after(mLastUpdateTime) == true) { // server is newer
											// replace local data with server
											shouldReplaceFromServer = true;
										}
										else if(updateTime.before(mLastUpdateTime) == true) {	// local is newer
											// The push's own response callback reports the result,
											// so returning here keeps callOnFinish from being
											// called twice.
											pushToServer(context, settingsSyncCallback);
											// return directly
											return;
										}
									}
								}

								 // should replace data with server
								if(shouldReplaceFromServer) {
									// replaceWithElement calls the callback itself, directly or
									// after the photo download.
									replaceWithElement(element, updateTime, settingsSyncCallback);
									return;
								}
							}
							while(false);
						}
						catch( JSONException e ) {
							e.printStackTrace();
						}

						if( settingsSyncCallback != null ) {
							settingsSyncCallback.callOnFinish(mInstance);
						}
					}});
			}
		}
	}

	/**
	 * Overwrites name, account, birthday, weight, height and gender from the server element, using
	 * empty, zero or null when a key is absent; units, gear ratio, route and machine type are left
	 * as they are. A photo URL is fetched asynchronously and clears okToCallback so that only the
	 * download handler reports finish.
	 */
	private void replaceWithElement(JSONObject element, Date updateTime, final ADSettingsSyncCallback settingsSyncCallback) {
		boolean okToCallback = true;
		if(element != null) {
			try {
				if(element.has("email") == true) {
					mAccount = element.getString("email");
				}
				else {
					mAccount = "";
				}

				if(element.has("name") == true) {
					mName = element.getString("name");
				}
				else {
					mName = "";
				}


				if(element.has("birth") == true) {
					String birthdayString = element.getString("birth");
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
					try {
						// An unparseable birth string leaves the birthday null rather than keeping
						// the old value.
						mBirthday = simpleDateFormat.parse(birthdayString);
					} catch (ParseException e) {
						mBirthday = null;
						e.printStackTrace();
					}
				}
				else {
					mBirthday = null;
				}

				if(element.has("weight") == true) {
					mWeight = (float)element.getDouble("weight");
				}
				else {
					mWeight = 0.0f;
				}
				if(element.has("gender") == true) {
					mGender = element.getInt("gender");
				}
				else {
					mGender = 0;
				}
				if(element.has("height") == true) {
					mHeight = (float)element.getDouble("height");
				}
				else {
					mHeight = 0.0f;
				}


				// photo
				mPhoto = null;
				if(element.has("photo") == true) {
					String photoUrl = element.getString("photo");
					if((photoUrl != null) && (photoUrl.length() > 0)) {
						okToCallback = false;
						// The handler is given text/plain as its only allowed content type.
						String[] allowedTypes = new String[] { "text/plain" };
				        AsyncHttpClient asynHttpClient = new AsyncHttpClient();

				        asynHttpClient.get(photoUrl, new BinaryHttpResponseHandler(allowedTypes) {
			                @Override
			                public void onSuccess(int i, byte[] fileData) {
			                	// decodeByteArray returns null for non-image bytes, which is then
			                	// stored as an empty photo.
			                	mPhoto = BitmapFactory.decodeByteArray(fileData, 0, fileData.length);

			                	// data may has changed, re-save here
			                	SharedPreferences.Editor editor = mSettings.edit();

				        		if(mPhoto == null) {
				        			editor.putString("mPhoto", "");
				        		}
				        		else {
				        			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				        			mPhoto.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
				        			byte[] byteArray = byteArrayOutputStream.toByteArray();
				        			String photoKey = Base64.encodeToString(byteArray, Base64.DEFAULT);

				        			editor.putString("mPhoto", photoKey);
				        		}
				        		editor.commit();

				        		// call
				        		if (settingsSyncCallback != null) {
				        			settingsSyncCallback.callOnFinish(mInstance);
				        		}
			                }

			                @Override
			                public void onFailure(Throwable e, byte[] fileData) {
			                	// call
				        		if (settingsSyncCallback != null) {
				        			settingsSyncCallback.callOnFinish(mInstance);
				        		}
			                }
				        });
					}
				}

				// If the server sent no stamp, updateTime is null and saveToLocalSpace stamps the
				// data with the current time.
				mLastUpdateTime = updateTime;
				saveToLocalSpace(mLastUpdateTime);
				// Reloading re-reads the just-saved values, so fields match storage exactly,
				// including the whole-second stamp.
				load();
			}
			catch( JSONException e ) {
				e.printStackTrace();
			}

			// Without a photo URL, finish is reported here, right after the local save.
			if(okToCallback && (settingsSyncCallback != null)) {
				settingsSyncCallback.callOnFinish(mInstance);
			}
		}
	}
}
