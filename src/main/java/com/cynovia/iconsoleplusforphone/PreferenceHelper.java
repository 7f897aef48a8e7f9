/*
 * Reads and writes the user's profile and unit settings in the private "iRunningPlusSettings"
 * preferences file, with each setter committing synchronously. Display units, maximum heart rate
 * and distance conversions are derived from the stored metric flag and age. getInstance builds a
 * fresh helper on the application context for each call, and all helpers share the same file.
 */
package com.cynovia.iconsoleplusforphone;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynovia.iconsoleplus.ADApplication;

public class PreferenceHelper
{
    /**
     * Base of the age formula in getMaxHr: maximum heart rate = 220 minus age.
     */
    public static final int MAX_HR = 220;
    Context mContext = null;
    SharedPreferences mSettings = null;
    
    public PreferenceHelper(Context context)
    {
        mContext = context;
        mSettings = mContext.getSharedPreferences("iRunningPlusSettings", Context.MODE_PRIVATE);
    }

    /**
     * Not a singleton: each call returns a new object, which is harmless because state lives in
     * the shared preferences file.
     */
    public static PreferenceHelper getInstance(){
        return new PreferenceHelper(ADApplication.getAppContext());
    }
    
    public String getName()
    {
        return mSettings.getString("pref_name", "AppDevice");
    }
    
    public void setName(String name)
    {
        // commit writes to disk before returning; its boolean result is ignored here and in the
        // other setters.
        mSettings.edit().putString("pref_name", name).commit();
    }
    
    public String getBirthday()
    {
        return mSettings.getString("pref_birthday", "1980/01/01");
    }
    
    public void setBirthday(String date)
    {
        mSettings.edit().putString("pref_birthday", date).commit();
    }
    
    public int getAge()
    {
        return mSettings.getInt("pref_age", 20);
    }
    
    public int getMaxHr(){
        // With the default age of 20 this gives 220 - 20 = 200.
        return MAX_HR - getAge();
    }
    
    public void setAge(int age)
    {
        mSettings.edit().putInt("pref_age", age).commit();
    }
    
    public float getHeight()
    {
        return mSettings.getFloat("pref_height", 100.0f);
    }
    
    public void setHeight(float height)
    {
        mSettings.edit().putFloat("pref_height", height).commit();
    }
    
    public float getWeight()
    {
        return mSettings.getFloat("pref_weight", 20.0f);
    }
    
    public void setWeight(float weight)
    {
        mSettings.edit().putFloat("pref_weight", weight).commit();
    }
    
    public boolean isMetric()
    {
        return mSettings.getBoolean("pref_unit", true);
    }
    
    public void setIsMetric(boolean b)
    {
        mSettings.edit().putBoolean("pref_unit", b).commit();
    }
    
    public boolean isMale()
    {
        return mSettings.getBoolean("pref_sex", true);
    }
    
    public void setIsMale(boolean b)
    {
        mSettings.edit().putBoolean("pref_sex", b).commit();
    }

    public String getDistanceUnit()
    {
        return isMetric() ? "KM" : "MI";
    }
    
    public String getSpeedUnit()
    {
    	return isMetric() ? "KM/H" : "MPH";
    }
    
    /**
     * Address of the maker's map elevation server (the Baidu map's profile); a test or a run on
     * another machine sets it.
     */
    public String getElevationServer()
    {
        return mSettings.getString("pref_elevation_server", "203.0.113.10");
    }
    
    public double getMetricDistance(double dis)
    {
        // In imperial mode the input is taken as miles and converted to km, e.g. 10 gives
        // 16.09344.
        return isMetric() ? dis : dis * 1.609344;
    }
    
    public double getImperialDistance(double dis)
    {
        // In metric mode the input is taken as km and converted to miles, e.g. 16.09344 gives 10.
        return isMetric() ? dis / 1.609344 : dis;
    }
    
    public double getDistance(double dis)
    {
        // Both branches return dis unchanged, since each conversion only acts when the unit does
        // not match its own.
        return isMetric() ? getMetricDistance(dis) : getImperialDistance(dis);
    }
    
    public boolean isPurchased(String key)
    {
        // Only the platform line separator is stripped from the key, e.g. "pro\n" becomes "pro"
        // where the separator is "\n"; unknown keys read as not purchased.
        String k = key.replace(System.getProperty("line.separator"), "");
        return mSettings.getBoolean(k, false);
    }
    
    public void setPurchased(String key)
    {
        String k = key.replace(System.getProperty("line.separator"), "");
        mSettings.edit().putBoolean(k, true).commit();
    }
}
