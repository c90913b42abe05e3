/*
 * Robolectric tests that call the API clients against the server from ServerTestBase: the category
 * tree, online and then offline; fetching objects by id; title search; and a community login with
 * a wrong password. The API singletons all take the application context held in one field. The
 * offline test stops the server and calls resetSingletons so that a fresh client has only stored
 * data to read.
 */
package de.mirorix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import de.mirorix.ServerTestBase;
import de.mirorix.application.MyApplication;
import de.mirorix.community.CommunityApi;
import de.mirorix.community.CommunityMessage;
import de.mirorix.community.CommunityRequestTask;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.TreeType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientsTest extends ServerTestBase {

    private final Context ctx = MyApplication.getAppContext();

    @Test
    public void tourTreeComesFromTheWebAndIsReadOfflineAfterTheServerStops() throws Exception {
        // Passing true asks for the stored tree only, so it is null before any fetch.
        assertNull(OAApiV2.instance(ctx).getCategoryTree(ctx, TreeType.TOUR, true));
        CategoryItem tree = OAApiV2.instance(ctx).getCategoryTree(ctx, TreeType.TOUR);
        assertEquals("10", tree.getChildren().get(0).getCategory().getId());
        // With the server stopped and a fresh OAApiV2, the tree must come from what the fetch
        // above stored.
        server.stop();
        resetSingletons(); // a fresh OAApiV2
        CategoryItem offline = OAApiV2.instance(ctx).getCategoryTree(ctx, TreeType.TOUR, true);
        assertEquals("Wandern", offline.getChildren().get(0).getCategory().getTitle());
    }

    @Test
    public void twoObjectsByIdsAreTransformed() {
        Map<String, DetailedTourOrPoi> byId = new HashMap<String, DetailedTourOrPoi>();
        // Both ids go in one comma-joined request; keying the results by id makes their order
        // irrelevant.
        for (DetailedTourOrPoi o : OAApiV1.instance(ctx).receiveDetailedTourOrPoisFromWeb("1001,2001")) {
            byId.put(o.getId(), o);
        }
        assertEquals(2, byId.size());
        // Coordinates are doubles, so they are compared within 1e-9.
        assertEquals(47.5, byId.get("1001").getLatitude(), 1e-9);
        assertEquals(11.1, byId.get("1001").getLongitude(), 1e-9);
        assertEquals(47.52, byId.get("2001").getLatitude(), 1e-9);
        assertEquals(11.14, byId.get("2001").getLongitude(), 1e-9);
    }

    @Test
    public void searchFindsByATitleWordOnly() {
        OAApiV1 api = OAApiV1.instance(ctx);
        // Lower-case "gipfel" finds the tour titled "Gipfelrunde am Hochkopf", and a word in no
        // title finds nothing.
        assertEquals(Arrays.asList("1001"), api.searchOnWeb("gipfel", "10"));
        assertTrue(api.searchOnWeb("Wasserfall", "10").isEmpty());
    }

    @Test
    public void loginWithAWrongPasswordReportsIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda store the message, since a local it captures must be
        // effectively final.
        final ApiRequestTask.IMessage[] message = new ApiRequestTask.IMessage[1];
        new CommunityRequestTask(new CommunityApi(activity), m -> message[0] = m).login("bergfex", "falsch");
        // The login task reports later, so the test polls until the message is set.
        waitFor(() -> message[0] != null);
        assertEquals(CommunityMessage.LOGIN_WRONG_PASSWORD, message[0]);
    }
}
