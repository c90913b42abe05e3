/*
 * Persists map choices in "preferences_map_settings": the offline mode flag, the selected main
 * layer stored by enum name, and one boolean per main/sub layer pair.
 */
package de.mirorix.application;

import android.content.Context;

import de.mirorix.framework.UserSetting;
import de.mirorix.maps.MapLayerType;

/**
 * Handles map-usersettings.
 */
public class UserMapSetting extends UserSetting {
    private static final String KEY_OFFLINE_MODE = "offline_mode";
    private static final String KEY_SELECTED_MAP_LAYER = "selected_map_layer";
    private static final String KEY_SUB_LAYER_PREFIX = "sub_layer_";

    public UserMapSetting(Context context) {
        super(context, "preferences_map_settings");
    }

    public boolean offlineModeEnabled() {
        return getBoolean(KEY_OFFLINE_MODE, false);
    }

    public void setOfflineModeEnabled(final boolean enabled) {
        setBoolean(KEY_OFFLINE_MODE, enabled);
    }

    public MapLayerType getSelectedMapLayer() {
        String name = getPreferences().getString(KEY_SELECTED_MAP_LAYER, null);
        // Null when nothing is stored; a stored name that no longer matches a MapLayerType
        // constant makes valueOf throw IllegalArgumentException.
        return name == null ? null : MapLayerType.valueOf(name);
    }

    public void setSelectedMapLayer(final MapLayerType type) {
        // type must not be null, since name() is called on it.
        getPreferences().edit().putString(KEY_SELECTED_MAP_LAYER, type.name()).commit();
    }

    public boolean getSubLayerState(final MapLayerType mainType, final MapLayerType subType, final boolean defaultValue) {
        return getBoolean(subLayerKey(mainType, subType), defaultValue);
    }

    public void setSubLayerState(final MapLayerType mainType, final MapLayerType subType, final boolean selected) {
        setBoolean(subLayerKey(mainType, subType), selected);
    }

    private static String subLayerKey(MapLayerType mainType, MapLayerType subType) {
        // Example: main A and sub B give "sub_layer_A_B"; renaming an enum constant leaves its
        // stored state under the old key.
        return KEY_SUB_LAYER_PREFIX + mainType.name() + "_" + subType.name();
    }
}
