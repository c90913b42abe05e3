package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import de.mirorix.ServerTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends ServerTestBase {

    @Test
    public void mainMenuOpensTheListOfEachTreeAndFavouriteList() throws Exception {
        final StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor(() -> activity.getWindow().getDecorView().findViewById(android.R.id.content) != null
                && ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof ListView);
        ListView menu = (ListView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        List<String> entries = new ArrayList<String>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            entries.add((String) menu.getAdapter().getItem(i));
        }
        assertEquals(entries.toString(), 0, entries.indexOf("Touren"));
        assertTrue(entries.containsAll(java.util.Arrays.asList("POIs", "Hütten", "Angebote", "Skigebiete", "Aktuelle Bedingungen", "Merkzettel", "Meine Tracks")));

        menu.performItemClick(null, 0, 0);
        Intent tours = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailListTabActivity.class.getName(), tours.getComponent().getClassName());
        assertEquals(DetailListTabActivity.MODE_CATEGORY, tours.getIntExtra("ACTIVITY_MODE", 0));
        assertEquals("TOUR", tours.getStringExtra("treeType"));
        assertEquals("10,15", tours.getStringExtra("categoryIds"));

        menu.performItemClick(null, entries.indexOf("Meine Tracks"), 0);
        assertEquals(DetailListTabActivity.MODE_TRACKS, shadowOf(activity).getNextStartedActivity().getIntExtra("ACTIVITY_MODE", 0));
    }
}
