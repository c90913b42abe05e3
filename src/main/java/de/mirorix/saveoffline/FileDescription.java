package de.mirorix.saveoffline;

import de.mirorix.utils.Log;

import java.io.File;

/**
 * Describes the files of one directory. Blacklisting name prefixes deletes the files whose names
 * start with one of them, e.g. cached data that must be reloaded after an app update.
 */
public class FileDescription {

    private final File mDirectory;

    public FileDescription(File directory) {
        mDirectory = directory;
    }

    public void addToBlacklist(String... prefixes) {
        File[] files = mDirectory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            for (String prefix : prefixes) {
                if (file.getName().startsWith(prefix)) {
                    Log.d(getClass(), "Deleting blacklisted file " + file.getName() + ": " + file.delete());
                    break;
                }
            }
        }
    }
}
