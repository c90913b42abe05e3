package de.mirorix.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import de.mirorix.ServerTestBase;
import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.alpregio.Besen.R;
import de.mirorix.api.FavoritesAccess;
import de.mirorix.api.OAApiV1;
import de.mirorix.api.OAApiV2;
import de.mirorix.application.MyApplication;
import de.mirorix.objects.TourOrPoi;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FavoriteListsTest extends ServerTestBase {

    @Before
    public void forgetCachedManagers() {
        // the sandbox keeps statics between tests; each test starts with its own app files
        ReflectionHelpers.setStaticField(FavoritesAccess.class, "favoritesManager", null);
        ReflectionHelpers.setStaticField(OAApiV1.class, "unique", null);
        ReflectionHelpers.setStaticField(OAApiV2.class, "unique", null);
    }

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
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void longClickAndYesPutsTheEntryInTheMemoList() throws Exception {
        DetailListTabActivity list = open(new Intent(MyApplication.getAppContext(), DetailListTabActivity.class)
                .putExtra("treeType", "TOUR").putExtra("categoryIds", "10").putExtra("headerText", "Wandern"), 2);
        ListView view = fragment(list).getListView();
        TourOrPoi entry = (TourOrPoi) view.getAdapter().getItem(0);
        view.getOnItemLongClickListener().onItemLongClick(view, null, 0, 0);
        confirm();
        assertEquals(java.util.Arrays.asList(entry.getId()), ids(openList(list.getString(R.string.Merkzettel), 1)));
    }
}
