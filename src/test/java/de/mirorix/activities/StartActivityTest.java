package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.ListView;

import de.mirorix.ServerTestBase;
import de.mirorix.alpregio.Besen.R;
import de.mirorix.application.MyApplication;
import de.mirorix.fragments.DetailListFragment;
import de.mirorix.fragments.IDetailListFragment.DetailListTabType;
import de.mirorix.location.LocationManagement;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends ServerTestBase {

    /** Starts the launcher and waits for its main menu. */
    public static StartActivity launcher() throws Exception {
        final StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor(() -> ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof ListView);
        return activity;
    }

    public static List<String> entries(StartActivity launcher) {
        ListView menu = (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        List<String> entries = new ArrayList<String>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            entries.add((String) menu.getAdapter().getItem(i));
        }
        return entries;
    }

    /** Clicks the main menu's entry and returns the intent it starts. */
    public static Intent open(StartActivity launcher, String entry) {
        ListView menu = (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        menu.performItemClick(null, entries(launcher).indexOf(entry), 0);
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** The intent of the list of the whole tree, as the main menu's entry of the tree starts it. */
    public static Intent treeListIntent(StartActivity launcher, String tree) {
        return open(launcher, tree);
    }

    @Test
    public void mainMenuOpensTheListOfEachTreeAndFavouriteList() throws Exception {
        StartActivity activity = launcher();
        List<String> entries = entries(activity);
        assertEquals(entries.toString(), 0, entries.indexOf("Touren"));
        assertTrue(entries.containsAll(java.util.Arrays.asList("POIs", "Hütten", "Angebote", "Skigebiete", "Aktuelle Bedingungen", "Merkzettel", "Meine Tracks")));

        Intent tours = treeListIntent(activity, "Touren");
        assertEquals(DetailListTabActivity.class.getName(), tours.getComponent().getClassName());
        assertEquals(DetailListTabActivity.MODE_CATEGORY, tours.getIntExtra("ACTIVITY_MODE", 0));
        assertEquals("TOUR", tours.getStringExtra("treeType"));
        assertEquals("10,15", tours.getStringExtra("categoryIds"));

        assertEquals(DetailListTabActivity.MODE_TRACKS, open(activity, "Meine Tracks").getIntExtra("ACTIVITY_MODE", 0));
    }

    @Test
    public void distanceTabListsTheNearestTourFirstWithItsDistance() throws Exception {
        // the device stands by "Am Bach entlang"; the location the set-up's LocalService started is dropped
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.481);
        here.setLongitude(11.061);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) MyApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ReflectionHelpers.setStaticField(LocationManagement.class, "unique", null);
        ReflectionHelpers.setStaticField(LocationManagement.class, "CURRENT_LOCATION", null);

        final DetailListTabActivity tours = Robolectric.buildActivity(DetailListTabActivity.class, treeListIntent(launcher(), "Touren")).setup().get();
        assertEquals(tours.getString(R.string.Entfernung), tours.getSupportActionBar().getSelectedTab().getText());
        waitFor(() -> DetailListScreenTest.titles(tours, DetailListTabType.DISTANCE).size() == 2);
        assertEquals("Am Bach entlang", DetailListScreenTest.titles(tours, DetailListTabType.DISTANCE).get(0));
        DetailListFragment f = (DetailListFragment) tours.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        StringBuilder row = new StringBuilder();
        DetailListScreenTest.texts(f.getListAdapter().getView(0, null, f.getListView()), row);
        assertEquals("Am Bach entlang|134 m|", row.toString());
    }
}
