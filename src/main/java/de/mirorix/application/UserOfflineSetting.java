/*
 * Reads and writes the user's offline storage choices: whether to use an additional SD card,
 * whether to use a manually chosen directory, that directory, and the set of directories chosen
 * before. Values live in the preference store named preferences_offline_settings, reached through
 * the UserSetting base class. On every read, the stored history is filtered down to directories
 * that still hold the offline tile database.
 */
package de.mirorix.application;

import android.content.Context;

import de.mirorix.framework.UserSetting;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Handles offline-usersettings.
 */
public class UserOfflineSetting extends UserSetting {
    private static final String KEY_MANUAL_DIRECTORY = "manual_directory";
    private static final String KEY_RECENT_MANUAL_DIRECTORIES = "recent_manual_directories";
    private static final String KEY_USE_ADDITIONAL_SD = "use_additional_sd";
    private static final String KEY_USE_MANUAL_DIRECTORY = "use_manual_directory";

    public UserOfflineSetting(Context context) {
        super(context, "preferences_offline_settings");
    }

    public boolean useAdditionalSdCard() {
        return getBoolean(KEY_USE_ADDITIONAL_SD, false);
    }

    public boolean useManualDirectory() {
        return getBoolean(KEY_USE_MANUAL_DIRECTORY, false);
    }

    /**
     * Returns null when no directory has been chosen yet.
     */
    public String getManualDirectory() {
        return getPreferences().getString(KEY_MANUAL_DIRECTORY, null);
    }

    public void setUseAdditionalSdCard(final boolean value) {
        setBoolean(KEY_USE_ADDITIONAL_SD, value);
    }

    public void setUseManualDirectory(final boolean value) {
        setBoolean(KEY_USE_MANUAL_DIRECTORY, value);
    }

    public void setManualDirectory(final String directoryPath) {
        // Starts from the filtered history, so directories that have lost their tile files are
        // dropped from storage on this write. The new path is added even if it has no tiles yet,
        // and later reads will filter it out until it does.
        Set<String> recentDirectories = getRecentManualDirectories();
        recentDirectories.add(directoryPath);
        // The path, the history and the use flag are written in one synchronous commit, so
        // choosing a directory also switches manual directory use on.
        getPreferences().edit().putString(KEY_MANUAL_DIRECTORY, directoryPath)
                .putStringSet(KEY_RECENT_MANUAL_DIRECTORIES, recentDirectories)
                .putBoolean(KEY_USE_MANUAL_DIRECTORY, true)
                .commit();
    }

    public Set<String> getRecentManualDirectories() {
        Set<String> recentDirectories = getPreferences().getStringSet(KEY_RECENT_MANUAL_DIRECTORIES, new HashSet<String>());
        // Results go into a fresh set because the set returned by getStringSet must not be
        // modified, and setManualDirectory adds to the set returned here.
        HashSet<String> validRecentDirectories = new HashSet<String>();
        for (String entry : recentDirectories) {
            File directory = new File(entry);
            if (directory != null && directory.exists() && directory.isDirectory()) {
                File mapFile = new File(directory, "offline_tiles.sqlite");
                File mapJournal = new File(directory, "offline_tiles.sqlite-journal");
                // An entry counts when either offline_tiles.sqlite or its -journal file is
                // present. For example, a folder holding only offline_tiles.sqlite-journal is
                // still listed.
                if (mapFile.exists() || mapJournal.exists()) {
                    validRecentDirectories.add(entry);
                }
            }
        }
        return validRecentDirectories;
    }
}
