/*
 * Opens one private SharedPreferences file per name in the constructor and gives subclasses
 * boolean helpers for reading and writing it.
 */
package de.mirorix.framework;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base for a group of user settings stored in a named SharedPreferences file.
 */
public class UserSetting {
    private final SharedPreferences mPreferences;

    public UserSetting(Context context, String preferencesName) {
        mPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    protected SharedPreferences getPreferences() {
        return mPreferences;
    }

    protected boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    protected void setBoolean(String key, boolean value) {
        // commit writes synchronously, so the value is stored when this returns; its success
        // result is ignored.
        mPreferences.edit().putBoolean(key, value).commit();
    }
}
