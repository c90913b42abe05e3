package de.mirorix.utils;

/**
 * Tab preselected in the object lists; the lower-cased name is the tab key.
 */
public enum DetailListPreselectedTab {
	ALPHABET, DISTANCE, RANKING, DISTANCEORRANK;

	public static DetailListPreselectedTab fromOrdinal(int ordinal) {
		return values()[ordinal];
	}
}
