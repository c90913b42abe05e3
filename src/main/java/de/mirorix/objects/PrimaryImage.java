/*
 * Holds the id of an object's main image, which WebTourOrPoi.transform() copies.
 */
package de.mirorix.objects;

public class PrimaryImage {
	private String id;

	public String getId() { return id; }
}
