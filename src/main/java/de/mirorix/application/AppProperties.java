/*
 * Static accessors for build configuration. Boolean feature switches and one integer are read from
 * the resources on each call through PropertyLoader and MyApplication. For the testing server, a
 * stored user setting overrides the resource. Three settings objects are built lazily and cached
 * for the life of the process; ApiSettings keeps the key and language it read on the first call.
 */
package de.mirorix.application;

import de.mirorix.alpregio.Besen.R;

/**
 * Feature switches and configuration of the app, read from the resources.
 */
public final class AppProperties {
    /**
     * These are created lazily in the synchronized getters below, so every caller gets the same
     * instance.
     */
    private static IOfflineSettings offlineSettings;
    private static IMapLayerSettings mapSettings;
    private static ApiSettings apiSettings;

    public static boolean enableNewFavorites() {
        return PropertyLoader.getBoolean(R.bool.enable_new_favorites);
    }

    public static boolean includeAdMob() {
        return PropertyLoader.getBoolean(R.bool.include_admob);
    }

    public static boolean hasCommunity() {
        return PropertyLoader.getBoolean(R.bool.has_community);
    }

    public static boolean canCreateConditions() {
        return PropertyLoader.getBoolean(R.bool.can_create_conditions);
    }

    public static boolean includeAudioGuide() {
        return PropertyLoader.getBoolean(R.bool.include_audio_guide);
    }

    public static boolean includeVideoGuide() {
        return PropertyLoader.getBoolean(R.bool.include_video_guide);
    }

    public static boolean enableTracing() {
        return PropertyLoader.getBoolean(R.bool.enable_tracing);
    }

    public static boolean weatherEnabled() {
        return PropertyLoader.getBoolean(R.bool.weather_enabled);
    }

    public static boolean canEditFavoriteLists() {
        return PropertyLoader.getBoolean(R.bool.can_edit_favorite_lists);
    }

    public static boolean deleteOldFavorites() {
        return PropertyLoader.getBoolean(R.bool.delete_old_favorites);
    }

    public static boolean seasonalBackgroundImage() {
        return PropertyLoader.getBoolean(R.bool.seasonal_background_image);
    }

    /**
     * Ordinal of a {@link de.mirorix.utils.DetailListPreselectedTab}.
     */
    public static int getObjectListPreselectedItem() {
        return MyApplication.getIntValue(R.integer.object_list_preselected_item);
    }

    /**
     * "host[:port]/user/password" of the server to use instead of the production server: the user
     * setting if one is stored, else the string resource; null when both are empty.
     */
    public static String getTestingServerData() {
        // The user setting wins, and the resource is only a fallback. Example: a stored "" counts
        // as unset, so the resource value is used; if that is also empty or null, the result is
        // null rather than an empty string.
        String data = Setting.app().getTestingServerData();
        if (data == null || data.length() == 0) {
            data = PropertyLoader.getString(R.string.testing_server_data);
        }
        return data == null || data.length() == 0 ? null : data;
    }

    public static synchronized IOfflineSettings getOfflineSettings() {
        if (offlineSettings == null) {
            offlineSettings = new OfflineSettings();
        }
        return offlineSettings;
    }

    public static synchronized IMapLayerSettings getMapSettings() {
        if (mapSettings == null) {
            mapSettings = new MapLayerSettings();
        }
        return mapSettings;
    }

    public static synchronized ApiSettings getApiSettings() {
        if (apiSettings == null) {
            // Key and language are read only once here; later calls return the same values.
            apiSettings = new ApiSettings(PropertyLoader.getString(R.string.api_key), PropertyLoader.getString(R.string.api_language));
        }
        return apiSettings;
    }
}
