/*
 * Robolectric tests of the object details screen against the replacement server. They cover the
 * title and texts in the details web view, the weather views, the images and lifts tabs,
 * related-object links, cache update policies, connection errors, the tabs of an object loaded
 * from cache, and the memo menu. Helpers build an intent from an object id and type, start the
 * activity and wait for its object data, and list tab captions. They also reach into fixed child
 * positions of the tab fragments' views, so the tests depend on those layouts. menuItem creates
 * and prepares the options menu as the window would before an item is chosen.
 */
package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import de.mirorix.ServerTestBase;
import de.mirorix.alpregio.Besen.R;
import de.mirorix.api.FavoritesAccess;
import de.mirorix.api.FavoritesManager;
import de.mirorix.api.OAApiV1;
import de.mirorix.application.MyApplication;
import de.mirorix.objects.DetailedTourOrPoi;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DetailsTabActivityTest extends ServerTestBase {

    static DetailsTabActivity start(Intent intent) {
        return Robolectric.buildActivity(DetailsTabActivity.class, intent).setup().get();
    }

    static Intent intent(String id, String type) {
        // objectId and objectType select what the server returns; tests add further extras such as
        // headerText, startTabKey and updatePolicy.
        return new Intent(MyApplication.getAppContext(), DetailsTabActivity.class).putExtra("objectId", id).putExtra("objectType", type);
    }

    static DetailsTabActivity open(Intent intent) throws Exception {
        final DetailsTabActivity activity = start(intent);
        // Waits until the object is loaded, since the tabs have no content before that.
        waitFor(() -> activity.getCurrentObjectData() != null);
        return activity;
    }

    static List<String> tabs(DetailsTabActivity activity) {
        ActionBar bar = activity.getSupportActionBar();
        List<String> tabs = new ArrayList<String>();
        for (int i = 0; i < bar.getTabCount(); i++) {
            tabs.add(bar.getTabAt(i).getText().toString());
        }
        return tabs;
    }

    /** The web view of the details tab. */
    static WebView detailsWeb(DetailsTabActivity activity) {
        ViewGroup frame = (ViewGroup) activity.getSupportFragmentManager().findFragmentByTag("DETAILS").getView();
        // The details fragment's first child is a group whose second child is the web view; the
        // weather test reads the first child of the same group.
        return (WebView) ((ViewGroup) frame.getChildAt(0)).getChildAt(1);
    }

    static String detailsHtml(DetailsTabActivity activity) {
        // The shadow keeps the data of the last loadDataWithBaseURL call, which is the HTML being
        // shown.
        return shadowOf(detailsWeb(activity)).getLastLoadDataWithBaseURL().data;
    }

    /** A section of one object as the details tab shows it: the heading, then the object's title linking to it. */
    static String section(DetailsTabActivity activity, int heading, String link, String title) {
        // Builds the exact markup, so any change to the HTML around a section breaks the
        // comparisons that use it.
        return "<h3>" + activity.getString(heading) + "</h3><ul><li><a href=\"" + link + "\">" + title + "</a></li></ul>";
    }

    @Test
    public void tourFromTheListShowsTitleAndTexts() throws Exception {
        DetailsTabActivity activity = open(intent("1001", "tour").putExtra("headerText", "Gipfelrunde am Hochkopf"));
        assertEquals("Gipfelrunde am Hochkopf", activity.getSupportActionBar().getTitle());
        String html = detailsHtml(activity);
        assertTrue(html, html.contains("Aussichtsreiche Runde über den Hochkopf.") && html.contains("Dem Steig Nr. 5 folgen."));
    }

    @Test
    public void weatherDaysReachTheWeatherView() throws Exception {
        DetailsTabActivity activity = open(intent("2002", "poi"));
        ViewGroup frame = (ViewGroup) activity.getSupportFragmentManager().findFragmentByTag("DETAILS").getView();
        ViewGroup weather = (ViewGroup) ((ViewGroup) frame.getChildAt(0)).getChildAt(0);
        // Three day views; each begins with the day line, followed by its period lines, as
        // WeatherDayView adds them.
        assertEquals(3, weather.getChildCount());
        ViewGroup today = (ViewGroup) weather.getChildAt(0);
        assertTrue(((TextView) today.getChildAt(0)).getText().toString().startsWith("Heute, "));
        assertTrue(((TextView) today.getChildAt(1)).getText().toString().startsWith("morgens, Morgens: "));
    }

    @Test
    public void imagesTabHiddenWithoutImagesAndListsThemOtherwise() throws Exception {
        DetailsTabActivity poi = open(intent("2002", "poi"));
        // A POI without images gets no images tab.
        assertFalse(tabs(poi).contains(poi.getString(R.string.Bilder)));

        // startTabKey opens the images tab so that its fragment exists; children 1 and 3 are
        // captions and child 2 is an image.
        DetailsTabActivity tour = open(intent("1001", "tour").putExtra("startTabKey", "images"));
        assertTrue(tabs(tour).contains(tour.getString(R.string.Bilder)));
        ViewGroup frame = (ViewGroup) tour.getSupportFragmentManager().findFragmentByTag("IMAGES").getView();
        final LinearLayout images = (LinearLayout) ((ScrollView) frame.getChildAt(0)).getChildAt(0);
        assertEquals(4, images.getChildCount());
        assertEquals("Gipfelblick", ((TextView) images.getChildAt(1)).getText().toString());
        assertEquals("Bergwald", ((TextView) images.getChildAt(3)).getText().toString());
        // Images load in the background, so the test waits for the drawable.
        waitFor(() -> ((ImageView) images.getChildAt(2)).getDrawable() != null);
    }

    @Test
    public void hutShowsItsAccessTourWhoseTapOpensTheTour() throws Exception {
        DetailsTabActivity hut = open(intent("3001", "hut"));
        String link = "alpregio://tour/1002";
        String html = detailsHtml(hut);
        assertTrue(html, html.contains(section(hut, R.string.Zustiege, link, "Am Bach entlang")));
        WebView web = detailsWeb(hut);
        // True means the client handles the link itself, which here starts the activity read
        // below.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        // The started intent must open the linked tour with its own title and long text.
        DetailsTabActivity tour = open(shadowOf(hut).getNextStartedActivity());
        assertEquals("Am Bach entlang", tour.getSupportActionBar().getTitle());
        assertEquals("Gemütlicher Weg am Bach.", tour.getCurrentObjectData().getLongText());
    }

    @Test
    public void tourShowsItsConditionAndRelatedObject() throws Exception {
        DetailsTabActivity tour = open(intent("1001", "tour"));
        String html = detailsHtml(tour);
        assertTrue(html, html.contains(section(tour, R.string.Aktuelle_Bedingungen, "alpregio://condition/6001", "Steig trocken")));
        // A tour must list both its current condition and its related POI as linked sections.
        assertTrue(html, html.contains(section(tour, R.string.Verknuepfte_Objekte, "alpregio://poi/2001", "Aussichtspunkt Adlerblick")));
    }

    @Test
    public void objectWithoutRelatedObjectsShowsNoSection() throws Exception {
        String html = detailsHtml(open(intent("2002", "poi")));
        // Without related objects, no list markup appears at all.
        assertFalse(html, html.contains("<ul>"));
    }

    @Test
    public void onlySkiResortHasLiftsTab() throws Exception {
        DetailsTabActivity resort = open(intent("4001", "skiresort"));
        assertTrue(tabs(resort).contains(resort.getString(R.string.Lifte_Pisten)));
        DetailsTabActivity poi = open(intent("2001", "poi"));
        assertFalse(tabs(poi).contains(poi.getString(R.string.Lifte_Pisten)));
    }

    @Test
    public void staleCacheReloadedUnderStrictUsedUnderNone() throws Exception {
        OAApiV1 api = OAApiV1.instance(MyApplication.getAppContext());
        DetailedTourOrPoi stale = api.receiveDetailedTourOrPoisFromWeb("1001").iterator().next();
        stale.setTitle("Alt");
        // A cached copy two hours old with a changed title: STRICT must reload from the server,
        // while NONE must show the cached "Alt".
        stale.setExtractionTime(System.currentTimeMillis() - 2 * DateUtils.HOUR_IN_MILLIS);
        api.cacheDetailedGsonToInternalStorage("1001", Context.MODE_PRIVATE, stale);
        assertEquals("Gipfelrunde am Hochkopf", open(intent("1001", "tour").putExtra("updatePolicy", "STRICT")).getCurrentObjectData().getTitle());
        // Written again so that the NONE case starts from the same stale copy.
        api.cacheDetailedGsonToInternalStorage("1001", Context.MODE_PRIVATE, stale);
        assertEquals("Alt", open(intent("1001", "tour").putExtra("updatePolicy", "NONE")).getCurrentObjectData().getTitle());
    }

    @Test
    public void unknownIdShowsConnectionError() throws Exception {
        start(intent("9999", "tour"));
        // Id 9999 is unknown to the server; the test passes once an alert with this title appears
        // and fails at waitFor's deadline otherwise.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Verbindungsfehler".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
    }

    /** Selects the tab with the text, as a tap on it does, and returns its fragment's view. */
    static ViewGroup selectTab(DetailsTabActivity activity, int text, String tag) {
        ActionBar bar = activity.getSupportActionBar();
        // Finds the tab by caption; idling lets the fragment transaction create the view before it
        // is fetched by tag.
        bar.selectTab(bar.getTabAt(tabs(activity).indexOf(activity.getString(text))));
        shadowOf(Looper.getMainLooper()).idle();
        return (ViewGroup) activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    @Test
    public void cachedObjectLoadedBeforeTheScreenStartsReachesEveryTab() throws Exception {
        open(intent("1002", "tour"));
        // With the server stopped, the second screen can only use the object cached by the first
        // open.
        server.stop();
        // Only create runs now; the pause lets the load started there finish before start and
        // resume, so the object is ready before the screen starts.
        ActivityController<DetailsTabActivity> controller = Robolectric.buildActivity(DetailsTabActivity.class, intent("1002", "tour")).create();
        Thread.sleep(1500);
        DetailsTabActivity activity = controller.start().postCreate(null).resume().visible().get();
        waitFor(() -> activity.getCurrentObjectData() != null);
        ViewGroup map = selectTab(activity, R.string.Karte, "MAP");
        LatLng target = ((MapView) ((ViewGroup) map.getChildAt(0)).getChildAt(0)).getMap().getCameraPosition().target;
        // The map camera must centre on the tour, within 0.01 degrees.
        assertEquals(47.48, target.latitude, 0.01);
        assertEquals(11.06, target.longitude, 0.01);
        WebView offline = (WebView) ((ViewGroup) selectTab(activity, R.string.Offline, "OFFLINE").getChildAt(0)).getChildAt(1);
        String html = shadowOf(offline).getLastLoadDataWithBaseURL().data;
        // The object was never saved offline, so the offline tab must say so.
        assertTrue(html, html.contains(activity.getString(R.string.Nicht_offline_gespeichert)));
    }

    @Test
    public void openedObjectIsRecent() throws Exception {
        DetailsTabActivity activity = open(intent("2001", "poi"));
        // Opening an object must add it to the recent list.
        assertTrue(((FavoritesManager) FavoritesAccess.getManager(activity)).isInRecent(activity.getCurrentObjectData()));
    }

    /** Builds and prepares the options menu the way the window does; returns the item with the id. */
    static MenuItem menuItem(DetailsTabActivity activity, int id) {
        // A PopupMenu supplies an empty Menu for the activity to fill.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        // Preparing sets item visibility from the current state, so each call reflects whether the
        // object is in the memos.
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertTrue(menu.findItem(R.id.details_submenu_mehr).isVisible());
        return menu.findItem(id);
    }

    @Test
    public void menuAddsToMemosAndRemoves() throws Exception {
        DetailsTabActivity activity = open(intent("1002", "tour"));
        FavoritesAccess.IFavoritesManager manager = FavoritesAccess.getManager(activity);
        MenuItem add = menuItem(activity, R.id.details_menu_memo_add);
        // Selecting add must return true and store the object; the add item must then be hidden.
        assertTrue(add.isVisible() && activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, add));
        assertTrue(manager.isInMemos(activity.getCurrentObjectData()));
        assertFalse(menuItem(activity, R.id.details_menu_memo_add).isVisible());
        MenuItem remove = menuItem(activity, R.id.details_menu_memo_remove);
        // Remove must be visible now, and selecting it must take the object out of the memos
        // again.
        assertTrue(remove.isVisible() && activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, remove));
        assertFalse(manager.isInMemos(activity.getCurrentObjectData()));
    }
}
