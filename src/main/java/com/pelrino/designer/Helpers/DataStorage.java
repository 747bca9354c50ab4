/*
 * Typed read and write helpers for booleans, strings and ints, all kept in one shared preferences
 * file. Each call opens that file again rather than caching it. Most calls go through the
 * application context, so passing an activity does not tie it to the preferences. Every save uses
 * commit, which writes synchronously and blocks the caller until the write finishes. Missing keys
 * come back as false or the given default for booleans, null for strings and -1 for ints.
 */
package com.pelrino.designer.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrino.designer.App.MyApplication;

/**
 * All values live in the "storedData" preferences file, private to the app.
 */
public class DataStorage {

    public static boolean getBooleanFromStorage(Context context, String key){
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences("storedData", Context.MODE_PRIVATE);
        return pref.getBoolean(key, false);
    }
    
    public static boolean getBooleanFromStorage(Context context, String key, boolean defaultValue){
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences("storedData", Context.MODE_PRIVATE);
        return pref.getBoolean(key, defaultValue);
    }
    
    public static void saveBooleanInStorage( Context context,String key, boolean value)
    {
    	SharedPreferences pref = context.getApplicationContext().getSharedPreferences("storedData", Context.MODE_PRIVATE);
    	SharedPreferences.Editor prefEditor = pref.edit();
    	prefEditor.putBoolean(key, value);
    	// commit's boolean success result is discarded, so a failed write is not reported.
    	prefEditor.commit();
    }


    public static String getStringFromStorage(Context context, String key){
        // Reads through MyApplication.getContext(), not the context argument.
        SharedPreferences pref =  MyApplication.getContext().getSharedPreferences("storedData", Context.MODE_PRIVATE);
        return pref.getString(key, null);
    }
    
    public static void saveStringInStorage( Context context,String key, String value)
    {
    	SharedPreferences pref = context.getApplicationContext().getSharedPreferences("storedData", Context.MODE_PRIVATE);
    	SharedPreferences.Editor prefEditor = pref.edit();
    	prefEditor.putString(key, value);
    	prefEditor.commit();
    }


    public static int getIntFromStorage(Context context, String key){
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences("storedData", Context.MODE_PRIVATE);
        // Because -1 is the default, a stored -1 cannot be told apart from a missing key.
        return pref.getInt(key, -1);
    }
    
    public static void saveIntInStorage( Context context,String key, int value)
    {
    	SharedPreferences pref = context.getApplicationContext().getSharedPreferences("storedData", Context.MODE_PRIVATE);
    	SharedPreferences.Editor prefEditor = pref.edit();
    	prefEditor.putInt(key, value);
    	prefEditor.commit();
    }
}
