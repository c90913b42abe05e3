/*
 * Hands out one lazily created settings object per area, built on MyApplication's app context on
 * first use and kept for the process lifetime. Synchronized getters keep concurrent first calls
 * from creating two objects.
 */
package de.mirorix.application;

/**
 * Entry point to the user settings, grouped by area.
 */
public final class Setting {
    private static UserAppSetting appSetting;
    private static UserMapSetting mapSetting;
    private static UserOfflineSetting offlineSetting;
    private static UserFavoritesSetting favoritesSetting;

    /**
     * All four getters share the class lock, so one first creation briefly blocks the others.
     */
    public static synchronized UserAppSetting app() {
        if (appSetting == null) {
            appSetting = new UserAppSetting(MyApplication.getAppContext());
        }
        return appSetting;
    }

    public static synchronized UserMapSetting map() {
        if (mapSetting == null) {
            mapSetting = new UserMapSetting(MyApplication.getAppContext());
        }
        return mapSetting;
    }

    public static synchronized UserOfflineSetting offline() {
        if (offlineSetting == null) {
            offlineSetting = new UserOfflineSetting(MyApplication.getAppContext());
        }
        return offlineSetting;
    }

    public static synchronized UserFavoritesSetting favorites() {
        if (favoritesSetting == null) {
            favoritesSetting = new UserFavoritesSetting(MyApplication.getAppContext());
        }
        return favoritesSetting;
    }
}
