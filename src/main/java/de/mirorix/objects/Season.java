package de.mirorix.objects;

/**
 * The months recommended for a tour.
 */
public class Season {
	private boolean jan, feb, mar, apr, may, jun, jul, aug, sep, oct, nov, dec;
}
