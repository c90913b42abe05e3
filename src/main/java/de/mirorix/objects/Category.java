package de.mirorix.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a category tree with its sub-categories, the map icon, the map overlays it switches
 * on and whether it is a winter category.
 */
public class Category {
	private String id;
	private String title;
	private String iconMapUrl;
	private List<String> mapOverlays;
	private boolean winter;
	private ArrayList<Category> category;

	public String getId() { return id; }
	public String getTitle() { return title; }
	public String getIconMapUrl() { return iconMapUrl; }
	public List<String> getMapOverlays() { return mapOverlays; }
	public boolean isWinter() { return winter; }
	public ArrayList<Category> getCategory() { return category; }
}
