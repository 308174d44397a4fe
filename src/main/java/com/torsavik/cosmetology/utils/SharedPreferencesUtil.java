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
        if (value == null) {
            // A null String removes the key, so getData returns the default again.
            editor.putString(key, null);
        } else {
            SPUtils.putValue(editor, key, value);
        }
        editor.apply();
    }

    public static Object getData(String key, Object defValue) {
        return SPUtils.getValue(sp, key, defValue);
    }
}
