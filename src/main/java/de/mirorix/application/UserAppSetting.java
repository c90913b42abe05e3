/*
 * Stores the last seen version code, the last splash screen index and the testing server string in
 * the preferences file "preferences_app_settings", writing each change synchronously with commit.
 */
package de.mirorix.application;

import android.content.Context;

import de.mirorix.framework.UserSetting;

import java.util.Random;

/**
 * Handles general app-usersettings.
 */
public class UserAppSetting extends UserSetting {
    private static final String KEY_VERSION_CODE = "version_code";
    private static final String KEY_SPLASH_SCREEN_INDEX = "splash_screen_index";
    private static final String KEY_TESTING_SERVER_DATA = "testing_server_data";

    private final Random mRandom = new Random();

    public UserAppSetting(Context context) {
        super(context, "preferences_app_settings");
    }

    public int getVersionCode() {
        return getPreferences().getInt(KEY_VERSION_CODE, 0);
    }

    public void setVersionCode(final int versionCode) {
        getPreferences().edit().putInt(KEY_VERSION_CODE, versionCode).commit();
    }

    /**
     * Picks a random index below count that differs from the one picked last time (if count > 1).
     */
    public int getRandomSplashScreenIndex(final int count) {
        // -1 when nothing is stored, so the first pick is never rerolled.
        int last = getPreferences().getInt(KEY_SPLASH_SCREEN_INDEX, -1);
        // count must be positive, since nextInt throws IllegalArgumentException for zero or less.
        int index = mRandom.nextInt(count);
        if (count > 1 && index == last) {
            // Rerolls into one of the other count-1 indices with equal chance. Example: count 4,
            // last 2, index 2: nextInt(3) gives 0..2, so (3+0..2)%4 is 3, 0 or 1.
            index = (index + 1 + mRandom.nextInt(count - 1)) % count;
        }
        getPreferences().edit().putInt(KEY_SPLASH_SCREEN_INDEX, index).commit();
        return index;
    }

    /**
     * "host[:port]/user/password" of a testing server, or null.
     */
    public String getTestingServerData() {
        return getPreferences().getString(KEY_TESTING_SERVER_DATA, null);
    }

    public void setTestingServerData(final String data) {
        getPreferences().edit().putString(KEY_TESTING_SERVER_DATA, data).commit();
    }
}
