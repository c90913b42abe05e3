package de.mirorix.fragments;

import de.mirorix.alpregio.Besen.R;
import de.mirorix.comparators.TourOrPoiAlphabetComparator;
import de.mirorix.objects.Category;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A list tab listening to the changes of the DetailListObjectContainer.
 */
public interface IDetailListFragment {

	/**
	 * Tab (sort order) of a detail list. The key in the tab order arrays is the lower-case name.
	 */
	enum DetailListTabType {
		ALPHABET(R.string.Alphabet, new TourOrPoiAlphabetComparator()),
		DISTANCE(R.string.Entfernung, new Comparator<TourOrPoi>() {
			@Override
			public int compare(TourOrPoi a, TourOrPoi b) {
				return Float.compare(a.getDistance(), b.getDistance());
			}
		}),
		DIFFICULTY(R.string.Schwierigkeit, new Comparator<TourOrPoi>() {
			@Override
			public int compare(TourOrPoi a, TourOrPoi b) {
				return a.getDifficulty() - b.getDifficulty();
			}
		}),
		DURATION(R.string.Dauer, new Comparator<TourOrPoi>() {
			@Override
			public int compare(TourOrPoi a, TourOrPoi b) {
				return a.getTime() - b.getTime();
			}
		}),
		LENGTH(R.string.Laenge, new Comparator<TourOrPoi>() {
			@Override
			public int compare(TourOrPoi a, TourOrPoi b) {
				return Double.compare(a.getLength(), b.getLength());
			}
		}),
		/** best rated first */
		RANKING(R.string.Bewertung, new Comparator<TourOrPoi>() {
			@Override
			public int compare(TourOrPoi a, TourOrPoi b) {
				return Double.compare(b.getCommunityRating(), a.getCommunityRating());
			}
		}),
		/** most snow first */
		DEPTHOFSNOW(R.string.Schneehoehe, new Comparator<TourOrPoi>() {
			@Override
			public int compare(TourOrPoi a, TourOrPoi b) {
				return snowDepth(b) - snowDepth(a);
			}
		}),
		/** latest snowfall first */
		LASTSNOWFALL(R.string.Letzter_Schneefall, new Comparator<TourOrPoi>() {
			@Override
			public int compare(TourOrPoi a, TourOrPoi b) {
				return Long.compare(lastSnowfall(b), lastSnowfall(a));
			}
		}),
		/** newest first */
		DATE(R.string.Datum, new Comparator<TourOrPoi>() {
			@Override
			public int compare(TourOrPoi a, TourOrPoi b) {
				return Long.compare(b.getDate(), a.getDate());
			}
		}),
		PRICE(R.string.Preis, new Comparator<TourOrPoi>() {
			@Override
			public int compare(TourOrPoi a, TourOrPoi b) {
				return Double.compare(a.getPrice(), b.getPrice());
			}
		}),
		MAP(R.string.Karte, null),
		/** list without a tab of its own, kept in the given order */
		TEMPORARY(R.string.Auswahl, null);

		private final int mCaptionResId;
		private final Comparator<TourOrPoi> mComparator;

		DetailListTabType(int captionResId, Comparator<TourOrPoi> comparator) {
			mCaptionResId = captionResId;
			mComparator = comparator;
		}

		public int getCaptionResId() {
			return mCaptionResId;
		}

		/**
		 * @return the sort order of the tab, null to keep the order of the elements
		 */
		public Comparator<TourOrPoi> getComparator() {
			return mComparator;
		}

		/**
		 * @return the type of a tab order key (e.g. "alphabet"), null for unknown keys
		 */
		public static DetailListTabType fromAlpBuilderKey(String key) {
			for (DetailListTabType type : values()) {
				if (type.name().toLowerCase(Locale.ENGLISH).equals(key)) {
					return type;
				}
			}
			return null;
		}

		private static int snowDepth(TourOrPoi top) {
			return top.getSkiresort() == null ? 0 : top.getSkiresort().getSnowDepth();
		}

		private static long lastSnowfall(TourOrPoi top) {
			return top.getSkiresort() == null ? 0 : top.getSkiresort().getLastSnowfall();
		}
	}

	void onDetailListElementAdded(Collection<? extends TourOrPoi> newElements, TourOrPoi added);

	void onDetailListElementsAdded(Collection<? extends TourOrPoi> newElements, Collection<? extends TourOrPoi> added);

	void onDetailListElementRemoved(Collection<? extends TourOrPoi> newElements, TourOrPoi removed);

	void onDetailListElementsRemoved(Collection<? extends TourOrPoi> newElements, Collection<? extends TourOrPoi> removed);

	void onDetailListElementsCleared();

	void onDetailListSearchResult(Collection<? extends TourOrPoi> searchedElements);

	void onDetailListSearchResultCleared(Collection<? extends TourOrPoi> newElements);

	void onCategoryObjectsLoaded(List<Category> categories, TreeType treeType);

	DetailListTabType getTabType();
}
