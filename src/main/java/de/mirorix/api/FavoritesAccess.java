/*
 * Offers static access to the favorites lists through one shared IFavoritesManager. getManager
 * creates that manager on first use, choosing the new or old implementation by an app property. On
 * the first new-style creation it also moves the old list into the new categories. The list
 * operations take categories by their display name, resolve them through getCategoryByName and
 * forward to the manager. The resource-id helpers pick user texts with the same property, so the
 * wording matches the active implementation.
 */
package de.mirorix.api;

import android.app.Activity;
import android.content.Context;

import de.mirorix.alpregio.Besen.R;
import de.mirorix.application.AppProperties;
import de.mirorix.application.Setting;
import de.mirorix.community.CommunityAccess;
import de.mirorix.community.Property;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.DetailedTourOrPoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FavoritesAccess {

	/**
	 * Shared by every static method here. It is created once by getManager and reused afterwards.
	 */
	private static IFavoritesManager favoritesManager;

	/**
	 * The property is read only while no manager exists. Once a manager is cached, later changes
	 * to the property have no effect on which implementation is returned.
	 */
	public static IFavoritesManager getManager(Context context) {
		if (favoritesManager == null) {
			if (AppProperties.enableNewFavorites()) {
				FavoritesManager manager = new FavoritesManager(context);
				// Conversion of the old list runs until the flag is set, which happens once a
				// conversion succeeded.
				if (!Setting.favorites().convertedToNewFavorites()) {
					if (convertToNewFavorites(context, manager)) {
						Setting.favorites().setConvertedToNewFavorites(true);
					}
				}
				favoritesManager = manager;
			} else {
				// Resetting the flag means that switching back to the new favorites later runs the
				// conversion of the old list again.
				Setting.favorites().setConvertedToNewFavorites(false);
				favoritesManager = new OldFavoritesManager(context);
			}
		}
		return favoritesManager;
	}

	/**
	 * Stores the route in the own-content list and caches its detailed data in private mode under
	 * the route id.
	 */
	public static void addPlannedRoute(Context context, DetailedTourOrPoi route) {
		IFavoritesManager manager = getManager(context);
		manager.addToMyContent(route);
		OAApiV1.instance(context).cacheDetailedGsonToInternalStorage(route.getId(), Context.MODE_PRIVATE, route);
	}

	/**
	 * Builds a one-level tree for a target picker. Each existing list becomes a child with id -1,
	 * except the source list, RECENT and MYCONTENT. A "new list" entry with id 1 is appended when
	 * editing lists is allowed. If the source name resolves to null, equals(null) is false, so no
	 * list is excluded on that account.
	 */
	public static Property getCategoriesToSelect(Context context, String sourceCategory) {
		Property result = new Property(0, "root");

		IFavoritesManager manager = FavoritesAccess.getManager(context);
		FavoriteCategory source = getCategoryByName(context, sourceCategory);

		for (FavoriteCategory category : manager.getFavoriteCategories()) {
			if (!category.equals(source) && !category.equals(FavoriteCategory.RECENT)
					&& !category.equals(FavoriteCategory.MYCONTENT)) {
				result.addChild(new Property(-1, category.getFriendlyName()));
			}
		}
		if (AppProperties.canEditFavoriteLists()) {
			result.addChild(new Property(1, context.getString(R.string.Neue_Liste) + " ..."));
		}
		return result;
	}

	public static void copyElements(Context context, List<TourOrPoi> elements, String targetCategory) {
		IFavoritesManager manager = FavoritesAccess.getManager(context);
		manager.addToFavoritesCategory(elements, getCategoryByName(context, targetCategory));
	}

	/**
	 * The add happens before the remove. Its result is ignored, so the returned value reflects
	 * only the removal from the source list.
	 */
	public static boolean moveElements(Context context, List<TourOrPoi> elements, String sourceCategory, String targetCategory) {
		IFavoritesManager manager = FavoritesAccess.getManager(context);
		manager.addToFavoritesCategory(elements, getCategoryByName(context, targetCategory));
		return manager.removeFromFavoritesCategory(elements, getCategoryByName(context, sourceCategory));
	}

	/**
	 * For the own-content list, every element reports to one counting listener, which calls the
	 * caller's listener once all reports are in. Local tracks and routing tours are removed
	 * through the manager on the spot. Conditions and tours are deleted through CommunityAccess,
	 * which reports to the same listener.
	 */
	public static void deleteElements(Activity activity, List<TourOrPoi> elements, String sourceCategory, final IDeleteElementsListener listener) {
		IFavoritesManager manager = getManager(activity);

		FavoriteCategory category = getCategoryByName(activity, sourceCategory);
		if (category != null && category.equals(FavoriteCategory.MYCONTENT)) {
			CommunityAccess.IContentDeletionListener deletionListener = createDeletionListener(elements.size(), listener);
			for (TourOrPoi element : elements) {
				if (element.isOfType(DetailedTourOrPoiType.gpxtrack) || element.isOfType(DetailedTourOrPoiType.routingTour)) {
					if (manager.removeFromMyContent(element)) {
						deletionListener.onContentDeleted();
					} else {
						deletionListener.onDeletionFailed(R.string.Der_Vorgang_konnte_nicht_durchgefuehrt_werden_);
					}
				} else if (element.isOfType(DetailedTourOrPoiType.condition)) {
					CommunityAccess.deleteCondition(element.getId(), activity, deletionListener);
				} else if (element.isOfType(DetailedTourOrPoiType.tour)) {
					CommunityAccess.deleteTour(element, activity, deletionListener);
				}
			}
		} else {
			// For any other list, one removal call decides the outcome, and it is reported only
			// when a listener was given.
			boolean result = manager.removeFromFavoritesCategory(elements, category);
			if (listener != null) {
				if (result) {
					listener.onElementsDeleted();
				} else {
					listener.onDeletionFailed(R.string.Der_Vorgang_konnte_nicht_durchgefuehrt_werden_);
				}
			}
		}
	}

	/**
	 * This and the following helpers each choose between two string resources by the same property
	 * that getManager uses.
	 */
	public static int addToMemosResId() {
		return AppProperties.enableNewFavorites() ? R.string.Zum_Merkzettel_hinzufuegen : R.string.Zu_Favoriten_hinzufuegen;
	}

	public static int addToMemosQuestionResId() {
		return AppProperties.enableNewFavorites() ? R.string.Wollen_Sie_das_Objekt_zum_Merkzettel_hinzufuegen_
				: R.string.Wollen_Sie_das_Objekt_zu_Ihren_Favoriten_hinzufuegen_;
	}

	public static int removeMemosQuestionResId() {
		return AppProperties.enableNewFavorites() ? R.string.Wollen_Sie_das_Objekt_vom_Merkzettel_entfernen_
				: R.string.Wollen_Sie_das_Objekt_von_Ihren_Favoriten_entfernen_;
	}

	public static int emptyCategoryCaptionResId() {
		return AppProperties.enableNewFavorites() ? R.string.Diese_Liste_ist_leer : R.string.Ihr_Merkzettel_ist_leer;
	}

	public static int emptyCategoryDescriptionResId() {
		return AppProperties.enableNewFavorites() ? R.string.Sie_koennen_ueber_den_Menuepunkt__Mehr__der_Detailansichten_Inhalte_zum_Merkzettel_hinzufuegen_
				: R.string.Sie_koennen_den_Merkzettel_ueber_den_Menuepunkt__Mehr__in_der_Touren__bzw__POI_Detailansicht_befuellen_;
	}

	public static int addedToMemosResId() {
		return AppProperties.enableNewFavorites() ? R.string.Das_Objekt_wurde_zum_Merkzettel_hinzugefuegt_
				: R.string.Das_Objekt_wurde_zu_Ihren_Favoriten_hinzugefuegt_;
	}

	public static int removedFromMemosResId() {
		return AppProperties.enableNewFavorites() ? R.string.Das_Objekt_wurde_vom_Merkzettel_entfernt_
				: R.string.Das_Objekt_wurde_von_Ihren_Favoriten_entfernt_;
	}

	/**
	 * Performs a linear search over all categories, comparing display names, so a predefined list
	 * must be looked up by its localized name. Returns the first match, or null when there is no
	 * match or the manager returns no list.
	 */
	public static FavoriteCategory getCategoryByName(Context context, String friendlyName) {
		IFavoritesManager manager = getManager(context);
		List<FavoriteCategory> categories = manager.getAllCategories();
		if (categories != null) {
			for (FavoriteCategory category : categories) {
				if (category.getFriendlyName().equals(friendlyName)) {
					return category;
				}
			}
		}
		return null;
	}

	/**
	 * Routing tours from the old list go to MYCONTENT and all other entries to MEMOS. Each is
	 * merged with what is already stored for that category, and both sets are written back.
	 * Returns true when both writes succeed, or when the old list is empty.
	 */
	private static boolean convertToNewFavorites(Context context, FavoritesManager manager) {
		List<TourOrPoi> oldFavs = OAApiV1.instance(context).recieveMerkzettelListElements();
		Log.e(FavoritesAccess.class, "Loaded old favorites 'merkzettel': size = " + oldFavs.size());
		boolean conversionSucceeded = false;
		if (oldFavs.size() > 0) {
			List<TourOrPoi> mycontent = new ArrayList<TourOrPoi>();
			// Removing through the iterator leaves oldFavs holding only the entries meant for
			// MEMOS, which the later addAll relies on.
			Iterator<TourOrPoi> iterator = oldFavs.iterator();
			while (iterator.hasNext()) {
				TourOrPoi t = iterator.next();
				if (t.isOfType(DetailedTourOrPoiType.routingTour)) {
					mycontent.add(t);
					iterator.remove();
				}
			}
			// The map is new and empty here, so both categories are loaded from storage before the
			// old entries are added to them.
			Map<FavoriteCategory, Set<TourOrPoi>> favorites = new HashMap<FavoriteCategory, Set<TourOrPoi>>();
			boolean tempAddedMyContent = !favorites.containsKey(FavoriteCategory.MYCONTENT);
			if (tempAddedMyContent) {
				favorites.put(FavoriteCategory.MYCONTENT, manager.loadFavorites(FavoriteCategory.MYCONTENT));
			}
			favorites.get(FavoriteCategory.MYCONTENT).addAll(mycontent);

			boolean tempAddedMemos = !favorites.containsKey(FavoriteCategory.MEMOS);
			if (tempAddedMemos) {
				favorites.put(FavoriteCategory.MEMOS, manager.loadFavorites(FavoriteCategory.MEMOS));
			}
			favorites.get(FavoriteCategory.MEMOS).addAll(oldFavs);

			// Because of the short-circuit, MEMOS is written only if the MYCONTENT write
			// succeeded. If either write fails, the method returns false, the flag stays unset and
			// conversion is tried again the next time a manager is created.
			if (manager.storeFavorites(FavoriteCategory.MYCONTENT, favorites.get(FavoriteCategory.MYCONTENT))
					&& manager.storeFavorites(FavoriteCategory.MEMOS, favorites.get(FavoriteCategory.MEMOS))) {
				conversionSucceeded = true;
				// At this point oldFavs.size() counts only the non-routing entries, so the two
				// numbers add up to the original list size.
				Log.e(FavoritesAccess.class, "Loaded old favorites: added " + oldFavs.size() + " to memo and " + mycontent.size() + " to mycontent");
				if (tempAddedMemos) {
					favorites.remove(FavoriteCategory.MEMOS);
				}
				if (tempAddedMyContent) {
					favorites.remove(FavoriteCategory.MYCONTENT);
				}
			}
		} else {
			conversionSucceeded = true;
		}
		// The old file is removed only after a successful conversion, or when there was nothing to
		// convert, and only if the property allows it.
		if (conversionSucceeded && AppProperties.deleteOldFavorites()) {
			File oldFavorites = new File(context.getFilesDir(), "oids-merkzettel");
			if (oldFavorites.delete()) {
				Log.e(FavoritesAccess.class, "Deleted old favorites file");
			}
		}
		return conversionSucceeded;
	}

	/**
	 * Counts successes and failures until their sum reaches toDeleteCount, then reports one
	 * combined outcome. For example, with 3 elements, 2 successes and 1 failure, the third report
	 * triggers onDeletionFailed. With no failures it triggers onElementsDeleted instead.
	 */
	private static CommunityAccess.IContentDeletionListener createDeletionListener(final int toDeleteCount, final IDeleteElementsListener resultListener) {
		CommunityAccess.IContentDeletionListener deletionListener = new CommunityAccess.IContentDeletionListener() {
			int deletionCount = 0;
			int failedDeletionCount = 0;

			@Override
			public void onDeletionFailed(int messageResId) {
				failedDeletionCount++;
				checkProgress();
			}

			@Override
			public void onContentDeleted() {
				deletionCount++;
				checkProgress();
			}

			private void checkProgress() {
				if (deletionCount + failedDeletionCount >= toDeleteCount && resultListener != null) {
					if (failedDeletionCount == 0) {
						resultListener.onElementsDeleted();
					} else {
						resultListener.onDeletionFailed(R.string.Der_Vorgang_konnte_nicht_durchgefuehrt_werden_);
					}
				}
			};
		};
		return deletionListener;
	}

	/**
	 * getManager returns either FavoritesManager or OldFavoritesManager behind this interface.
	 */
	public interface IFavoritesManager {

		public abstract boolean hasCustomCategory();

		public abstract boolean addNewCustomCategory(String categoryName);

		public abstract Set<TourOrPoi> getFavorites(String category);

		public abstract boolean removeCustomCategory(String categoryName);

		public abstract List<FavoriteCategory> getFavoriteCategories();

		public abstract List<FavoriteCategory> getAllCategories();

		public abstract void addToMemo(ArrayList<TourOrPoi> tours);

		public abstract boolean addToFavoritesCategory(List<TourOrPoi> tours, FavoriteCategory category);

		public abstract boolean removeFromFavoritesCategory(List<TourOrPoi> tours, FavoriteCategory category);

		public abstract boolean addToMemo(TourOrPoi tour);

		public abstract boolean removeFromMemo(TourOrPoi tour);

		public abstract boolean removeFromMemo(List<TourOrPoi> tours);

		public abstract boolean addToTodo(TourOrPoi tour);

		public abstract boolean addToDone(TourOrPoi tour);

		public abstract boolean removeFromTodo(TourOrPoi tour);

		public abstract boolean removeFromDone(TourOrPoi tour);

		public abstract boolean isInTodo(TourOrPoi tour);

		public abstract boolean isInDone(TourOrPoi tour);

		public abstract boolean isEditable(TourOrPoi tour);

		public abstract boolean addToRecent(TourOrPoi tour);

		public abstract boolean addToMyContent(TourOrPoi tour);

		public abstract boolean removeFromMyContent(TourOrPoi tour);

		public abstract boolean isInMemos(TourOrPoi tour);

		/**
		 * Checks whether the given category is registered in the FavoritesManager
		 * 
		 * @return <code>true</code> if the category is present, <code>false</code> otherwise
		 */
		public boolean hasCategory(String categoryName);

		boolean hasDoneCategory();

		boolean hasTodoCategory();

	}

	/**
	 * Receives the result of deleteElements. On failure it gets the string resource id of the
	 * message to show.
	 */
	public interface IDeleteElementsListener {

		void onDeletionFailed(int messageResId);

		void onElementsDeleted();

	}
}
