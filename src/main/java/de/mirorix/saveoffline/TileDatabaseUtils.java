/*
 * Locates and opens the offline tile database file offline_tiles.sqlite. The folder is chosen in
 * this order: the manual directory setting, then the additional SD card, then primary storage.
 * openTilesDatabase opens the file read-only or read-write. A writable open whose version is not 2
 * runs setUpDatabase, which creates both the legacy tiles table and the ZCACHE table and sets
 * version 2. A read-only open returns null rather than creating a missing file. Callers own the
 * returned database and must close it, as hasDatabaseV1 does.
 */
package de.mirorix.saveoffline;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import de.mirorix.application.Setting;
import de.mirorix.utils.Log;

import java.io.File;

public class TileDatabaseUtils {
    /**
     * Stored as the SQLite user version by setUpDatabase; any other value on a writable open
     * triggers setup.
     */
    private static final int DATABASE_VERSION_V2 = 2;

    /**
     * Table names shared with TileSQLite, which queries both.
     */
    public static final String TILES_TABLE_NAME = "tiles";
    public static final String TILES_TABLE_NAME_V2 = "ZCACHE";

    /**
     * Returns null only when neither the manual directory nor the additional card applies and
     * primary storage is not mounted; creating the folder is a side effect. Each call refreshes
     * the mount lists through usingTileDatabaseOnExtSd.
     */
    private static File getDefaultDataFolder() {
        File folder = null;
        SdcardHelper sdcardHelper = SdcardHelper.instance();

        if (usingManualPathForTileDatabase()) {
            folder = new File(Setting.offline().getManualDirectory());
        } else if (usingTileDatabaseOnExtSd()) {
            folder = new File(sdcardHelper.getAdditionalSdcardPath(), SdcardHelper.DEFAULT_DATA_FOLDER_NAME);
        } else {
            // Trying to return standard data folder
            if (sdcardHelper.isSdcardMounted()) {
                folder = new File(sdcardHelper.getSdcardPath(), SdcardHelper.DEFAULT_DATA_FOLDER_NAME);
            }
        }

        if (folder != null) {
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }

        return folder;
    }

    public static SQLiteDatabase getTilesDatabase() {
        return openTilesDatabase(false);
    }

    public static SQLiteDatabase getTilesDatabaseReadOnly() {
        return openTilesDatabase(true);
    }

    /**
     * Opens read-only so the probe never creates a file; a missing or unopenable file gives false,
     * and any version below 2, including 0, gives true.
     */
    public static boolean hasDatabaseV1() {
        SQLiteDatabase database = openTilesDatabase(true);

        boolean hasV1Database = (database != null) && (database.getVersion() < DATABASE_VERSION_V2);

        if (database != null) {
            database.close();
        }

        return hasV1Database;
    }

    public static boolean usingManualPathForTileDatabase() {
        if (Setting.offline().useManualDirectory()) {
            String offlinePath = Setting.offline().getManualDirectory();
            if (offlinePath != null) {
                File folder = new File(offlinePath);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                // True only if the setting is on and the path, after a mkdirs attempt, is a
                // readable and writable directory; otherwise the other locations are used.
                if (folder.exists() && folder.isDirectory() && folder.canRead() && folder.canWrite()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean usingTileDatabaseOnExtSd() {
        SdcardHelper sdcardHelper = SdcardHelper.instance();
        // Refreshing first means a card inserted or removed since the last check is seen.
        sdcardHelper.refresh(); // Refresh here

        return Setting.offline().useAdditionalSdCard() && sdcardHelper.hasAdditionalSdcard();
    }

    private static SQLiteDatabase openTilesDatabase(boolean readOnly) {
        SQLiteDatabase database = null;

        File dataFolder = getDefaultDataFolder();

        if (dataFolder != null) {
            String databasePath = dataFolder.getAbsolutePath() + File.separator + "offline_tiles.sqlite";
            Log.i(TileDatabaseUtils.class, "Using Tiledatabase on path: " + databasePath);
            File databaseFile = new File(databasePath);
            // Returning before SQLite is touched keeps a read-only probe from leaving an empty
            // file behind.
            if (readOnly && !databaseFile.exists()) {
                Log.i(TileDatabaseUtils.class, "Database does'nt exist");
                return null;
            } else {
                try {
                    // OPEN_READWRITE opens without creating the file. A missing file therefore
                    // throws and is created in the retry below.
                    int flag = readOnly ? SQLiteDatabase.OPEN_READONLY : SQLiteDatabase.OPEN_READWRITE;
                    database = SQLiteDatabase.openDatabase(databasePath, null, flag);
                    Log.d(TileDatabaseUtils.class, "Database has version " + database.getVersion());
                    // Only a writable database can be upgraded
                    if (!database.isReadOnly()) {
                        // The test is != rather than <, so a higher version also reruns setup and
                        // is set back to 2.
                        if (database.getVersion() != DATABASE_VERSION_V2) {
                            Log.d(TileDatabaseUtils.class, "Updating database to version " + DATABASE_VERSION_V2);
                            setUpDatabase(database);
                        }
                    }
                    // A read-only database is returned without an upgrade, whatever its version.
                    return database;
                } catch (SQLiteException e) {
                    e.printStackTrace();
                    if (readOnly) {
                        Log.e(TileDatabaseUtils.class, "Database can't be opened");
                        return null;
                    } else {
                        // Retry, creating the database if necessary
                        boolean existed = databaseFile.exists();
                        try {
                            database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
                            setUpDatabase(database);
                            return database;
                        } catch (SQLiteException ex) {
                            ex.printStackTrace();
                            Log.e(TileDatabaseUtils.class, "Exception while creating database on path " + databasePath);
                            // Delete the database again if the retry created it
                            if (!existed && databaseFile.exists()) {
                                databaseFile.delete();
                            }
                            // The result is whatever database holds, which is null when no open
                            // succeeded.
                            return database;
                        }
                    }
                }
            }
        }

        return null;
    }

    private static void setUpDatabase(SQLiteDatabase database) {
        try {
            Cursor cursor;
            cursor = database.rawQuery("PRAGMA synchronous=OFF", null);
            cursor.moveToFirst();
            cursor.close();
            cursor = database.rawQuery("PRAGMA journal_mode=OFF", null);
            cursor.moveToFirst();
            cursor.close();
            cursor = database.rawQuery("PRAGMA cache_size=100", null);
            cursor.moveToFirst();
            cursor.close();
            cursor = database.rawQuery("PRAGMA count_changes=OFF", null);
            cursor.moveToFirst();
            cursor.close();

            // Create V1 compatibility database (legacy)
            database.execSQL("CREATE TABLE IF NOT EXISTS " + TILES_TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, key INTEGER, provider TEXT, tile BLOB)");

            // Create V2 table
            database.execSQL("CREATE TABLE IF NOT EXISTS " + TILES_TABLE_NAME_V2 + " (tile_hash INTEGER NOT NULL, cache_key VARCHAR(25) NOT NULL, last_used DOUBLE NOT NULL, data BLOB NOT NULL)");
            // This unique index is what makes the CONFLICT_IGNORE insert in TileSQLite skip a tile
            // that is already stored.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS main_index ON " + TILES_TABLE_NAME_V2 + "(tile_hash, cache_key)");
            database.execSQL("CREATE INDEX IF NOT EXISTS last_used_index ON " + TILES_TABLE_NAME_V2 + "(last_used)");

            // Set up database version 2
            database.setVersion(DATABASE_VERSION_V2);

            Log.d(TileDatabaseUtils.class, "Database updated to " + database.getVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
