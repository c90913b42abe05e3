package de.mirorix.objects;

import java.util.ArrayList;

/**
 * A category tree: its top-level categories.
 */
public class CatTree {
	ArrayList<Category> category;

	public ArrayList<Category> getCategory() { return category; }
}
