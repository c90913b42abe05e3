/*
 * Drives saving tours from the list screen. A deep link opens the list for tours 1001 and 1002,
 * and the edit mode selects both and saves them. Confirming the dialog starts the download, which
 * must end in the success toast. After the list reloads, the server is stopped. Each entry must
 * then report itself saved offline and open in the details screen with its own id, data that can
 * only have come from the device.
 */
package de.mirorix.saveoffline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ActionMode;
import android.view.Menu;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;

import de.mirorix.ServerTestBase;
import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.alpregio.Besen.R;
import de.mirorix.application.MyApplication;
import de.mirorix.fragments.DetailListFragment;
import de.mirorix.objects.TourOrPoi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SaveContentsTest extends ServerTestBase {

    @Test
    public void objectsSavedFromTheListsEditModeOpenWithTheServerStopped() throws Exception {
        Application app = (Application) MyApplication.getAppContext();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // setClass sends the VIEW intent straight to the list activity instead of resolving it.
        // The URI carries the two tour ids after the tours host.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("alpregio://tours/1001,1002")).setClass(app, DetailListTabActivity.class);
        DetailListTabActivity activity = Robolectric.buildActivity(DetailListTabActivity.class, intent).setup().get();
        // The list fragment is found by its DISTANCE tag. Both tours must be loaded before edit
        // mode has anything to select.
        DetailListFragment list = (DetailListFragment) activity.getSupportFragmentManager().findFragmentByTag("DISTANCE");
        waitFor(() -> list.getListAdapter().getCount() == 2);
        // MenuItemWrapper turns the plain Robolectric menu item into the ActionBarSherlock item
        // type that the fragment's handler takes.
        list.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.detaillistfragment_menu_edit)));
        // the edit mode's menu, clicked as the action bar does
        Menu modeMenu = ((ActionMode) ReflectionHelpers.getField(activity.getWindow().getDecorView(), "mPrimaryActionMode")).getMenu();
        modeMenu.performIdentifierAction(R.id.detaillisttabactivity_actionmode_select_all, 0);
        modeMenu.performIdentifierAction(R.id.detaillisttabactivity_actionmode_save, 0);
        // Saving asks first; pressing the positive button starts the download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.Download_erfolgreich_), ShadowToast.getTextOfLatestToast());
        // the list is loaded again after saving
        waitFor(() -> list.getListAdapter().getCount() == 2);
        server.stop();
        // Each pass reads an item, clicks its row and builds the activity that click started, from
        // the intent recorded on the list activity.
        for (int i = 0; i < 2; i++) {
            TourOrPoi object = (TourOrPoi) list.getListAdapter().getItem(i);
            assertTrue(object.isSavedOffline());
            ListView listView = list.getListView();
            // performItemClick takes the row's view, so the rows must already be laid out.
            listView.performItemClick(listView.getChildAt(i), i, i);
            DetailsTabActivity details = Robolectric.buildActivity(DetailsTabActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            waitFor(() -> details.getCurrentObjectData() != null);
            // Matching ids show that each row opened its own object, not just any stored one.
            assertEquals(object.getId(), details.getCurrentObjectData().getId());
        }
    }
}
