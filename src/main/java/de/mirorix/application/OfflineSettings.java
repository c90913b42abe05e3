/*
 * Answers the offline questions of IOfflineSettings: whether the app counts as offline right now,
 * and which offline saving features are switched on. The feature flags are read from boolean
 * resources through PropertyLoader on first use and then cached. The offline state is worked out
 * again on every call from network checks and the map setting.
 */
package de.mirorix.application;

import de.mirorix.alpregio.Besen.R;
import de.mirorix.utils.NetworkUtils;

/**
 * Provides access to app-feature-settings for offline-functionality.
 */
public class OfflineSettings extends PropertyLoader implements IOfflineSettings {
    /**
     * Boxed so that null marks a flag not yet loaded. Once it is set, later resource changes are
     * not seen by this instance.
     */
    private Boolean mIncludeOfflineFunctionality = null;
    private Boolean mAllowMultipleOfflineMapDirectories = null;
    private Boolean mEnableSwissTopoOfflineSaving = null;
    private Boolean mSwissTopoOfflineDualDownloadMode = null;

    @Override
    public boolean isInOfflineMode() {
        // With the map's offline mode setting on, only Wi-Fi counts as online, so a phone on
        // mobile data is treated as offline. Otherwise, any available network keeps the app
        // online.
        if (Setting.map().offlineModeEnabled()) {
            return !NetworkUtils.isWifiAvailable();
        } else {
            return !NetworkUtils.isNetworkAvailable();
        }
    }

    @Override
    public boolean offlineSavingEnabled() {
        if (mIncludeOfflineFunctionality == null) {
            mIncludeOfflineFunctionality = getBoolean(R.bool.include_offline_functionality);
        }
        return mIncludeOfflineFunctionality;
    }

    @Override
    public boolean multipleOfflineMapDirectoriesEnabled() {
        if (mAllowMultipleOfflineMapDirectories == null) {
            mAllowMultipleOfflineMapDirectories = getBoolean(R.bool.allow_multiple_offline_map_directories);
        }
        return mAllowMultipleOfflineMapDirectories;
    }

    @Override
    public boolean swissTopoSavingEnabled() {
        if (mEnableSwissTopoOfflineSaving == null) {
            mEnableSwissTopoOfflineSaving = getBoolean(R.bool.EnableSwissTopoOfflineSaving);
        }
        return mEnableSwissTopoOfflineSaving;
    }

    @Override
    public boolean swissTopoDualDownloadMode() {
        if (mSwissTopoOfflineDualDownloadMode == null) {
            mSwissTopoOfflineDualDownloadMode = getBoolean(R.bool.SwissTopoOfflineDualDownloadMode);
        }
        return mSwissTopoOfflineDualDownloadMode;
    }
}
