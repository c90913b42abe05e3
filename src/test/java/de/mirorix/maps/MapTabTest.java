/*
 * Drives the map tab of the tour list and details screens through Robolectric against the test
 * server of ServerTestBase. It checks which tile layers are drawn, how the layer and sub-layer
 * menus change the stored map setting, offline tile storage and its directory settings, the
 * compass and the place search. The helpers read the map's private overlay list by reflection, so
 * assertions compare layer types in draw order. Most tests start with openTourListMap, which waits
 * until the default summer hiking stack is drawn before anything is clicked. toggleSubLayer needs
 * the sub-layer dialog that chooseLayer leaves open. Setting.map() and MapLayerContainer.instance
 * are read by the activities too, so some tests set the selected layer before opening a screen.
 */
package de.mirorix.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.Address;
import android.location.Geocoder;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import de.mirorix.ServerTestBase;
import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.SettingsActivity;
import de.mirorix.activities.StartActivity;
import de.mirorix.alpregio.Besen.R;
import de.mirorix.application.MyApplication;
import de.mirorix.application.Setting;
import de.mirorix.saveoffline.TileDatabaseUtils;
import de.mirorix.saveoffline.TileSQLite;
import de.mirorix.tileproviders.MirorixUrlTileProvider;
import de.mirorix.utils.DownloadProgressDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapTabTest extends ServerTestBase {
    /**
     * Expected draw order of the tour list map: base layer, summer layer, hiking ways sub-layer.
     * openTourListMap waits for exactly this list, and tests index overlays 1 and 2 as the summer
     * and hiking overlays.
     */
    private static final List<MapLayerType> SUMMER_HIKING = Arrays.asList(MapLayerType.MIRORIX_OSM,
            MapLayerType.OUTDOORACTIVE_SUMMER, MapLayerType.OA_HIKING_WAYS_LAYER);

    /**
     * getDeclaredField does not search superclasses, so the field must be declared on the object's
     * runtime class itself; otherwise NoSuchFieldException fails the test.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @SuppressWarnings("unchecked")
    private static List<TileOverlay> overlays(View map) throws Exception {
        // The list held in field mOverlays of the object that MapView.getMap returns; its order is
        // the order in which overlays were added.
        return (List<TileOverlay>) field(((MapView) map).getMap(), "mOverlays");
    }

    /** The layer types the map stand-in draws, in draw order. */
    private static List<Object> shown(View map) throws Exception {
        List<Object> types = new ArrayList<Object>();
        for (TileOverlay overlay : overlays(map)) {
            // Each overlay keeps its TileOverlayOptions in mOptions, and the provider found there
            // must declare an mLayerType field, or the reflection call throws.
            types.add(field(((TileOverlayOptions) field(overlay, "mOptions")).getTileProvider(), "mLayerType"));
        }
        return types;
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        // Matches by class and, when text is given, by exact displayed text. The cast to TextView
        // means a text filter only works for TextView types such as Button or EditText.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        // Depth-first search in child order, so with two views of the same label the earlier one
        // wins. It returns null when nothing matches, and callers that click the result then fail
        // with a NullPointerException.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View mapTab(Activity activity) {
        // The map tab is the fragment tagged "MAP"; its view is searched by the other helpers.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("MAP").getView();
    }

    private static MapView map(View tab) {
        return find(tab, MapView.class, null);
    }

    /** Chooses the main layer in the map tab's layer menu, which then shows the layer's sub-layer menu. */
    private static MainMapLayer chooseLayer(View tab, MapLayerType type) {
        // Opens the layer menu through the button labelled with R.string.Karte.
        find(tab, Button.class, tab.getContext().getString(R.string.Karte)).performClick();
        MapLayerContainer container = MapLayerContainer.instance(tab.getContext());
        int index = 0;
        // Assumes the menu lists the container's layers in container order, so the item index
        // equals the container index.
        while (container.getLayer(index).getLayerType() != type) {
            index++;
        }
        // Clicking the item selects that layer. The test flows then expect its sub-layer menu as
        // the latest dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        return container.getLayer(index);
    }

    /** Switches the sub-layer of that type in the sub-layer menu that chooseLayer left open. */
    private static void toggleSubLayer(MainMapLayer layer, MapLayerType type) {
        int sub = 0;
        // Sub-layer positions in the layer's list are taken to equal item positions in the open
        // dialog.
        while (layer.getSubLayer(sub).getLayerType() != type) {
            sub++;
        }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(sub);
    }

    private static View openTourListMap() throws Exception {
        // Extras open the tour tree for category "10", starting on the map tab.
        Intent intent = new Intent(MyApplication.getAppContext(), DetailListTabActivity.class).putExtra("treeType", "TOUR")
                .putExtra("categoryIds", "10").putExtra("startTabKey", "map");
        final View tab = mapTab(Robolectric.buildActivity(DetailListTabActivity.class, intent).setup().get());
        // waitFor polls until the full summer hiking stack is drawn, so tile overlays exist before
        // a test clicks or indexes them.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shown(find(tab, MapView.class, null)).equals(SUMMER_HIKING);
            }
        });
        return tab;
    }

    private static void waitForTile(final TileOverlay overlay) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Non-null once the overlay has a bitmap for tile x 271, y 180 at zoom 9, the same
                // tile that other tests fetch from a provider and store in the database.
                return overlay.getTileBitmap(271, 180, 9) != null;
            }
        });
    }

    @Test
    public void tourListMapShowsSummerLayerWithCategorySubLayersAndLoadsTilesFromServer() throws Exception {
        View tab = openTourListMap();
        // subList(1, 3) takes overlays 1 and 2, the summer and hiking ways layers of
        // SUMMER_HIKING; the base overlay at 0 is not waited for.
        for (TileOverlay overlay : overlays(map(tab)).subList(1, 3)) {
            waitForTile(overlay);
        }
    }

    @Test
    public void choosingWinterLayerInMenuStoresItAndChangesOverlays() throws Exception {
        View tab = openTourListMap();
        // Storing the base type first makes the next assertion prove that the menu click wrote the
        // winter layer, not that it was already stored.
        Setting.map().setSelectedMapLayer(MapLayerType.MIRORIX_OSM);
        MainMapLayer layer = chooseLayer(tab, MapLayerType.OUTDOORACTIVE_WINTER);
        assertEquals(MapLayerType.OUTDOORACTIVE_WINTER, Setting.map().getSelectedMapLayer());
        List<Object> shown = shown(find(tab, MapView.class, null));
        // The drawn list is the failure message, so a failed run shows what the map actually drew.
        assertTrue(shown.toString(), shown.contains(MapLayerType.OUTDOORACTIVE_WINTER) && !shown.contains(MapLayerType.OUTDOORACTIVE_SUMMER));
        // then the menu offers the winter layer's sub-layers: switching on the gradient layer stores and draws it
        toggleSubLayer(layer, MapLayerType.OA_GRADIENT_DEGREES_LAYER);
        // The third argument is the default false, so true here can only come from a stored value.
        assertTrue(Setting.map().getSubLayerState(MapLayerType.OUTDOORACTIVE_WINTER, MapLayerType.OA_GRADIENT_DEGREES_LAYER, false));
        assertTrue(shown(find(tab, MapView.class, null)).contains(MapLayerType.OA_GRADIENT_DEGREES_LAYER));
    }

    @Test
    public void tileOfOfflineDatabaseIsServedWithServerStopped() throws Exception {
        // The tile database is expected on mounted external storage, the default place that a
        // later test checks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Fetches the real PNG from the test server while it still runs, so the stored tile holds
        // exactly what the server serves.
        byte[] png = new MirorixUrlTileProvider(MapLayerType.OUTDOORACTIVE_SUMMER.getBaseUrl()).getTile(271, 180, 9).data;
        SQLiteDatabase db = TileDatabaseUtils.getTilesDatabase();
        new TileSQLite(db).storeTile(db, 271, 180, 9, MapLayerType.OUTDOORACTIVE_SUMMER, png);
        // Closed before the activity opens the same database file.
        db.close();
        View tab = openTourListMap();
        // Stopping the server after the map is open leaves the database as the only source for
        // overlay 1, the summer layer.
        server.stop();
        waitForTile(overlays(map(tab)).get(1));
    }

    @Test
    public void compassShowsDegreesAndDirectionOfSensorValue() throws Exception {
        View tab = openTourListMap();
        find(tab, Button.class, tab.getContext().getString(R.string.Kompass)).performClick();
        SensorManager sensors = (SensorManager) tab.getContext().getSystemService(Context.SENSOR_SERVICE);
        // An orientation event whose first value, the azimuth, is 100.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION), new float[] { 100f, 0f, 0f }).build());
        assertEquals("100\u00b0", ((TextView) tab.findViewById(R.id.compassLayerDegrees)).getText().toString());
        // 100 degrees is expected to fall into the sector labelled "O".
        assertEquals("O", ((TextView) tab.findViewById(R.id.compassLayerDirection)).getText().toString());
    }

    private static List<Object> detailsMap(String id, String type, String qrCode) throws Exception {
        return shown(map(detailsTab(id, type, qrCode)));
    }

    private static View detailsTab(String id, String type, String qrCode) throws Exception {
        Intent intent = new Intent(MyApplication.getAppContext(), DetailsTabActivity.class).putExtra("objectId", id)
                .putExtra("objectType", type).putExtra("startTabKey", "map");
        if (qrCode != null) {
            intent.putExtra("qrCodeContent", qrCode);
        }
        final DetailsTabActivity activity = Robolectric.buildActivity(DetailsTabActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the object data has loaded, since the details map picks its layers
                // from that object.
                return activity.getCurrentObjectData() != null;
            }
        });
        return mapTab(activity);
    }

    @Test
    public void skiResortDetailsMapSelectsWinterLayer() throws Exception {
        MapLayerContainer container = MapLayerContainer.instance(MyApplication.getAppContext());
        // Selects the base layer first, so the winter layers asserted next must come from the ski
        // resort object and not from a stored choice.
        container.setLayerSelected(container.getLayerByType(MapLayerType.MIRORIX_OSM));
        assertEquals(Arrays.asList(MapLayerType.MIRORIX_OSM_WINTER, MapLayerType.OUTDOORACTIVE_WINTER),
                detailsMap("4001", "skiresort", null));
    }

    @Test
    public void qrCodeWithCyclingSelectsCycleWaysSubLayer() throws Exception {
        // The qrCodeContent extra ending in "cycling" is expected to put the cycle ways sub-layer
        // on the summer layer.
        assertEquals(Arrays.asList(MapLayerType.OUTDOORACTIVE_SUMMER, MapLayerType.OA_CYCLE_WAYS_LAYER),
                detailsMap("1001", "tour", "alpregio://tour/1001/cycling"));
    }

    private static void saveVisibleAreaUntilCancelled() throws Exception {
        View tab = openTourListMap();
        find(tab, Button.class, tab.getContext().getString(R.string.Offline_speichern)).performClick();
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // the visible area's tiles over the saveable layers' zoom ranges
        waitFor(() -> (Long) field(dialog, "mBytesToLoad") > 0);
        // The neutral button cancels the download; the wait then checks that the dialog closes.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void savingVisibleAreaLoadsItsTilesUntilCancelled() throws Exception {
        // Mounted external storage gives the default save place a target.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        saveVisibleAreaUntilCancelled();
    }

    /** The settings screen, opened from the launcher's options menu. */
    private static Activity settings() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The click records the started intent instead of starting it, so the test checks the
        // target class and builds SettingsActivity from the same intent.
        shadowOf(start).clickMenuItem(R.id.start_menu_settings);
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static File typeManualDirectory(Activity settings) {
        // A directory inside the app's files directory, created so that the typed path exists.
        File directory = new File(MyApplication.getAppContext().getFilesDir(), "maps");
        directory.mkdirs();
        TextView input = (TextView) settings.findViewById(R.id.settings_manual_directory);
        input.setText(directory.getPath());
        // The done action is expected to commit the typed path, since no other control is pressed.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return directory;
    }

    @Test
    public void offlineModeOnMobileDataFetchesNoTilesAndDisablesSavingUntilSwitchedOff() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network, the case in which offline mode is expected to stop
        // downloads.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        ((CompoundButton) settings().findViewById(R.id.settings_offline_mode)).setChecked(true);
        View tab = openTourListMap();
        TileOverlayOptions options = (TileOverlayOptions) field(overlays(map(tab)).get(1), "mOptions");
        // assertSame checks for the NO_TILE constant itself, meaning the provider fetches nothing
        // at all.
        assertSame(TileProvider.NO_TILE, options.getTileProvider().getTile(271, 180, 9));
        find(tab, Button.class, tab.getContext().getString(R.string.Offline_speichern)).performClick();
        // The save click may first show a download dialog; the test waits until the latest dialog
        // is another kind and then expects the "download disabled" message.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof DownloadProgressDialog));
        assertEquals(tab.getContext().getString(R.string.Der_Download_von_Karten_ist_deaktiviert_),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((CompoundButton) settings().findViewById(R.id.settings_offline_mode)).setChecked(false);
        // After offline mode is switched off, a freshly opened map loads the tile from the server
        // again.
        waitForTile(overlays(map(openTourListMap())).get(1));
    }

    @Test
    public void manualDirectoryTypedInHoldsTheNextSavedAreaAndIsOfferedNextTime() throws Exception {
        File directory = typeManualDirectory(settings());
        saveVisibleAreaUntilCancelled();
        // The area saved after typing the path goes into offline_tiles.sqlite inside that
        // directory.
        assertTrue(new File(directory, "offline_tiles.sqlite").exists());
        AutoCompleteTextView input = (AutoCompleteTextView) settings().findViewById(R.id.settings_manual_directory);
        // Reopening settings offers the used path as the first suggestion.
        assertEquals(directory.getPath(), input.getAdapter().getItem(0));
    }

    @Test
    public void manualDirectorySwitchedOffSavesToTheDefaultPlaceAgain() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity settings = settings();
        File directory = typeManualDirectory(settings);
        ((CompoundButton) settings.findViewById(R.id.settings_use_manual_directory)).setChecked(false);
        saveVisibleAreaUntilCancelled();
        // With the manual directory off, the file goes under AlpRegio on external storage, and the
        // typed directory stays empty.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "AlpRegio/offline_tiles.sqlite").exists());
        assertFalse(new File(directory, "offline_tiles.sqlite").exists());
    }

    @Test
    public void chosenLayerGetsItsStoredSubLayersAfterSkiResortMap() throws Exception {
        // Stored state: base layer selected, and for the winter layer its MIRORIX_OSM_WINTER
        // sub-layer off and the ski resorts sub-layer on.
        Setting.map().setSelectedMapLayer(MapLayerType.MIRORIX_OSM);
        Setting.map().setSubLayerState(MapLayerType.OUTDOORACTIVE_WINTER, MapLayerType.MIRORIX_OSM_WINTER, false);
        Setting.map().setSubLayerState(MapLayerType.OUTDOORACTIVE_WINTER, MapLayerType.OA_SKIRESORTS_LAYER, true);
        View tab = detailsTab("4001", "skiresort", null);
        chooseLayer(tab, MapLayerType.OUTDOORACTIVE_WINTER);
        // Choosing winter in the menu is expected to apply the stored sub-layer states rather than
        // the ski resort defaults.
        assertEquals(Arrays.asList(MapLayerType.OUTDOORACTIVE_WINTER, MapLayerType.OA_SKIRESORTS_LAYER), shown(map(tab)));
        chooseLayer(tab, MapLayerType.OUTDOORACTIVE_SUMMER);
        assertEquals(MapLayerType.OUTDOORACTIVE_SUMMER, Setting.map().getSelectedMapLayer());
        // Going back to summer draws the base layer again.
        assertTrue(shown(map(tab)).contains(MapLayerType.MIRORIX_OSM));
    }

    @Test
    public void summerTilesInTopoAreaLoadAgainAfterTopoIsSwitchedOff() throws Exception {
        View tab = openTourListMap();
        MainMapLayer summer = chooseLayer(tab, MapLayerType.OUTDOORACTIVE_SUMMER);
        toggleSubLayer(summer, MapLayerType.TOPO_LAYER);
        assertTrue(shown(map(tab)).contains(MapLayerType.TOPO_LAYER));
        toggleSubLayer(summer, MapLayerType.TOPO_LAYER);
        // Indexes in shown and in overlays match, because shown is built from overlays in order.
        final TileOverlay overlay = overlays(map(tab)).get(shown(map(tab)).indexOf(MapLayerType.OUTDOORACTIVE_SUMMER));
        // a tile at zoom 12 inside the topo area (47.5 N, 11.5 E)
        waitFor(() -> overlay.getTileBitmap(2178, 1432, 12) != null);
    }

    @Test
    public void googleSatelliteSetsItsMapTypeWithoutOverlaysAndSummerDrawsItsOverlaysAgain() throws Exception {
        View tab = openTourListMap();
        chooseLayer(tab, MapLayerType.GOOGLE_SATELLITE);
        // The satellite choice sets the map type and removes every tile overlay.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, field(map(tab).getMap(), "mMapType"));
        assertTrue(overlays(map(tab)).isEmpty());
        chooseLayer(tab, MapLayerType.OUTDOORACTIVE_SUMMER);
        // Back on summer the map type is MAP_TYPE_NONE, so only tile overlays are drawn.
        assertEquals(GoogleMap.MAP_TYPE_NONE, field(map(tab).getMap(), "mMapType"));
        assertTrue(shown(map(tab)).contains(MapLayerType.OUTDOORACTIVE_SUMMER));
    }

    @Test
    public void saveIsOfferedForSummerLayerButNotForGoogleLayer() throws Exception {
        View tab = openTourListMap();
        Button save = find(tab, Button.class, tab.getContext().getString(R.string.Offline_speichern));
        // Save is visible for the summer layer and gone after the GOOGLE layer is chosen.
        assertEquals(View.VISIBLE, save.getVisibility());
        chooseLayer(tab, MapLayerType.GOOGLE);
        assertEquals(View.GONE, save.getVisibility());
    }

    /** The platform geocoder, answering the name of one place. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Set by the test before each search; the geocoder shadow reads it on every call.
         */
        static Address place;

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            // Answers only an exact feature name match and ignores maxResults; any other name
            // gives an empty list, the no-result case.
            return name.equals(place.getFeatureName()) ? Arrays.asList(place) : new ArrayList<Address>();
        }
    }

    private static void searchPlace(Activity activity, String name) {
        // Opens the search dialog from the activity's options menu, types into the dialog's first
        // EditText and confirms.
        shadowOf(activity).clickMenuItem(R.id.mapfragment_menu_search);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        find(dialog.getWindow().getDecorView(), EditText.class, null).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void placeSearchMovesMapToFoundAddressElseShowsNoResult() throws Exception {
        final View tab = openTourListMap();
        PlaceGeocoder.place = new Address(Locale.GERMANY);
        PlaceGeocoder.place.setFeatureName("Hochalm");
        PlaceGeocoder.place.setLocality("Talort");
        PlaceGeocoder.place.setLatitude(47.4);
        PlaceGeocoder.place.setLongitude(11.2);
        searchPlace((Activity) tab.getContext(), "Hochalm");
        // The search runs asynchronously, so the test polls until the camera target has exactly
        // the found latitude.
        waitFor(() -> map(tab).getMap().getCameraPosition().target.latitude == 47.4);
        assertEquals(11.2, map(tab).getMap().getCameraPosition().target.longitude, 0);
        // The toast shows the feature name and the locality joined by a newline.
        assertEquals("Hochalm\nTalort", ShadowToast.getTextOfLatestToast());
        PlaceGeocoder.place.setFeatureName(null);
        // Without a feature name, addressToString returns the locality alone.
        assertEquals("Talort", GeocoderTask.addressToString(PlaceGeocoder.place));
        searchPlace((Activity) tab.getContext(), "Nirgendwo");
        // An unknown name must end in the Kein_Ergebnis toast.
        waitFor(() -> tab.getContext().getString(R.string.Kein_Ergebnis).equals(ShadowToast.getTextOfLatestToast()));
    }
}
