package de.mirorix.objects;

import java.util.ArrayList;

/**
 * A node of the region tree, or the regions block of a detail record.
 */
public class Region {
	private String id;
	private String title;
	private ArrayList<Region> region;

	public String getId() { return id; }
	public String getTitle() { return title; }
	public ArrayList<Region> getRegion() { return region; }
}
