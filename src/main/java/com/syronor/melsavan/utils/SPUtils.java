package com.syronor.melsavan.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file, opened by name and mode. Values are stored and read by the type of
 * the value given: String, Integer, Boolean, Float or Long; anything else is stored as its text.
 */
public class SPUtils {
    private final SharedPreferences sp;

    public SPUtils(Context context, String name, int mode) {
        sp = context.getSharedPreferences(name, mode);
    }

    public void put(String key, Object object) {
        SharedPreferences.Editor editor = sp.edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, String.valueOf(object));
        }
        editor.apply();
    }

    /**
     * Returns the stored value, or defaultObject when the key is absent; a null default reads a
     * String.
     */
    public Object get(String key, Object defaultObject) {
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return sp.getString(key, (String) defaultObject);
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
