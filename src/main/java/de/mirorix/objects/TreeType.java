package de.mirorix.objects;

import java.util.Locale;

/**
 * The category trees.
 */
public enum TreeType {
	TOUR, POI, HUT, OFFER, SKIRESORT, CONDITION, TOPTIP;

	/** Storage identifier prefix of the tree, e.g. "cattree-tour-"; the API language follows it. */
	public String getIdentifier() {
		return "cattree-" + name().toLowerCase(Locale.ENGLISH) + "-";
	}
}
