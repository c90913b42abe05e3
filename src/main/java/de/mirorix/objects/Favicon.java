package de.mirorix.objects;

/**
 * Logo image of a data source.
 */
public class Favicon {
	private String id;

	public String getId() { return id; }
}
