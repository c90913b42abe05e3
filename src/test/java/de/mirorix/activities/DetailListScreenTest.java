/*
 * Robolectric tests of the detail list screens against the replacement server. They cover a tour
 * category's sort tabs, a deep link's preselected sort tab, search and its reset through the home
 * button, the empty favourites dialog and the snow report list. Helpers start an activity with a
 * given intent, select a tab as a tap does and read the titles from the fragment in
 * R.id.realtabcontent, list tab captions, and wait for a showing AlertDialog. titles and
 * waitForDialog idle the main looper through waitFor, since tab switches and loads finish there.
 */
package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import de.mirorix.ServerTestBase;
import de.mirorix.alpregio.Besen.R;
import de.mirorix.api.FavoritesAccess;
import de.mirorix.application.MyApplication;
import de.mirorix.fragments.DetailListFragment;
import de.mirorix.fragments.IDetailListFragment.DetailListTabType;
import de.mirorix.objects.TourOrPoi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DetailListScreenTest extends ServerTestBase {

    /**
     * Titles of the two tours the server sends, in the order that both the alphabet and the length
     * tabs show them.
     */
    private static final List<String> BOTH = Arrays.asList("Am Bach entlang", "Gipfelrunde am Hochkopf");

    private static <T extends DetailListTabActivity> T start(Class<T> cls, Intent intent) {
        // Setting the class also makes deep-link intents, which carry only a URI, explicit for
        // this activity.
        intent.setClass(MyApplication.getAppContext(), cls);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static DetailListTabActivity tourCategory() {
        return start(DetailListTabActivity.class, new Intent().putExtra("treeType", "TOUR")
                .putExtra("categoryIds", "10").putExtra("headerText", "Wandern"));
    }

    /** Selects the tab like a tap and returns the titles its list shows. */
    static List<String> titles(DetailListTabActivity activity, DetailListTabType tab) throws Exception {
        ActionBar bar = activity.getSupportActionBar();
        for (int i = 0; i < bar.getTabCount(); i++) {
            // Tabs are matched by caption text; if no tab matches, the selection stays as it was
            // and the assertion below fails.
            if (bar.getTabAt(i).getText().equals(activity.getString(tab.getCaptionResId()))) {
                bar.selectTab(bar.getTabAt(i));
            }
        }
        // A condition that is always true makes waitFor idle the main looper once, which runs the
        // tab switch and its fragment transaction.
        waitFor(() -> true);
        DetailListFragment shown = (DetailListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        assertEquals(tab, shown.getTabType());
        ListAdapter adapter = shown.getListAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every adapter item is cast to TourOrPoi, so the list must hold only those.
            titles.add(((TourOrPoi) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    private static List<String> tabs(DetailListTabActivity activity) {
        ActionBar bar = activity.getSupportActionBar();
        List<String> tabs = new ArrayList<String>();
        for (int i = 0; i < bar.getTabCount(); i++) {
            tabs.add(bar.getTabAt(i).getText().toString());
        }
        return tabs;
    }

    private static List<String> captions(DetailListTabActivity activity, int arrayId) {
        List<String> captions = new ArrayList<String>();
        for (String key : activity.getResources().getStringArray(arrayId)) {
            // Maps each key of the tab-order array to its tab type's caption, giving the captions
            // in the configured order.
            captions.add(activity.getString(DetailListTabType.fromAlpBuilderKey(key).getCaptionResId()));
        }
        return captions;
    }

    private static AlertDialog waitForDialog() throws Exception {
        // ProgressDialog extends AlertDialog, so it is excluded; this waits for the real dialog
        // rather than a loading indicator.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String dialogTitle(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    static void texts(View view, StringBuilder out) {
        // Collects the texts of visible TextViews in depth-first order, each followed by "|"; the
        // children of any ViewGroup are visited whatever its visibility.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void tourCategoryListsTitlesInAlphabetAndLengthTabs() throws Exception {
        // its tabs: DetailListTabActivityTest; the server sends 1001 (12.4 km, "G...") before 1002
        final DetailListTabActivity activity = tourCategory();
        // Waits for both objects to load before reading any tab.
        waitFor(() -> activity.getObjectContainer().size() == 2);
        assertEquals(BOTH, titles(activity, DetailListTabType.ALPHABET));
        assertEquals(BOTH, titles(activity, DetailListTabType.LENGTH));
    }

    @Test
    public void deepLinkPreselectsTheSortTab() throws Exception {
        final DetailListTabActivity activity = start(DetailListTabActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("alpregio://tours/1001,1002?sort=length")));
        // This is checked before any waiting, so the sort parameter must select the tab during
        // setup.
        assertEquals(activity.getString(R.string.Laenge), activity.getSupportActionBar().getSelectedTab().getText());
        // titles selects the tab and idles, so each evaluation of the condition re-reads the list.
        waitFor(() -> titles(activity, DetailListTabType.LENGTH).size() == 2);
        assertEquals(BOTH, titles(activity, DetailListTabType.LENGTH));
    }

    /** Searches the list like the search box and returns the titles found. */
    private static List<String> search(final DetailListTabActivity activity, String query) throws Exception {
        // The old title is kept so the wait below ends once the search has replaced it.
        final CharSequence header = activity.getSupportActionBar().getTitle();
        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
        waitFor(() -> !header.equals(activity.getSupportActionBar().getTitle()));
        // The expected title is the prefix resource, then the query, then a closing quote.
        assertEquals(activity.getString(R.string.Suche_nach__) + query + "”", activity.getSupportActionBar().getTitle());
        return titles(activity, DetailListTabType.ALPHABET);
    }

    @Test
    public void searchCoversTheTreeListShownAndHomeClosesIt() throws Exception {
        // the app searches the first object's category ("Bergtour", "Aussichtspunkt"); the server its tree
        StartActivity launcher = StartActivityTest.launcher();
        // Both lists are opened from the launcher's tree entries, so each search runs within its
        // own tree list.
        final DetailListTabActivity tours = start(DetailListTabActivity.class, StartActivityTest.treeListIntent(launcher, "Touren"));
        final DetailListTabActivity pois = start(DetailListTabActivity.class, StartActivityTest.treeListIntent(launcher, "POIs"));
        waitFor(() -> tours.getObjectContainer().size() == 2 && pois.getObjectContainer().size() == 2);
        assertEquals(Arrays.asList("Am Bach entlang"), search(tours, "bach"));
        assertEquals(Arrays.asList("Kapelle St. Anna"), search(pois, "kapelle"));
        // Home closes the search: the title returns to the tree name and both titles show again.
        shadowOf(tours).clickMenuItem(android.R.id.home);
        assertEquals("Touren", tours.getSupportActionBar().getTitle());
        assertEquals(BOTH, titles(tours, DetailListTabType.ALPHABET));

        // A query without hits shows the no-result dialog.
        tours.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Wasserfall"));
        assertEquals(tours.getString(R.string.Kein_Ergebnis), dialogTitle(waitForDialog()));
    }

    @Test
    public void emptyFavouritesShowEmptyListDialog() throws Exception {
        // Favourites mode with nothing stored must show a dialog titled with the empty-category
        // caption.
        final DetailListTabActivity activity = start(DetailListTabActivity.class,
                new Intent().putExtra("ACTIVITY_MODE", DetailListTabActivity.MODE_FAVORITES).putExtra("headerText", "Merkliste"));
        AlertDialog dialog = waitForDialog();
        assertEquals(activity.getString(FavoritesAccess.emptyCategoryCaptionResId()), dialogTitle(dialog));
        // Confirming the dialog must finish the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.isFinishing());
    }

    @Test
    public void skiresortListOpensInSnowReportMode() throws Exception {
        // The launcher's snow report entry opens a SkiresortActivity, whose tabs must follow the
        // snow report tab order.
        final SkiresortActivity activity = start(SkiresortActivity.class, StartActivityTest.open(StartActivityTest.launcher(), "Schneebericht"));
        assertEquals(captions(activity, R.array.tab_order_detaillist_snowreport), tabs(activity));
        waitFor(() -> titles(activity, DetailListTabType.DEPTHOFSNOW).size() == 1);
        // The fragment is looked up with its tab type's name as the tag.
        DetailListFragment f = (DetailListFragment) activity.getSupportFragmentManager().findFragmentByTag("DEPTHOFSNOW");
        StringBuilder row = new StringBuilder();
        // Renders the first row with the list view as parent and collects its texts to check the
        // snow depth and last snowfall labels.
        texts(f.getListAdapter().getView(0, null, f.getListView()), row);
        assertTrue(row.toString(), row.toString().contains(activity.getString(R.string.Schneehoehe) + ": 85 cm, "
                + activity.getString(R.string.Letzter_Schneefall) + ": "));
    }
}
