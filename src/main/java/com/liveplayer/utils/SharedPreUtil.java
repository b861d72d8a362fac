/*
 * Reads and writes one private preferences file, storing Integers as ints and every other value as
 * a String.
 */
package com.liveplayer.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file that carries the module's call arguments to the screens it opens.
 */
public class SharedPreUtil {
    private static final String FILE_NAME = "live_module";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** Stores a String or an Integer under its own type. */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // Any other type, null included, is stored as String.valueOf's text; null becomes
            // "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply updates the in-memory values at once and writes the file in the background, so a
        // getter called next already sees the value.
        editor.apply();
    }

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static int getInt(Context context, String key) {
        return preferences(context).getInt(key, 0);
    }
}
