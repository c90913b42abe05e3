package de.mirorix.comparators;

import de.mirorix.objects.TourOrPoi;

import java.text.Collator;
import java.util.Comparator;

/**
 * Sorts entries by title in the order of the device language; entries without a title first.
 */
public class TourOrPoiAlphabetComparator implements Comparator<TourOrPoi> {

	private final Collator mCollator = Collator.getInstance();

	@Override
	public int compare(TourOrPoi lhs, TourOrPoi rhs) {
		String left = lhs.getTitle() == null ? "" : lhs.getTitle();
		String right = rhs.getTitle() == null ? "" : rhs.getTitle();
		return mCollator.compare(left, right);
	}
}
