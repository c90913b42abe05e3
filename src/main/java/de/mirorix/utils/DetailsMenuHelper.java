/*
 * Decides which entries of the details screen's options menu are visible and checked for the shown
 * object, and carries out the entry the user chooses. Both methods get the favourites manager for
 * the activity. onPrepareOptionsMenu reads its lists, while onOptionsItemSelected changes them and
 * then invalidates the menu so the next prepare call shows the new state. Comment, condition and
 * offline saving hand off to other screens or to the activity instead.
 */
package de.mirorix.utils;

import android.content.Intent;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.alpregio.Besen.R;
import de.mirorix.api.FavoritesAccess;
import de.mirorix.application.AppProperties;
import de.mirorix.community.CommentActivity;
import de.mirorix.community.ConditionActivity;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.DetailedTourOrPoiType;

/**
 * Options menu of the details screen: the "Mehr" sub-menu with memo, to do, done, comment,
 * condition and offline saving for the shown object.
 */
public final class DetailsMenuHelper {

	/**
	 * The menu is only inflated once the object is loaded, so nothing is done while it is null.
	 */
	public static void onPrepareOptionsMenu(DetailsTabActivity activity, DetailedTourOrPoi object, Menu menu) {
		if (object == null) {
			return;
		}
		FavoritesAccess.IFavoritesManager manager = FavoritesAccess.getManager(activity);
		// An editable object hides the memo, to do, done, comment and condition entries, since
		// each of those flags requires !editable; only offline saving ignores it.
		boolean editable = manager.isEditable(object);
		boolean inMemos = !editable && manager.isInMemos(object);
		boolean newFavorites = AppProperties.enableNewFavorites() && !editable;
		boolean communityObject = AppProperties.hasCommunity() && !editable;

		// Add and remove are exclusive: for a non-editable object exactly one of them is visible,
		// depending on inMemos.
		menu.findItem(R.id.details_menu_memo_add).setTitle(FavoritesAccess.addToMemosResId()).setVisible(!editable && !inMemos);
		menu.findItem(R.id.details_menu_memo_remove).setVisible(inMemos);
		// setChecked is guarded by newFavorites, so the manager's to do and done lists are only
		// asked when those entries are shown.
		menu.findItem(R.id.details_menu_todo).setVisible(newFavorites).setChecked(newFavorites && manager.isInTodo(object));
		menu.findItem(R.id.details_menu_done).setVisible(newFavorites).setChecked(newFavorites && manager.isInDone(object));
		// Comments and conditions cannot themselves be commented on, and a condition cannot get
		// another condition.
		menu.findItem(R.id.details_menu_comment).setVisible(communityObject && !object.isOfType(DetailedTourOrPoiType.comment)
				&& !object.isOfType(DetailedTourOrPoiType.condition));
		menu.findItem(R.id.details_menu_condition).setVisible(communityObject && AppProperties.canCreateConditions()
				&& !object.isOfType(DetailedTourOrPoiType.condition));
		menu.findItem(R.id.details_menu_save_offline).setVisible(AppProperties.getOfflineSettings().offlineSavingEnabled());
	}

	/**
	 * @return true if the item was handled
	 */
	public static boolean onOptionsItemSelected(DetailsTabActivity activity, DetailedTourOrPoi object, MenuItem item) {
		if (object == null) {
			return false;
		}
		FavoritesAccess.IFavoritesManager manager = FavoritesAccess.getManager(activity);
		int itemId = item.getItemId();

		if (itemId == R.id.details_menu_memo_add) {
			manager.addToMemo(object);
			Toast.makeText(activity, FavoritesAccess.addedToMemosResId(), Toast.LENGTH_LONG).show();
		} else if (itemId == R.id.details_menu_memo_remove) {
			manager.removeFromMemo(object);
			Toast.makeText(activity, FavoritesAccess.removedFromMemosResId(), Toast.LENGTH_LONG).show();
		} else if (itemId == R.id.details_menu_todo) {
			// To do and done toggle: the checked state comes from the same membership test, so
			// each selection flips it.
			if (manager.isInTodo(object)) {
				manager.removeFromTodo(object);
			} else {
				manager.addToTodo(object);
			}
		} else if (itemId == R.id.details_menu_done) {
			if (manager.isInDone(object)) {
				manager.removeFromDone(object);
			} else {
				manager.addToDone(object);
			}
		} else if (itemId == R.id.details_menu_comment) {
			Intent intent = new Intent(activity, CommentActivity.class);
			intent.putExtra(CommentActivity.RELATED_OBJECT_KEY, object.getId());
			intent.putExtra(CommentActivity.CATEGORY_KEY, object.getCategoryid());
			// Returns at once: the request code routes the result back to the activity's
			// onActivityResult, and since no list changed the menu is not invalidated.
			activity.startActivityForResult(intent, 434);
			return true;
		} else if (itemId == R.id.details_menu_condition) {
			Intent intent = new Intent(activity, ConditionActivity.class);
			intent.putExtra(CommentActivity.RELATED_OBJECT_KEY, object.getId());
			activity.startActivityForResult(intent, 432);
			return true;
		} else if (itemId == R.id.details_menu_save_offline) {
			activity.startOfflineSaving();
			return true;
		} else {
			// Unknown items return false so the caller can pass them on to the default handling.
			return false;
		}
		// the favourite lists changed, so the menu items must be updated
		activity.supportInvalidateOptionsMenu();
		return true;
	}
}
