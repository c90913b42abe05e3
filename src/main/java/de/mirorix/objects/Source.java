package de.mirorix.objects;

/**
 * The data source of an object.
 */
public class Source {
	private String id;
	private String title;
	private Favicon favicon;

	public String getId() { return id; }
	public Favicon getFavicon() { return favicon; }
}
