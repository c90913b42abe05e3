package de.mirorix.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.mirorix.ServerTestBase;
import de.mirorix.fragments.IDetailListFragment.DetailListTabType;
import de.mirorix.objects.TourOrPoi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends ServerTestBase {

    private static final List<String> BOTH = Arrays.asList("Am Bach entlang", "Gipfelrunde am Hochkopf");

    private static View content(StartActivity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static List<String> entries(ListView menu) {
        List<String> entries = new ArrayList<String>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            entries.add((String) menu.getAdapter().getItem(i));
        }
        return entries;
    }

    /** The menu shown once it holds the entry. */
    private static ListView menu(final StartActivity activity, final String entry) throws Exception {
        waitFor(() -> content(activity) instanceof ListView && entries((ListView) content(activity)).contains(entry));
        return (ListView) content(activity);
    }

    /** Taps the entry and returns the intent it starts. */
    private static Intent tap(StartActivity activity, ListView menu, String entry) {
        menu.performItemClick(null, entries(menu).indexOf(entry), 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The list screen of the intent, loaded: all its objects arrive at once (one request for up to 40). */
    private static DetailListTabActivity list(Intent intent) throws Exception {
        final DetailListTabActivity list = Robolectric.buildActivity(DetailListTabActivity.class, intent).setup().get();
        waitFor(() -> list.getObjectContainer().size() > 0);
        return list;
    }

    private static StartActivity start() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    @Test
    public void treeEntryOpensItsCategoryMenu() throws Exception {
        StartActivity activity = start();
        ListView menu = menu(activity, "Meine Tracks");
        List<String> entries = entries(menu);
        assertEquals(entries.toString(), 0, entries.indexOf("Touren"));
        assertTrue(entries.containsAll(Arrays.asList("POIs", "Hütten", "Angebote", "Skigebiete", "Aktuelle Bedingungen", "Regionen", "Merkzettel")));
        assertEquals(DetailListTabActivity.MODE_TRACKS, tap(activity, menu, "Meine Tracks").getIntExtra("ACTIVITY_MODE", 0));

        menu.performItemClick(null, 0, 0);
        ListView categories = menu(activity, "Wandern");
        assertEquals(Arrays.asList("Touren", "Wandern", "Skitour"), entries(categories));
        assertEquals("Touren", activity.getSupportActionBar().getTitle());
        Intent hiking = tap(activity, categories, "Wandern");
        assertArrayEquals(new int[] {0}, hiking.getIntArrayExtra("positions"));
        assertEquals(BOTH, DetailListScreenTest.titles(list(hiking), DetailListTabType.ALPHABET));
        Intent tours = tap(activity, categories, "Touren");
        assertEquals("10,15", tours.getStringExtra("categoryIds"));
        assertEquals(BOTH, DetailListScreenTest.titles(list(tours), DetailListTabType.ALPHABET));
    }

    @Test
    public void regionMenuOpensTheToursOfARegionWithItsSubRegions() throws Exception {
        StartActivity activity = start();
        tap(activity, menu(activity, "Regionen"), "Regionen");
        ListView regions = menu(activity, "Bachtal");
        assertEquals(Arrays.asList("In meiner Umgebung", "Ferienregion", "Hochkopfgebiet", "Hochkopf Nord", "Hochkopf Süd", "Bachtal"),
                entries(regions));
        assertEquals(Arrays.asList("Am Bach entlang"), DetailListScreenTest.titles(list(tap(activity, regions, "Bachtal")), DetailListTabType.ALPHABET));
        assertEquals(Arrays.asList("Gipfelrunde am Hochkopf"),
                DetailListScreenTest.titles(list(tap(activity, regions, "Hochkopfgebiet")), DetailListTabType.ALPHABET));
    }

    @Test
    public void surroundingsRowListsTheToursNearestFirst() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.48); // at "Am Bach entlang", about 4 km from "Gipfelrunde am Hochkopf"
        here.setLongitude(11.06);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        StartActivity activity = start();
        tap(activity, menu(activity, "Regionen"), "Regionen");
        List<String> titles = new ArrayList<String>();
        // in the order the server sends them: it sorts by the distance from the location sent
        for (TourOrPoi tour : list(tap(activity, menu(activity, "In meiner Umgebung"), "In meiner Umgebung")).getObjectContainer()) {
            titles.add(tour.getTitle());
        }
        assertEquals(BOTH, titles);
    }

    @Test
    public void backFromASubMenuShowsTheMainMenu() throws Exception {
        StartActivity activity = start();
        tap(activity, menu(activity, "Regionen"), "Regionen");
        menu(activity, "Bachtal");
        activity.onBackPressed();
        assertTrue(entries(menu(activity, "Meine Tracks")).contains("Touren"));
        assertEquals(activity.getString(de.mirorix.alpregio.Besen.R.string.app_name), activity.getSupportActionBar().getTitle());
    }
}
