/*
 * Reads and writes one private preferences file named "config", choosing the typed getter or
 * setter from the runtime type of the value. MyApplication.appContext must be set before any call.
 */
package com.elnorex.phonelocation.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnorex.phonelocation.MyApplication;

/**
 * Values in the app's preferences, typed by the value given.
 */
public class SharePreferenceUtils {

    private static SharedPreferences preferences() {
        return MyApplication.appContext.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static Object get(String key, Object defaultValue) {
        SharedPreferences sp = preferences();
        // The default's type picks the getter, so it must match how the key was written; Android
        // throws ClassCastException when the stored type differs.
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A String or null default lands here; a default of any other type, such as a Double,
        // fails this cast.
        return sp.getString(key, (String) defaultValue);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Doubles and other types are stored as text, for example 31.5 as "31.5".
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk in the background, but readers in this process see the new value at
        // once.
        editor.apply();
    }

    public static void remove(String key) {
        preferences().edit().remove(key).apply();
    }
}
