/*
 * Stores and queries tours and points of interest grouped into favorite categories: built-in ones
 * such as memos, to-do, done, recent and own content, plus user-made custom categories. Each add
 * or remove loads the category's whole set through loadFavorites, changes it in memory and writes
 * it back with storeFavorites, so nothing is cached between calls. Category names and
 * custom-category membership come from mCategories. Track files are read and deleted through
 * GPXUtils and OAApiV1, while the other categories are read from and written to files named by
 * each category. The own-content category is shown as the union of several underlying categories.
 */
package de.mirorix.api;

import android.content.Context;

import de.mirorix.objects.DetailedTourOrPoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.tracking.GPXUtils;
import de.mirorix.utils.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FavoritesManager implements FavoritesAccess.IFavoritesManager {

	/**
	 * Upper bound for the recent list, enforced only in addToRecent.
	 */
	private static final int RECENT_MAX_COUNT = 10;
	/**
	 * Used on each call to reach the OAApiV1 and OAApiV2 instances and to read GPX tracks, so the
	 * manager needs no other storage handle.
	 */
	private Context mContext;
	/**
	 * Holds the category list and the custom-category names that gate the custom add, remove and
	 * lookup methods.
	 */
	private FavoriteCategorySet mCategories;

	public FavoritesManager(Context context) {
		this.mContext = context;
		this.mCategories = new FavoriteCategorySet();
	}

	public List<FavoriteCategory> getFavoriteCategories() {
		// RECENT and MYCONTENT are dropped when empty, so a caller gets only categories worth
		// showing. Each hasContent check reloads that category from storage.
		List<FavoriteCategory> result = this.mCategories.getFavoriteCategories();
		
		if (!hasContent(FavoriteCategory.RECENT)) {
			result.remove(FavoriteCategory.RECENT);
		}
		
		if (!hasContent(FavoriteCategory.MYCONTENT)) {
			result.remove(FavoriteCategory.MYCONTENT);
		}
		
		return result;
	}

	public List<FavoriteCategory> getAllCategories() {
		return this.mCategories.getAllCategories();
	}

	public boolean hasTodoCategory() {
		return true;
	}

	public boolean hasDoneCategory() {
		return true;
	}

	public boolean hasCustomCategory() {
		return this.mCategories.hasCustomCategory();
	}

	public boolean hasCategory(String category) {
		return this.mCategories.containsCategory(category);
	}

	public boolean addNewCustomCategory(String category) {
		return this.mCategories.addNewCustomCategory(category);
	}

	public boolean removeCustomCategory(String category) {
		if (this.mCategories.removeCustomCategory(category)) {
			// The category's stored file is deleted only after mCategories accepts the removal, so
			// an unknown name leaves storage untouched.
			OAApiV2.instance(this.mContext).deleteFavoritesCategory(new FavoriteCategory(category).getFilename());
			return true;
		} else {
			return false;
		}
	}

	public Set<TourOrPoi> getFavorites(String favCategory) {

		Set<TourOrPoi> favorites = new HashSet<TourOrPoi>();

		// The one-element list lets the collection-based getFavorites do the loading, including
		// the MYCONTENT merge. The result map then holds at most one entry, whose set is copied
		// out.
		List<FavoriteCategory> wrapper = new ArrayList<FavoriteCategory>();
		wrapper.add(new FavoriteCategory(favCategory));

		Map<FavoriteCategory, Set<TourOrPoi>> favs = getFavorites(wrapper);

		if (favs.size() > 0) {
			favorites.addAll(favs.values().iterator().next());
		}

		return favorites;
	}

	public boolean addToMemo(TourOrPoi tourOrPoi) {
		return addToFavoritesCategory(tourOrPoi, FavoriteCategory.MEMOS);
	}

	public void addToMemo(ArrayList<TourOrPoi> tourOrPois) {
		addToFavoritesCategory(tourOrPois, FavoriteCategory.MEMOS);
	}

	public boolean addToMyContent(TourOrPoi tourOrPoi) {
		return addToFavoritesCategory(tourOrPoi, FavoriteCategory.MYCONTENT);
	}

	public boolean addToTodo(TourOrPoi tourOrPoi) {
		return addToFavoritesCategory(tourOrPoi, FavoriteCategory.TODO);
	}

	public boolean addToDone(TourOrPoi tourOrPoi) {
		return addToFavoritesCategory(tourOrPoi, FavoriteCategory.DONE);
	}

	public boolean addToRecent(TourOrPoi tourOrPoi) {
		// If the item is already in the set, the size does not grow and nothing is dropped.
		Set<TourOrPoi> current = loadFavorites(FavoriteCategory.RECENT);
		current.add(tourOrPoi);

		// With 10 stored entries plus a new one the size is 11, so one entry is removed and 10 are
		// stored. The removed entry is whichever the set's iterator yields first, so which item
		// goes depends on the Set that loadFavorites returned.
		if (current.size() > RECENT_MAX_COUNT) {
			// drop the first entry to keep the recent list bounded
			Iterator<TourOrPoi> iterator = current.iterator();
			iterator.next();
			iterator.remove();
		}

		return storeFavorites(FavoriteCategory.RECENT, current);
	}

	public boolean addToCustomCategory(TourOrPoi tourOrPoi, String customCategory) {
		if (this.mCategories.containsCustomCategory(customCategory)) {
			return addToFavoritesCategory(tourOrPoi, new FavoriteCategory(customCategory));
		} else {
			return false;
		}
	}

	/*
	 * Remove objects
	 */

	public boolean removeFromMemo(List<TourOrPoi> tourOrPois) {
		boolean result = false;
		// Every memo category from mCategories is tried, and the result is true if any one of them
		// changed. Unlike addToMemo, which writes only MEMOS.
		for (FavoriteCategory memoCategory : this.mCategories.getMemoCategories()) {
			result |= removeFromFavoritesCategory(tourOrPois, memoCategory);
		}
		return result;
	}

	public boolean removeFromMemo(TourOrPoi tourOrPoi) {
		boolean result = false;
		for (FavoriteCategory memoCategory : this.mCategories.getMemoCategories()) {
			result |= removeFromFavoritesCategory(tourOrPoi, memoCategory);
		}
		return result;
	}

	public boolean removeFromMyContent(TourOrPoi tourOrPoi) {
		boolean result = false;
		// Both are attempted, because own content spans the stored MYCONTENT list and the GPX
		// track files.
		result |= removeFromFavoritesCategory(tourOrPoi, FavoriteCategory.MYCONTENT);
		result |= removeFromFavoritesCategory(tourOrPoi, FavoriteCategory.MYTRACKS);
		return result;
	}

	public boolean removeFromTodo(TourOrPoi tourOrPoi) {
		return removeFromFavoritesCategory(tourOrPoi, FavoriteCategory.TODO);
	}

	public boolean removeFromDone(TourOrPoi tourOrPoi) {
		return removeFromFavoritesCategory(tourOrPoi, FavoriteCategory.DONE);
	}

	public boolean removeFromRecent(TourOrPoi tourOrPoi) {
		return removeFromFavoritesCategory(tourOrPoi, FavoriteCategory.RECENT);
	}

	public boolean removeFromCustomCategory(TourOrPoi tourOrPoi, String customCategory) {
		if (this.mCategories.containsCustomCategory(customCategory)) {
			return removeFromFavoritesCategory(tourOrPoi, new FavoriteCategory(customCategory));
		} else {
			return false;
		}
	}

	public boolean removeUnknown(TourOrPoi tourOrPoi) {
		// Stops at the first category holding the item, found in HashMap order. Since
		// getAllFavorites merges tracks and tours into MYCONTENT, an item may be matched under
		// MYCONTENT and then removed through its track-deleting path.
		for (Map.Entry<FavoriteCategory, Set<TourOrPoi>> category : getAllFavorites().entrySet()) {
			if (category.getValue().contains(tourOrPoi)) {
				return removeFromFavoritesCategory(tourOrPoi, category.getKey());
			}
		}

		return false;
	}

	public boolean isInMemo(TourOrPoi tourOrPoi) {
		return isInFavoritesCategory(tourOrPoi, FavoriteCategory.MEMOS);
	}

	public boolean isEditable(TourOrPoi tourOrPoi) {
		// Only GPX tracks and routing tours count as editable; membership in any category is not
		// checked.
		return tourOrPoi.isOfType(DetailedTourOrPoiType.gpxtrack)
				|| tourOrPoi.isOfType(DetailedTourOrPoiType.routingTour);
	}

	public boolean isInMyContent(TourOrPoi tourOrPoi) {
		return isInFavoritesCategory(tourOrPoi, FavoriteCategory.MYCONTENT);
	}

	public boolean isInTodo(TourOrPoi tourOrPoi) {
		return isInFavoritesCategory(tourOrPoi, FavoriteCategory.TODO);
	}

	public boolean isInDone(TourOrPoi tourOrPoi) {
		return isInFavoritesCategory(tourOrPoi, FavoriteCategory.DONE);
	}

	public boolean isInRecent(TourOrPoi tourOrPoi) {
		return isInFavoritesCategory(tourOrPoi, FavoriteCategory.RECENT);
	}

	public boolean isInCustomCategory(TourOrPoi tourOrPoi, String customCategory) {
		if (this.mCategories.containsCustomCategory(customCategory)) {
			return isInFavoritesCategory(tourOrPoi, new FavoriteCategory(customCategory));
		} else {
			return false;
		}
	}

	
	public boolean isInMemos(TourOrPoi tourOrPoi) {
		// Items without an id, and GPX tracks, are never reported as memos. This differs from
		// isInMemo, which checks only the MEMOS category.
		if (tourOrPoi.getId() == null || tourOrPoi.isOfType(DetailedTourOrPoiType.gpxtrack)) {
			return false;
		}
		
		Map<FavoriteCategory, Set<TourOrPoi>> favorites = getFavorites(this.mCategories.getMemoCategories());

		for (Map.Entry<FavoriteCategory, Set<TourOrPoi>> category : favorites.entrySet()) {
			if (category.getValue().contains(tourOrPoi)) {
				return true;
			}
		}

		return false;
	}

	
	public boolean isInAny(TourOrPoi tourOrPoi) {
		return findCategories(tourOrPoi).size() > 0;
	}

	
	public boolean isInAnyPersistent(TourOrPoi tourOrPoi) {
		List<FavoriteCategory> categories = findCategories(tourOrPoi);
		return (categories.size() > 1 || (categories.size() == 1 && !categories
				.contains(FavoriteCategory.RECENT)));
	}

	/*
	 * Misc
	 */

	public boolean addToFavoritesCategory(List<TourOrPoi> tourOrPois, FavoriteCategory category) {

		Set<TourOrPoi> current = loadFavorites(category);
		for (TourOrPoi item : tourOrPois) {
			current.add(item);
		}
		return storeFavorites(category, current);
	}

	
	public boolean removeFromFavoritesCategory(List<TourOrPoi> tourOrPois, FavoriteCategory category) {

		boolean result = true;

		// For MYTRACKS each track file is deleted and the result stays true whatever deleteTrack
		// reports. Other categories also update the stored set.
		if (category == FavoriteCategory.MYTRACKS) {
			for (TourOrPoi element : tourOrPois) {
				deleteTrack(element);
			}
		} else {
			boolean removed = false;

			if (category == FavoriteCategory.MYCONTENT) {
				for (TourOrPoi element : tourOrPois) {
					removed |= deleteTrack(element);
				}
			}

			Set<TourOrPoi> current = loadFavorites(category);
			for (TourOrPoi element : tourOrPois) {
				removed |= current.remove(element);
			}

			// storeFavorites is skipped when nothing was removed, because the || short-circuits,
			// so an unchanged set is never rewritten and the method reports false.
			if (!removed || !storeFavorites(category, current)) {
				result = false;
			}
		}

		return result;
	}

	
	private boolean addToFavoritesCategory(TourOrPoi tourOrPoi, FavoriteCategory category) {
		Set<TourOrPoi> current = loadFavorites(category);
		current.add(tourOrPoi);
		return storeFavorites(category, current);
	}

	
	private boolean removeFromFavoritesCategory(TourOrPoi tourOrPoi, FavoriteCategory category) {
		boolean result = true;

		if (category == FavoriteCategory.MYTRACKS) {
			// For MYTRACKS the result is just whether the item was a GPX track whose file removal
			// was requested.
			result = deleteTrack(tourOrPoi);
		} else {
			boolean removed = false;

			// Removing from MYCONTENT also deletes the track file, so a GPX track shown there
			// through the merge in getFavorites disappears even if the stored MYCONTENT list never
			// held it.
			if (category == FavoriteCategory.MYCONTENT) {
				removed |= deleteTrack(tourOrPoi);
			}

			Set<TourOrPoi> current = loadFavorites(category);
			removed |= current.remove(tourOrPoi);

			if (!removed || !storeFavorites(category, current)) {
				result = false;
			}
		}

		return result;
	}

	private boolean deleteTrack(TourOrPoi tourOrPoi) {
		// Only GPX tracks have a file to remove. Other items return false and leave storage alone.
		if (tourOrPoi.isOfType(DetailedTourOrPoiType.gpxtrack)) {
			OAApiV1.instance(mContext).removeFromMyTracks(tourOrPoi.generateFilename());
			return true;
		}

		return false;
	}

	/*
	 * Loading and storing
	 */

	private boolean isInFavoritesCategory(TourOrPoi tourOrPoi, FavoriteCategory category) {
		// An item with no id is treated as absent from every category without loading anything.
		if (tourOrPoi.getId() == null) {
			return false;
		} else {
			Set<TourOrPoi> favorites = loadFavorites(category);
			return (favorites.contains(tourOrPoi));
		}

	}

	protected Set<TourOrPoi> loadFavorites(FavoriteCategory category) {
		// Loaded once per call and used to flag items whose id is in the save-offline set. Comment
		// items are never flagged.
		HashSet<String> saveOfflineSet = OAApiV1.instance(mContext).getSaveOfflineSet();

		if (category.equals(FavoriteCategory.MYTRACKS)) {
			// Tracks come from the GPX track files, not from a stored favorites list, so
			// storeFavorites for MYTRACKS is not the source of this set.
			Set<TourOrPoi> gpxTracks = GPXUtils.getGPXTracks(mContext);

			for (TourOrPoi element : gpxTracks) {
				if (saveOfflineSet.contains(element.getId())) {
					element.setSavedOffline(true);
				}
			}

			return gpxTracks;
		} else if (category.equals(FavoriteCategory.MYCOMMENTS)) {
			Set<TourOrPoi> comments = new HashSet<TourOrPoi>();
			// Comments are read by a separate loader and copied into a HashSet, so callers can add
			// to or remove from the result.
			comments.addAll(OAApiV2.instance(mContext).loadComments(category.getFilename()));
			return comments;
		} else {
			Set<TourOrPoi> favorites = OAApiV2.instance(mContext).loadFavorites(
					category.getFilename());

			for (TourOrPoi element : favorites) {
				if (saveOfflineSet.contains(element.getId())) {
					element.setSavedOffline(true);
				}
			}

			return favorites;
		}
	}

	/**
	 * The whole set is written under the category's filename. The boolean from OAApiV2 is passed
	 * straight back to every add and remove method.
	 */
	protected boolean storeFavorites(FavoriteCategory category, Set<TourOrPoi> elements) {
		return OAApiV2.instance(mContext).storeFavorites(category.getFilename(), elements);
	}

	/*
	 * Helpers
	 */

	private Map<FavoriteCategory, Set<TourOrPoi>> getFavorites(
			Collection<FavoriteCategory> favCategories) {
		Map<FavoriteCategory, Set<TourOrPoi>> favorites = new HashMap<FavoriteCategory, Set<TourOrPoi>>();
		for (FavoriteCategory favCategory : favCategories) {
			Set<TourOrPoi> objects = loadFavorites(favCategory);
			// MYCONTENT is shown as the union of its own list with tracks, own tours, comments and
			// conditions. Each of these is a fresh load.
			if (favCategory.equals(FavoriteCategory.MYCONTENT)) {
				objects.addAll(loadFavorites(FavoriteCategory.MYTRACKS));
				objects.addAll(loadFavorites(FavoriteCategory.MYTOURS));
				objects.addAll(loadFavorites(FavoriteCategory.MYCOMMENTS));
				objects.addAll(loadFavorites(FavoriteCategory.MYCONDITIONS));
			}
			
			Log.d(getClass(), "Loaded " + objects.size() + " for favorites " + favCategory);
			
			favorites.put(favCategory, objects);
		}
		return favorites;
	}

	private Map<FavoriteCategory, Set<TourOrPoi>> getAllFavorites() {
		// Loads every category in mCategories, so each lookup built on this reads all of storage.
		return getFavorites(this.mCategories.getFavoriteCategories());
	}

	private List<FavoriteCategory> findCategories(TourOrPoi tourOrPoi) {
		List<FavoriteCategory> categories = new ArrayList<FavoriteCategory>();

		// A null id yields an empty list, which makes isInAny and isInAnyPersistent return false.
		if (tourOrPoi.getId() != null) {
			for (Map.Entry<FavoriteCategory, Set<TourOrPoi>> category : getAllFavorites().entrySet()) {
				if (category.getValue().contains(tourOrPoi)) {
					categories.add(category.getKey());
				}
			}
		}

		return categories;
	}

	private boolean hasContent(FavoriteCategory category) {
		// The full set is loaded just to test whether it is empty.
		Set<TourOrPoi> content = loadFavorites(category);
		boolean hasItems = (content.size() > 0);
		// An empty MYCONTENT file still counts as content when GPX tracks, own tours, comments or
		// conditions exist, matching the merge done in getFavorites.
		return (!hasItems && category.equals(FavoriteCategory.MYCONTENT)) ? GPXUtils.hasGPXTracks()
				|| !loadFavorites(FavoriteCategory.MYTOURS).isEmpty() || !loadFavorites(FavoriteCategory.MYCOMMENTS).isEmpty()
				|| !loadFavorites(FavoriteCategory.MYCONDITIONS).isEmpty() : hasItems;
	}

}
