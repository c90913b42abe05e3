package de.mirorix.objects;

import de.mirorix.fragments.IDetailListFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The objects of one list screen; every change is reported to the registered list fragments.
 */
public class DetailListObjectContainer implements Iterable<TourOrPoi> {

	private final List<TourOrPoi> mElements = new CopyOnWriteArrayList<TourOrPoi>();
	private final List<IDetailListFragment> mListeners = new CopyOnWriteArrayList<IDetailListFragment>();
	private List<TourOrPoi> mSearchResult;

	/** A listener registered late gets the elements and the search result held so far. */
	public void addListener(IDetailListFragment listener) {
		if (mListeners.contains(listener)) {
			return;
		}
		mListeners.add(listener);
		if (!mElements.isEmpty()) {
			listener.onDetailListElementsAdded(mElements, new ArrayList<TourOrPoi>(mElements));
		}
		List<TourOrPoi> searchResult = mSearchResult;
		if (searchResult != null) {
			listener.onDetailListSearchResult(searchResult);
		}
	}

	/** Adds the elements not held yet; nothing is reported when all are held. */
	public void addAll(Collection<? extends TourOrPoi> elements) {
		Set<TourOrPoi> held = new HashSet<TourOrPoi>(mElements);
		List<TourOrPoi> added = new ArrayList<TourOrPoi>();
		for (TourOrPoi element : elements) {
			if (held.add(element)) {
				added.add(element);
			}
		}
		if (added.isEmpty()) {
			return;
		}
		mElements.addAll(added);
		for (IDetailListFragment listener : mListeners) {
			listener.onDetailListElementsAdded(mElements, added);
		}
	}

	public void remove(TourOrPoi element) {
		if (mElements.remove(element)) {
			for (IDetailListFragment listener : mListeners) {
				listener.onDetailListElementRemoved(mElements, element);
			}
			removeFromSearchResult(Collections.singletonList(element));
		}
	}

	public void removeAll(Collection<TourOrPoi> elements) {
		List<TourOrPoi> removed = new ArrayList<TourOrPoi>();
		for (TourOrPoi element : elements) {
			if (mElements.remove(element)) {
				removed.add(element);
			}
		}
		if (removed.isEmpty()) {
			return;
		}
		for (IDetailListFragment listener : mListeners) {
			listener.onDetailListElementsRemoved(mElements, removed);
		}
		removeFromSearchResult(removed);
	}

	/** A shown search result loses removed elements too; it is cleared when none are left. */
	private void removeFromSearchResult(Collection<TourOrPoi> removed) {
		List<TourOrPoi> searchResult = mSearchResult;
		if (searchResult != null && searchResult.removeAll(removed)) {
			setSearchResult(searchResult);
		}
	}

	public void clear() {
		mElements.clear();
		mSearchResult = null;
		for (IDetailListFragment listener : mListeners) {
			listener.onDetailListElementsCleared();
		}
	}

	/** Reports the categories the elements were loaded from. */
	public void setCategories(List<Category> categories, TreeType treeType) {
		for (IDetailListFragment listener : mListeners) {
			listener.onCategoryObjectsLoaded(categories, treeType);
		}
	}

	/** Shows only the given elements; an empty result clears the search instead. */
	public void setSearchResult(List<TourOrPoi> searchResult) {
		if (searchResult == null || searchResult.isEmpty()) {
			clearSearchResult();
			return;
		}
		mSearchResult = new ArrayList<TourOrPoi>(searchResult);
		for (IDetailListFragment listener : mListeners) {
			listener.onDetailListSearchResult(mSearchResult);
		}
	}

	public boolean hasSearchResult() {
		return mSearchResult != null;
	}

	public void clearSearchResult() {
		if (mSearchResult == null) {
			return;
		}
		mSearchResult = null;
		for (IDetailListFragment listener : mListeners) {
			listener.onDetailListSearchResultCleared(mElements);
		}
	}

	public int size() {
		return mElements.size();
	}

	/** The first element, or null when there is none. */
	public TourOrPoi first() {
		Iterator<TourOrPoi> it = mElements.iterator();
		return it.hasNext() ? it.next() : null;
	}

	@Override
	public Iterator<TourOrPoi> iterator() {
		return mElements.iterator();
	}
}
