/*
 * Checks the tracks screen and the location service. statistics writes a GPX track into the tracks
 * directory and opens the list in tracks mode. It clicks the only entry, builds the statistics
 * activity that click started, and returns its web view once a page has been loaded into it. Two
 * tests check values on that page. The third moves the simulated GPS position onto POI 2001 while
 * tour 1001 is open and expects one notification naming it.
 */
package de.mirorix.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import de.mirorix.ServerTestBase;
import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.alpregio.Besen.R;
import de.mirorix.application.MyApplication;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest extends ServerTestBase {

    @Before
    public void mountStorage() {
        // Runs before each test, so app code that checks the storage state sees it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Writes the track into the tracks folder, opens it from the tracks screen; returns its statistics page. */
    private static WebView statistics(String name, String points) throws Exception {
        File dir = MyApplication.getTracksDirectory();
        // mkdirs lets the FileWriter create the file in a directory that may not exist yet.
        dir.mkdirs();
        FileWriter gpx = new FileWriter(new File(dir, name + ".gpx"));
        // The points come in as ready trkpt elements and are wrapped in a single track segment.
        gpx.write("<gpx><trk><trkseg>" + points + "</trkseg></trk></gpx>");
        gpx.close();

        Intent intent = new Intent(MyApplication.getAppContext(), DetailListTabActivity.class)
                .putExtra("ACTIVITY_MODE", DetailListTabActivity.MODE_TRACKS);
        final DetailListTabActivity list = Robolectric.buildActivity(DetailListTabActivity.class, intent).setup().get();
        final ListView listView = (ListView) list.findViewById(android.R.id.list);
        // Exactly one entry is expected: the file just written.
        waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 1);
        shadowOf(listView).performItemClick(0);

        TrackingTabActivity stats = Robolectric.buildActivity(TrackingTabActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // The statistics page is the first child of the content view.
        WebView web = (WebView) ((ViewGroup) stats.findViewById(android.R.id.content)).getChildAt(0);
        final ShadowWebView shadowWeb = shadowOf(web);
        // Waits for loadDataWithBaseURL; the tests read the page HTML from the shadow afterwards.
        waitFor(() -> shadowWeb.getLastLoadDataWithBaseURL() != null);
        return web;
    }

    @Test
    public void gpxFileShowsInTrackListWithStatisticsAndProfile() throws Exception {
        // Each step is 0.009 degrees of latitude, about 1 km, and 10 minutes. Two steps give 2 km
        // in 20 minutes, which is 6 km/h, and elevations of 800, 900 and 1000 give 200 m of
        // ascent.
        WebView web = statistics("Morgenrunde",
                "<trkpt lat=\"47.5\" lon=\"11.1\"><ele>800</ele><time>2024-06-01T08:00:00Z</time></trkpt>"
                + "<trkpt lat=\"47.509\" lon=\"11.1\"><ele>900</ele><time>2024-06-01T08:10:00Z</time></trkpt>"
                + "<trkpt lat=\"47.518\" lon=\"11.1\"><ele>1000</ele><time>2024-06-01T08:20:00Z</time></trkpt>");
        ShadowWebView shadowWeb = shadowOf(web);
        String page = shadowWeb.getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<h2>Morgenrunde</h2>"));
        assertTrue(page, page.contains("<td>2 km</td>"));
        assertTrue(page, page.contains("<td>0 : 20 : 0</td>"));
        assertTrue(page, page.contains("<td>6 km/h</td>"));
        // The Aufstieg label is resolved through the page's context, and its value cell must
        // follow the label cell directly.
        assertTrue(page, page.contains(web.getContext().getString(R.string.Aufstieg) + "</td><td>200 m</td>"));

        // The profile image is made only after the page finishes. Calling the client's callback by
        // hand takes the place of the web view doing so.
        shadowWeb.getWebViewClient().onPageFinished(web, null);
        final File image = new File(MyApplication.getTracksDirectory(), "Morgenrunde.tour/elevationProfile.png");
        // The image lands in a folder named after the track; a non-empty file marks it as written.
        waitFor(() -> image.length() > 0);
    }

    @Test
    public void lastChangeIsTheLastPointsTimeToTheSecond() throws Exception {
        // the file's times are UTC; the page shows local time
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The expected local time is parsed in the JVM's default zone and written into the file as
        // UTC. The page must convert it back and show the same wall time, whatever zone the test
        // runs in.
        String last = utc.format(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US).parse("01.06.2024 10:45:00"));
        // A single point without elevation is enough; its time is the last change.
        String page = shadowOf(statistics("Abendrunde", "<trkpt lat=\"47.5\" lon=\"11.1\"><time>" + last + "</time></trkpt>"))
                .getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("01.06.2024 10:45:00"));
    }

    @Test
    public void localServiceReportsMultimediaPoiNearby() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, DetailsTabActivity.class).putExtra("objectId", "1001").putExtra("objectType", "tour");
        // Tour 1001's details are open, with their data loaded, before any position is sent.
        final DetailsTabActivity tour = Robolectric.buildActivity(DetailsTabActivity.class, intent).setup().get();
        waitFor(() -> tour.getCurrentObjectData() != null);
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.5194); // 67 m south of POI 2001, then 4 m north
        here.setLongitude(11.14);
        shadowOf(locations).simulateLocation(here);
        waitFor(() -> true);
        // The first position is still too far from POI 2001, so nothing may be notified yet.
        assertEquals(0, shadowOf(notifications).size());
        // The copy keeps the provider and longitude; only the latitude and the time change.
        here = new Location(here);
        here.setLatitude(47.52004);
        here.setElapsedRealtimeNanos(11000000000L); // past LocationManagement's minimum update time
        shadowOf(locations).simulateLocation(here);
        waitFor(() -> shadowOf(notifications).size() == 1);
        // The notification's text is the POI's name.
        assertEquals("Aussichtspunkt Adlerblick", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
    }
}
