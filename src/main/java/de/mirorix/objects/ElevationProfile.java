package de.mirorix.objects;

/**
 * Elevation profile image of a tour.
 */
public class ElevationProfile {
	private String id;
}
