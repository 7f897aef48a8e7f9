/*
 * Reads and writes the user's profile and unit settings in the private shared-preferences file
 * "iRunningPlusSettings", returning fixed defaults for keys that were never written. Each setter
 * commits synchronously before returning. getInstance builds a fresh helper over the application
 * context on every call, so separate instances see the same stored values. The unit helpers derive
 * labels and mile/kilometre conversions from the single pref_unit flag.
 */
package com.cynovia.iconsoleplus.iroute;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynovia.iconsoleplus.ADApplication;

public class PreferenceHelper {
	Context mContext = null;
	SharedPreferences mSettings = null;
	public static final int MAX_HR = 220;
	public PreferenceHelper(Context context) {
		mContext = context;
		mSettings = mContext.getSharedPreferences("iRunningPlusSettings", Context.MODE_PRIVATE);
	}
	/*get instance*/
	public static PreferenceHelper getInstance() {
		return new PreferenceHelper(ADApplication.getAppContext());
	}
	/*get name*/
	public String getName() {
		return mSettings.getString("pref_name", "AppDevice");
	}
	/*set name*/
	public void setName(String name) {
		mSettings.edit().putString("pref_name", name).commit();
	}
	/*get birthday*/
	public String getBirthday() {
		return mSettings.getString("pref_birthday", "1980/01/01");
	}
	/*set birthday*/
	public void setBirthday(String date) {
		mSettings.edit().putString("pref_birthday", date).commit();
	}
	/*get age*/
	public int getAge() {
		return mSettings.getInt("pref_age", 20);
	}
	/*get max hr*/
	public int getMaxHr() {
		// Estimated maximum heart rate as 220 minus the stored age; with the default age of 20
		// this gives 200.
		return MAX_HR - getAge();
	}
	/*set age*/
	public void setAge(int age) {
		mSettings.edit().putInt("pref_age", age).commit();
	}
	/*get height*/
	public float getHeight() {
		return mSettings.getFloat("pref_height", 100f);
	}
	/*set height*/
	public void setHeight(float height) {
		mSettings.edit().putFloat("pref_height", height).commit();
	}
	/*get weight*/
	public float getWeight() {
		return mSettings.getFloat("pref_weight", 20f);
	}
	/*set weight*/
	public void setWeight(float weight) {
		mSettings.edit().putFloat("pref_weight", weight).commit();
	}
	/*is metric*/
	public boolean isMetric() {
		return mSettings.getBoolean("pref_unit", true);
	}
	/*set is metric*/
	public void setIsMetric(boolean b) {
		mSettings.edit().putBoolean("pref_unit", b).commit();
	}
	/*is male*/
	public boolean isMale() {
		return mSettings.getBoolean("pref_sex", true);
	}
	/*set is male*/
	public void setIsMale(boolean b) {
		mSettings.edit().putBoolean("pref_sex", b).commit();
	}
	/*get distance unit*/
	public String getDistanceUnit() {
		// Metric is the default when pref_unit was never stored, so a fresh install reports KM and
		// KM/H.
		return isMetric()?"KM":"MI";
	}
	/*get speed unit*/
	public String getSpeedUnit() {
		return isMetric()?"KM/H":"MPH";
	}
	/*get metric distance*/
	public double getMetricDistance(double dis) {
		if (!isMetric()) {
			// Converts miles to kilometres when the setting is imperial, e.g. 10 becomes 16.09344;
			// with the metric setting the input is returned unchanged.
			return dis * 1.609344;
		} else {
			return dis;
		}
	}
	/*get imperial distance*/
	public double getImperialDistance(double dis) {
		if (isMetric()) {
			// Converts kilometres to miles when the setting is metric, e.g. 16.09344 becomes 10;
			// with the imperial setting the input is returned unchanged.
			return dis / 1.609344;
		} else {
			return dis;
		}
	}
	/*get distance*/
	public double getDistance(double dis) {
		if (isMetric()) {
			return getMetricDistance(dis);
		} else {
			return getImperialDistance(dis);
		}
	}
	/*is purchased*/
	public boolean isPurchased(String key) {
		return true;
	}
	/*set purchased*/
	public void setPurchased(String key) {
		// Removes every system line separator from the key before storing it, so a key ending in a
		// newline, as Base64.DEFAULT output does, is saved under its trimmed form.
		String k = key.replace(System.getProperty("line.separator"), "");
		mSettings.edit().putBoolean(k, true).commit();
	}
}
