/*
 * Robolectric tests that drive the launcher's list menus and the list screens they start, with
 * requests answered by the server that ServerTestBase runs, whose waitFor polls a condition. The
 * launcher fills its menu later, so launcher() and shows() poll until the expected row is there,
 * and entries() reads the rows from the menu's adapter. open() clicks a row and takes the intent
 * it started; it returns null where the row only swaps in a sub-menu. treeListIntent() and list()
 * build on these. The other test classes reuse the public helpers, which work only while the menu
 * is shown.
 */
package de.mirorix.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.mirorix.ServerTestBase;
import de.mirorix.alpregio.Besen.R;
import de.mirorix.api.OAApiV2;
import de.mirorix.application.MyApplication;
import de.mirorix.framework.AsynchronousTask;
import de.mirorix.fragments.DetailListFragment;
import de.mirorix.fragments.IDetailListFragment.DetailListTabType;
import de.mirorix.location.LocationManagement;
import de.mirorix.objects.TourOrPoi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends ServerTestBase {

    /**
     * The two tour titles the server holds; the order is alphabetical and is also nearest-first
     * from the spot the surroundings test simulates.
     */
    private static final List<String> BOTH = Arrays.asList("Am Bach entlang", "Gipfelrunde am Hochkopf");

    /** Starts the launcher and waits for its main menu. */
    public static StartActivity launcher() throws Exception {
        // setup() drives the activity to resumed, but its menu rows may not be there yet, hence
        // the wait below.
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // "Meine Tracks" is in the main menu and not in the category sub-menus, so waiting for it
        // means the main menu is shown.
        shows(activity, "Meine Tracks");
        return activity;
    }

    /** Waits until the menu shown holds the entry. */
    private static void shows(final StartActivity launcher, final String entry) throws Exception {
        // The ListView check comes first because entries() casts the content to ListView and would
        // throw while another view is shown.
        waitFor(() -> content(launcher) instanceof ListView && entries(launcher).contains(entry));
    }

    private static View content(StartActivity launcher) {
        // The first child of android.R.id.content is the view the activity set as its content,
        // which is the menu here.
        return ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static List<String> entries(StartActivity launcher) {
        ListView menu = (ListView) content(launcher);
        List<String> entries = new ArrayList<String>();
        // Reading the adapter rather than child views counts rows that are not laid out; its items
        // are expected to be plain strings.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            entries.add((String) menu.getAdapter().getItem(i));
        }
        return entries;
    }

    /** Clicks the entry of the menu shown and returns the intent it starts (null where it opens a sub-menu). */
    public static Intent open(StartActivity launcher, String entry) {
        ((ListView) content(launcher)).performItemClick(null, entries(launcher).indexOf(entry), 0);
        // Robolectric hands back, and removes from its queue, the oldest intent started since the
        // last call, or null if none was started.
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** The intent of the list of the whole tree: the first row of the tree's category menu; then back to the main menu. */
    public static Intent treeListIntent(StartActivity launcher, String tree) throws Exception {
        // The first click on the tree's row only opens its category menu, whose first row repeats
        // the tree's name; the second click hits that row and starts the list.
        open(launcher, tree);
        Intent intent = open(launcher, tree);
        // Going back and waiting for the main menu leaves the launcher where the caller found it.
        launcher.onBackPressed();
        shows(launcher, "Meine Tracks");
        return intent;
    }

    /** The list screen of the intent, loaded: all its objects arrive at once (one request for up to 40). */
    private static DetailListTabActivity list(Intent intent) throws Exception {
        final DetailListTabActivity list = Robolectric.buildActivity(DetailListTabActivity.class, intent).setup().get();
        waitFor(() -> list.getObjectContainer().size() > 0);
        return list;
    }

    @Test
    public void treeEntryOpensItsCategoryMenu() throws Exception {
        StartActivity activity = launcher();
        List<String> entries = entries(activity);
        // The entries are the assertion's message, so a failure shows the whole menu; "Touren"
        // must be the first row.
        assertEquals(entries.toString(), 0, entries.indexOf("Touren"));
        assertTrue(entries.containsAll(Arrays.asList("POIs", "Hütten", "Angebote", "Skigebiete", "Aktuelle Bedingungen", "Regionen", "Merkzettel")));
        // The default 0 makes a missing ACTIVITY_MODE extra fail against MODE_TRACKS.
        assertEquals(DetailListTabActivity.MODE_TRACKS, open(activity, "Meine Tracks").getIntExtra("ACTIVITY_MODE", 0));

        // Opens the sub-menu only; no intent is started, so the result is ignored.
        open(activity, "Touren");
        assertEquals(Arrays.asList("Touren", "Wandern", "Skitour"), entries(activity));
        assertEquals("Touren", activity.getSupportActionBar().getTitle());
        Intent hiking = open(activity, "Wandern");
        // Position 0 fits "Wandern" being the first child of the tour tree, as ApiClientsTest also
        // expects.
        assertArrayEquals(new int[] {0}, hiking.getIntArrayExtra("positions"));
        assertEquals(BOTH, DetailListScreenTest.titles(list(hiking), DetailListTabType.ALPHABET));
        // The sub-menu's "Touren" row lists the whole tree: the ids of all its categories,
        // comma-joined, as "10,15".
        Intent tours = open(activity, "Touren");
        assertEquals(DetailListTabActivity.MODE_CATEGORY, tours.getIntExtra("ACTIVITY_MODE", 0));
        assertEquals("TOUR", tours.getStringExtra("treeType"));
        assertEquals("10,15", tours.getStringExtra("categoryIds"));
        assertEquals(BOTH, DetailListScreenTest.titles(list(tours), DetailListTabType.ALPHABET));
    }

    @Test
    public void regionMenuOpensTheToursOfARegionWithItsSubRegions() throws Exception {
        StartActivity activity = launcher();
        open(activity, "Regionen");
        // "In meiner Umgebung" comes first, then the regions, each followed by its sub-regions.
        assertEquals(Arrays.asList("In meiner Umgebung", "Ferienregion", "Hochkopfgebiet", "Hochkopf Nord", "Hochkopf Süd", "Bachtal"),
                entries(activity));
        // Each region row starts a list holding only that region's tour.
        assertEquals(Arrays.asList("Am Bach entlang"), DetailListScreenTest.titles(list(open(activity, "Bachtal")), DetailListTabType.ALPHABET));
        assertEquals(Arrays.asList("Gipfelrunde am Hochkopf"),
                DetailListScreenTest.titles(list(open(activity, "Hochkopfgebiet")), DetailListTabType.ALPHABET));
    }

    @Test
    public void surroundingsRowListsTheToursNearestFirst() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.48); // at "Am Bach entlang", about 4 km from "Gipfelrunde am Hochkopf"
        here.setLongitude(11.06);
        // The location is simulated before the launcher starts, so it is there when the
        // surroundings row sends its request.
        shadowOf((LocationManager) MyApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        StartActivity activity = launcher();
        open(activity, "Regionen");
        List<String> titles = new ArrayList<String>();
        // in the order the server sends them: it sorts by the distance from the location sent
        for (TourOrPoi tour : list(open(activity, "In meiner Umgebung")).getObjectContainer()) {
            titles.add(tour.getTitle());
        }
        // Here BOTH is the order of distance from the simulated spot, "Am Bach entlang" first.
        assertEquals(BOTH, titles);
    }

    @Test
    public void reloadEndingOverACategoryMenuKeepsItAndBackShowsTheMainMenu() throws Exception {
        // The controller is kept so the test can drive the lifecycle step by step.
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity activity = controller.get();
        shows(activity, "Meine Tracks");
        // Stopping and then restarting the activity stands for going to another screen and coming
        // back, which triggers the reload.
        controller.pause().stop();
        // the reload after returning from a list waits for the trees while "Touren" is tapped
        synchronized (OAApiV2.instance(activity)) {
            controller.restart().resume();
            open(activity, "Touren");
        }
        // AsynchronousTask keeps its pool in a private static field; waiting until no task is
        // active and then idling the main looper runs the posted results, so the checks see the
        // state after the reload.
        ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(AsynchronousTask.class, "THREAD_POOL");
        waitFor(() -> pool.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The category menu opened during the reload must still be shown, with its title.
        assertEquals(Arrays.asList("Touren", "Wandern", "Skitour"), entries(activity));
        assertEquals("Touren", activity.getSupportActionBar().getTitle());
        // Back from the category menu must bring the main menu and the app name as the title
        // again.
        activity.onBackPressed();
        shows(activity, "Meine Tracks");
        assertTrue(entries(activity).contains("Touren"));
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void distanceTabListsTheNearestTourFirstWithItsDistance() throws Exception {
        // the device stands by "Am Bach entlang"; the location the set-up's LocalService started is dropped
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.481);
        here.setLongitude(11.061);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) MyApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Nulling both static fields by reflection drops the earlier location, so location
        // handling starts again from the last known one set above.
        ReflectionHelpers.setStaticField(LocationManagement.class, "unique", null);
        ReflectionHelpers.setStaticField(LocationManagement.class, "CURRENT_LOCATION", null);

        // treeListIntent gives the intent for the whole tour tree; the list screen is built from
        // it here so its tabs can be read.
        final DetailListTabActivity tours = Robolectric.buildActivity(DetailListTabActivity.class, treeListIntent(launcher(), "Touren")).setup().get();
        assertEquals(tours.getString(R.string.Entfernung), tours.getSupportActionBar().getSelectedTab().getText());
        // Waits until both tours are in the distance tab before reading their order.
        waitFor(() -> DetailListScreenTest.titles(tours, DetailListTabType.DISTANCE).size() == 2);
        assertEquals("Am Bach entlang", DetailListScreenTest.titles(tours, DetailListTabType.DISTANCE).get(0));
        DetailListFragment f = (DetailListFragment) tours.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        StringBuilder row = new StringBuilder();
        DetailListScreenTest.texts(f.getListAdapter().getView(0, null, f.getListView()), row);
        // The row's texts are gathered in view order, each followed by a bar: the title, then the
        // distance.
        assertEquals("Am Bach entlang|134 m|", row.toString());
    }
}
