package de.mirorix.objects;

/**
 * The frontend types of objects, named as the web API spells them.
 */
public enum DetailedTourOrPoiType {
	tour, poi, hut, skiresort, offer, condition, comment, gpxtrack, routingTour;

	/** Whether a frontend type string names this type; case does not matter, null never matches. */
	public boolean matches(String frontendType) {
		return name().equalsIgnoreCase(frontendType);
	}

	/** Tours, planned routes and own tracks are shown as tours. */
	public static boolean isTour(String frontendType) {
		return tour.matches(frontendType) || routingTour.matches(frontendType) || gpxtrack.matches(frontendType);
	}
}
