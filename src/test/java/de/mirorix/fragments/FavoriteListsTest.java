/*
 * Robolectric tests of the favourite lists: the memo list, lists the user names, copying, moving
 * and deleting entries in edit mode, removing a list, and the old favourites manager with the
 * conversion of its stored memo list. Entries are added directly through the manager from
 * FavoritesAccess or by long click, then checked on freshly opened list screens or in storage.
 * Edits go through the options menu, the row ticks and the action mode menu, then through dialogs:
 * pick() chooses a target list and enterTitle() names a new one. Nulling FavoritesAccess's static
 * manager by reflection makes the next access build a new manager, which is how the conversion is
 * started again.
 */
package de.mirorix.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;

import de.mirorix.ServerTestBase;
import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.StartActivity;
import de.mirorix.activities.StartActivityTest;
import de.mirorix.alpregio.Besen.R;
import de.mirorix.api.FavoriteCategory;
import de.mirorix.api.FavoritesAccess;
import de.mirorix.api.OAApiV1;
import de.mirorix.api.OldFavoritesManager;
import de.mirorix.application.MyApplication;
import de.mirorix.application.PropertyLoader;
import de.mirorix.application.Setting;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.views.NamedItemsView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FavoriteListsTest extends ServerTestBase {

    /**
     * Waits for at least the expected count, not exactly it; the tests check the exact content
     * afterwards.
     */
    private static DetailListTabActivity open(Intent intent, final int expected) throws Exception {
        final DetailListTabActivity activity = Robolectric.buildActivity(DetailListTabActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getObjectContainer().size() >= expected;
            }
        });
        return activity;
    }

    private static DetailListTabActivity openList(String name, int expected) throws Exception {
        // A favourites list is opened by its name, given both as header and as category name.
        return open(new Intent(MyApplication.getAppContext(), DetailListTabActivity.class).putExtra("ACTIVITY_MODE", DetailListTabActivity.MODE_FAVORITES)
                .putExtra("headerText", name).putExtra("categoryName", name), expected);
    }

    private static List<String> ids(DetailListTabActivity activity) {
        List<String> ids = new ArrayList<String>();
        for (TourOrPoi element : activity.getObjectContainer()) {
            ids.add(element.getId());
        }
        return ids;
    }

    private static DetailListFragment fragment(DetailListTabActivity activity) {
        return (DetailListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted before the test checks the result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void longClickAndYesPutsTheEntryInTheMemoList() throws Exception {
        DetailListTabActivity list = open(new Intent(MyApplication.getAppContext(), DetailListTabActivity.class)
                .putExtra("treeType", "TOUR").putExtra("categoryIds", "10").putExtra("headerText", "Wandern"), 2);
        ListView view = fragment(list).getListView();
        TourOrPoi entry = (TourOrPoi) view.getAdapter().getItem(0);
        // The long-click listener is called directly for row 0; no row view is needed, so null is
        // passed.
        view.getOnItemLongClickListener().onItemLongClick(view, null, 0, 0);
        confirm();
        assertEquals(Arrays.asList(entry.getId()), ids(openList(list.getString(R.string.Merkzettel), 1)));
    }

    private static FavoritesAccess.IFavoritesManager manager() {
        return FavoritesAccess.getManager(MyApplication.getAppContext());
    }

    private static TourOrPoi entry(String id, String type) {
        // A minimal entry: id, type and the title "Tour " plus the id, as the list screens need.
        TourOrPoi entry = new TourOrPoi();
        entry.setId(id);
        entry.setType(type);
        entry.setTitle("Tour " + id);
        return entry;
    }

    private static DetailListTabActivity memoList(String... ids) throws Exception {
        for (String id : ids) {
            manager().addToMemo(entry(id, "tour"));
        }
        // Opening waits for as many entries as were added.
        return openList(MyApplication.getStringValue(R.string.Merkzettel), ids.length);
    }

    private static List<String> stored(String identifier) {
        List<String> ids = new ArrayList<String>();
        for (TourOrPoi element : manager().getFavorites(identifier)) {
            ids.add(element.getId());
        }
        // Sorted so the ids compare equal to edit()'s sorted result whatever the stored order.
        Collections.sort(ids);
        return ids;
    }

    /** Clicks "edit" in the options menu, ticks the given rows, then clicks the given action mode items. */
    private static List<String> edit(DetailListTabActivity activity, int[] rows, int... itemIds) {
        shadowOf(activity).clickMenuItem(R.id.detaillistfragment_menu_edit);
        ListView view = fragment(activity).getListView();
        List<String> checked = new ArrayList<String>();
        for (int row : rows) {
            // In a row in edit mode, child 1 is a group whose first child is the tick control;
            // clicking it ticks the row as a user would.
            ViewGroup line = (ViewGroup) ((ViewGroup) view.getAdapter().getView(row, null, view)).getChildAt(1);
            line.getChildAt(0).performClick();
            checked.add(((TourOrPoi) view.getAdapter().getItem(row)).getId());
        }
        // The action mode is read from a private field; its items run in the given order, for
        // example select all and then copy.
        Menu menu = ((ActionMode) ReflectionHelpers.getField(activity, "mActionMode")).getMenu();
        for (int id : itemIds) {
            menu.performIdentifierAction(id, 0);
        }
        Collections.sort(checked);
        return checked;
    }

    private static void pick(String name) {
        // The target list dialog shows a NamedItemsView; every item whose text equals the name is
        // clicked.
        NamedItemsView view = (NamedItemsView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (view.getAdapter().getItem(i).toString().equals(name)) {
                view.performItemClick(null, i, i);
            }
        }
    }

    private static AlertDialog enterTitle(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(title);
        confirm();
        return dialog;
    }

    @Test
    public void twoEntriesMovedToTheNewListWandernLeaveTheMemoList() throws Exception {
        DetailListTabActivity memo = memoList("1001", "1002", "1003");
        // Rows 0 and 1 of three are moved, so one entry must stay in the memo list.
        List<String> moved = edit(memo, new int[] {0, 1}, R.id.detaillisttabactivity_actionmode_move);
        pick(memo.getString(R.string.Neue_Liste) + " ...");
        enterTitle("Wandern");
        List<String> left = ids(memo);
        // The memo screen's content must equal that of a memo list opened afresh, so the move was
        // stored.
        assertEquals(left, ids(openList(memo.getString(R.string.Merkzettel), 1)));
        assertFalse(left.contains(moved.get(0)) || left.contains(moved.get(1)));
        List<String> wandern = ids(openList("Wandern", 2));
        Collections.sort(wandern);
        assertEquals(moved, wandern);
    }

    @Test
    public void entryCopiedToDoneStandsInBothLists() throws Exception {
        DetailListTabActivity memo = memoList("1001");
        // No rows are ticked by hand: select all takes the single entry before copy.
        edit(memo, new int[0], R.id.detaillisttabactivity_actionmode_select_all, R.id.detaillisttabactivity_actionmode_copy);
        String done = memo.getString(R.string.Habe_ich_schon_gemacht);
        pick(done);
        assertEquals(Arrays.asList("1001"), ids(openList(done, 1)));
        assertEquals(Arrays.asList("1001"), ids(openList(memo.getString(R.string.Merkzettel), 1)));
    }

    @Test
    public void entryDeletedFromTheMemoListIsGone() throws Exception {
        final DetailListTabActivity memo = memoList("1001", "1002");
        String deleted = edit(memo, new int[] {0}, R.id.detaillisttabactivity_actionmode_discard).get(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return memo.getObjectContainer().size() == 1;
            }
        });
        assertFalse(ids(memo).contains(deleted));
        // The memo list is stored under the identifier "default", and storage must match the
        // screen.
        assertEquals(ids(memo), stored("default"));
    }

    @Test
    public void newListWithTheNameOfAnExistingOneIsRefused() throws Exception {
        // A custom list named "Wandern" exists before the move dialog is used.
        manager().addNewCustomCategory("Wandern");
        DetailListTabActivity memo = memoList("1001");
        edit(memo, new int[0], R.id.detaillisttabactivity_actionmode_select_all, R.id.detaillisttabactivity_actionmode_move);
        pick(memo.getString(R.string.Neue_Liste) + " ...");
        // Both an existing custom list name and the built-in "done" list's name leave the title
        // dialog open, and the memo list keeps its entry.
        assertTrue(enterTitle("Wandern").isShowing());
        assertTrue(enterTitle(memo.getString(R.string.Habe_ich_schon_gemacht)).isShowing());
        assertEquals(Arrays.asList("1001"), stored("default"));
    }

    @Test
    public void oldManagerStillAddsAndRemoves() {
        OldFavoritesManager old = new OldFavoritesManager(MyApplication.getAppContext());
        TourOrPoi tour = entry("1001", "tour");
        assertTrue(old.addToMemo(tour));
        // A second add of the same entry is refused and returns false.
        assertFalse(old.addToMemo(tour));
        assertEquals(1, old.getFavorites(null).size());
        // A new object with the same id and type is removed, so the old manager matches entries by
        // their data rather than by identity.
        assertTrue(old.removeFromMemo(entry("1001", "tour")));
        assertTrue(old.getFavorites(null).isEmpty());
    }

    @Test
    public void oldMemoListIsConvertedOnceIntoMemosAndMyContentAndAgainAfterAFailedStore() throws Exception {
        // the app's start clears "fav-" files once after an update (here: the first start)
        waitFor(() -> Setting.app().getVersionCode() == 1);
        OAApiV1 api = OAApiV1.instance(MyApplication.getAppContext());
        // An old-format memo list "merkzettel" is written with a tour and a "routingTour" entry.
        api.cacheGsonsToInternalStorage("merkzettel", new ArrayList<TourOrPoi>(Arrays.asList(entry("1001", "tour"), entry("r1", "routingTour"))));
        File blocked = new File(MyApplication.getAppContext().getFilesDir(), "fav-" + FavoriteCategory.MYCONTENT.getFilename());
        // A directory at the path of the own-content file makes storing it fail; because of the
        // short-circuit, the manager is built only once that directory exists, and the memo list
        // must then still be empty.
        assertTrue(blocked.mkdirs() && stored("default").isEmpty());
        blocked.delete();
        // With the directory gone and a new manager, the conversion runs again: the tour goes to
        // the memo list, the "routingTour" entry goes to own content, and the old file is removed.
        ReflectionHelpers.setStaticField(FavoritesAccess.class, "favoritesManager", null);
        assertEquals(Arrays.asList("1001"), ids(openList(MyApplication.getStringValue(R.string.Merkzettel), 1)));
        assertEquals(Arrays.asList("r1"), stored("mycontent"));
        assertFalse(new File(MyApplication.getAppContext().getFilesDir(), "oids-merkzettel").exists());

        // A new old-format file after a successful conversion is ignored: the memo list keeps only
        // "1001".
        api.cacheGsonsToInternalStorage("merkzettel", new ArrayList<TourOrPoi>(Arrays.asList(entry("1002", "tour"))));
        ReflectionHelpers.setStaticField(FavoritesAccess.class, "favoritesManager", null);
        assertEquals(Arrays.asList("1001"), stored("default"));
    }

    @Test
    public void customListRemovedFromItsScreenLeavesTheLauncherAndANewOneOfItsNameStartsEmpty() throws Exception {
        manager().addToMemo(entry("1001", "tour"));
        manager().addToMemo(entry("1002", "tour"));
        String memo = MyApplication.getStringValue(R.string.Merkzettel);
        String newList = MyApplication.getStringValue(R.string.Neue_Liste) + " ...";
        // The memo list is opened from its launcher row, and row 0 is copied into a new list
        // "Wandern".
        edit(open(StartActivityTest.open(StartActivityTest.launcher(), memo), 2), new int[] {0}, R.id.detaillisttabactivity_actionmode_copy);
        pick(newList);
        enterTitle("Wandern");
        DetailListTabActivity wandern = open(StartActivityTest.open(StartActivityTest.launcher(), "Wandern"), 1);
        shadowOf(wandern).clickMenuItem(R.id.detaillisttabactivity_menu_remove_list);
        // Answering no keeps the list: its screen stays open and the launcher still offers it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(wandern.isFinishing());
        assertTrue(StartActivityTest.entries(StartActivityTest.launcher()).contains("Wandern"));
        shadowOf(wandern).clickMenuItem(R.id.detaillisttabactivity_menu_remove_list);
        confirm();
        assertTrue(wandern.isFinishing());
        assertFalse(StartActivityTest.entries(StartActivityTest.launcher()).contains("Wandern"));

        // Copying only row 1 into a new list with the removed list's name must give just that
        // entry.
        List<String> copied = edit(open(StartActivityTest.open(StartActivityTest.launcher(), memo), 2), new int[] {1}, R.id.detaillisttabactivity_actionmode_copy);
        pick(newList);
        enterTitle("Wandern");
        assertEquals(copied, ids(open(StartActivityTest.open(StartActivityTest.launcher(), "Wandern"), 1)));
    }

    /** The app with the old favourites manager: enable_new_favorites off. */
    @Implements(PropertyLoader.class)
    public static class ShadowOldFavorites {
        /**
         * Reports enable_new_favorites as false and reads every other boolean from the app
         * resources, so the app runs with the old manager.
         */
        @Implementation
        protected static boolean getBoolean(int resId) {
            return resId != R.bool.enable_new_favorites && MyApplication.getAppResources().getBoolean(resId);
        }
    }

    @Test
    @Config(shadows = ShadowOldFavorites.class, instrumentedPackages = "de.mirorix.application")
    public void oldManagerMenuOffersItsListAndTracksAndTheListShowsALongClickedEntry() throws Exception {
        StartActivity launcher = StartActivityTest.launcher();
        String memo = launcher.getString(R.string.Merkzettel);
        // With the old manager, the main menu offers the memo list and "Meine Tracks".
        assertTrue(StartActivityTest.entries(launcher).containsAll(Arrays.asList(memo, launcher.getString(R.string.Meine_Tracks))));
        // The whole tour tree's list is opened, and its first entry is long-clicked and confirmed
        // so that it lands in the memo list.
        ListView view = fragment(open(StartActivityTest.treeListIntent(launcher, "Touren"), 2)).getListView();
        TourOrPoi entry = (TourOrPoi) view.getAdapter().getItem(0);
        view.getOnItemLongClickListener().onItemLongClick(view, null, 0, 0);
        confirm();
        assertEquals(Arrays.asList(entry.getId()), ids(open(StartActivityTest.open(launcher, memo), 1)));
    }
}
