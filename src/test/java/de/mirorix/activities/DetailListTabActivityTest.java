/*
 * Starts the detail list for tour category 10 with a header text. It then checks that the action
 * bar shows one tab per key of the tour tab-order array, in that order and with each key's
 * caption, and that the header text becomes the title.
 */
package de.mirorix.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;

import de.mirorix.ServerTestBase;
import de.mirorix.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailListTabActivityTest extends ServerTestBase {

    @Test
    public void tourCategoryShowsTheTabsOfItsTabOrder() throws Exception {
        Intent intent = new Intent(MyApplication.getAppContext(), DetailListTabActivity.class)
                .putExtra("treeType", "TOUR").putExtra("categoryIds", "10").putExtra("headerText", "Wandern");
        // setup runs the lifecycle through resume, so the tabs exist when read.
        final DetailListTabActivity activity = Robolectric.buildActivity(DetailListTabActivity.class, intent).setup().get();
        ActionBar bar = activity.getSupportActionBar();
        List<String> tabs = new ArrayList<String>();
        for (int i = 0; i < bar.getTabCount(); i++) {
            tabs.add(bar.getTabAt(i).getText().toString());
        }
        List<String> expected = new ArrayList<String>();
        // Expected captions are derived from the tab-order array and each key's tab type, so the
        // test follows changes to that array without edits.
        for (String key : activity.getResources().getStringArray(de.mirorix.alpregio.Besen.R.array.tab_order_detaillist_tour)) {
            expected.add(activity.getString(de.mirorix.fragments.IDetailListFragment.DetailListTabType.fromAlpBuilderKey(key).getCaptionResId()));
        }
        assertEquals(expected, tabs);
        assertEquals("Wandern", bar.getTitle());
    }
}
