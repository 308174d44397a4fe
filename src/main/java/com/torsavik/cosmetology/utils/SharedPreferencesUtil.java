package com.torsavik.cosmetology.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static key-value store. The first getInstance call picks the SharedPreferences file (its name);
 * later calls keep that file, so every key shares it, and only take the store from the given
 * context's application again. putData/getData choose the typed method by the value, or by the
 * default's type when reading.
 */
public class SharedPreferencesUtil {

    private static String fileName;
    private static SharedPreferences sp;

    private SharedPreferencesUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void getInstance(Context context, String name) {
        if (fileName == null) {
            fileName = name;
        }
        sp = context.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static void putData(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value == null || value instanceof String) {
            // A null String removes the key, so getData returns the default again.
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public static Object getData(String key, Object defValue) {
        if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof String) {
            return sp.getString(key, (String) defValue);
        } else if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        }
        return null;
    }
}
