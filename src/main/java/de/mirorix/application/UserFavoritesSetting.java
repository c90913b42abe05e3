/*
 * Keeps a single flag in the preferences file "preferences_favorites_settings", false until set,
 * recording whether conversion to the new favorites has happened, through the base class's boolean
 * helpers.
 */
package de.mirorix.application;

import android.content.Context;

import de.mirorix.framework.UserSetting;

/**
 * Handles favorites-usersettings.
 */
public class UserFavoritesSetting extends UserSetting {
    private static final String KEY_CONVERTED_TO_NEW_FAVORITES = "converted_to_new_favorites";

    public UserFavoritesSetting(Context context) {
        super(context, "preferences_favorites_settings");
    }

    public boolean convertedToNewFavorites() {
        return getBoolean(KEY_CONVERTED_TO_NEW_FAVORITES, false);
    }

    public void setConvertedToNewFavorites(final boolean value) {
        setBoolean(KEY_CONVERTED_TO_NEW_FAVORITES, value);
    }
}
