/*
 * Checks offline map saving from download to reading. download starts a SaveMapTilesTask on a
 * fresh activity and returns what the task reported: either a toast text or the message of the
 * dialog that replaced the progress dialog. The tests then open the tile database on external
 * storage directly and compare its blobs with what the tile server sends. They stop the server and
 * read the tiles back through MirorixTileProvider, so a matching read can only have come from the
 * database. Other cases cover a version 1 database written earlier, missing external storage, and
 * the two reasons a download is refused.
 */
package de.mirorix.saveoffline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.google.android.gms.maps.model.Tile;

import de.mirorix.ServerTestBase;
import de.mirorix.alpregio.Besen.R;
import de.mirorix.application.MyApplication;
import de.mirorix.maps.MapLayerType;
import de.mirorix.tileproviders.MirorixTileProvider;
import de.mirorix.tileproviders.MirorixUrlTileProvider;
import de.mirorix.utils.DownloadProgressDialog;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapSavingTest extends ServerTestBase {
    // zoom 12 tile 2173/1432 (47.5 N, 11.0 E) and its key in both tables: ((12 << 12) + x << 12) + y
    private static final long KEY = 210228632L;

    /**
     * Only mounts external storage when asked. With false the storage state stays as the test
     * environment has it, which the no-SD-card test relies on.
     */
    private String download(boolean sdcard) throws Exception {
        if (sdcard) {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // All four coordinates lie within a ten-thousandth of a degree of 47.5 N, 11.0 E, so at
        // zoom 12 the area falls on the single tile behind KEY.
        new SaveMapTilesTask(activity).run(47.5001, 11.0, 11.0001, 47.5);
        // The task ends either with a toast or by swapping the progress dialog for another dialog;
        // either outcome ends the wait.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || !(ShadowAlertDialog.getLatestAlertDialog() instanceof DownloadProgressDialog));
        // A toast takes precedence over a dialog; the text is compared against the app's string
        // resources.
        return ShadowToast.getTextOfLatestToast() != null ? ShadowToast.getTextOfLatestToast()
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static File database() {
        return new File(Environment.getExternalStorageDirectory(), "AlpRegio/offline_tiles.sqlite");
    }

    @Test
    public void savedAreaIsStoredEncryptedAndServedWithServerStopped() throws Exception {
        assertEquals(get(R.string.Download_erfolgreich_), download(true));
        // Opened directly rather than through the app's code, so the assertions see the file as
        // the task left it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database().getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(2, db.getVersion());
        // tile_hash holds the tile key, bound here as its decimal string; moveToFirst fails the
        // test if no row was saved for that tile.
        Cursor cursor = db.rawQuery("SELECT cache_key, data FROM ZCACHE WHERE tile_hash = ?", new String[] {Long.toString(KEY)});
        assertTrue(cursor.moveToFirst());
        // cache_key holds the map layer's name, which picks the layer whose base URL the plain
        // tile is fetched from.
        MapLayerType type = MapLayerType.valueOf(cursor.getString(0));
        byte[] stored = cursor.getBlob(1);
        db.close();
        byte[] png = new MirorixUrlTileProvider(type.getBaseUrl()).getTile(2173, 1432, 12).data;
        // Only the first png.length bytes are compared, and Arrays.copyOf pads a shorter blob with
        // zeros. A blob that starts with the plain PNG therefore fails, which shows the data is
        // stored transformed.
        assertFalse(Arrays.equals(png, Arrays.copyOf(stored, png.length)));
        // Once the server is stopped, the provider can get the tile only from the database, and it
        // must still return the original PNG bytes.
        server.stop();
        assertArrayEquals(png, new MirorixTileProvider(type).getTile(2173, 1432, 12).data);
    }

    @Test
    public void v1DatabaseIsUpgradedAndItsTilesStillRead() throws Exception {
        // SQLite does not create missing directories, so the AlpRegio folder is made before the
        // file is opened.
        database().getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(database(), null);
        // Builds the older schema by hand: a tiles table keyed by the same zoom/x/y number and
        // tagged with the layer name, at version 1.
        db.execSQL("CREATE TABLE tiles (id INTEGER PRIMARY KEY AUTOINCREMENT, key INTEGER, provider TEXT, tile BLOB)");
        ContentValues values = new ContentValues();
        // Traced: 49152 + 2000 = 51152, times 4096 is 209518592, plus 1400 gives 209519992. The
        // tile lies outside the download, so it can only be read later if it survives the upgrade.
        values.put("key", 209519992L); // tile 2000/1400 at zoom 12, outside the saved area
        values.put("provider", MapLayerType.MIRORIX_OSM.name());
        values.put("tile", new byte[] {1, 2, 3});
        db.insert("tiles", null, values);
        db.setVersion(1);
        db.close();
        assertEquals(get(R.string.Download_erfolgreich_), download(true));
        db = SQLiteDatabase.openDatabase(database().getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(2, db.getVersion());
        db.close();
        server.stop();
        // With the server down, the three bytes can only come from the upgraded database.
        assertArrayEquals(new byte[] {1, 2, 3}, new MirorixTileProvider(MapLayerType.MIRORIX_OSM).getTile(2000, 1400, 12).data);
    }

    @Test
    public void withoutExternalStorageTheTaskReportsNoSdCard() throws Exception {
        assertEquals(get(R.string.Download_fehlgeschlagen__Es_konnte_keine_SD_Karte_gefunden_werden_), download(false));
    }

    @Test
    public void inOfflineModeTheDownloadReportsItsMessageAndFetchesNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored for the second half of the test.
        NetworkInfo mobile = cm.getActiveNetworkInfo();
        // With no active network, the task must report the connection message.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(get(R.string.Download_fehlgeschlagen__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung), download(true));
        // the offline-mode setting on and a network present (no WLAN): downloading is disabled
        shadowOf(cm).setActiveNetworkInfo(mobile);
        // commit writes synchronously, so the setting is in place before the task reads it.
        MyApplication.getAppContext().getSharedPreferences("preferences_map_settings", 0).edit().putBoolean("offline_mode", true).commit();
        assertEquals(get(R.string.Der_Download_von_Karten_ist_deaktiviert_), download(true));
        // Neither refusal got as far as creating the tile database file.
        assertFalse(database().exists());
    }

    /**
     * Resolves a string resource through the application context, giving the same texts the task
     * shows.
     */
    private static String get(int resId) {
        return MyApplication.getAppContext().getString(resId);
    }
}
