package de.mirorix.objects;

import java.util.ArrayList;

/**
 * The top-tips tree as the web API sends it: a list of tip categories, which become the top-level
 * categories of a CatTree.
 */
public class WebTopTipTree {
	private ArrayList<Category> toptip;

	public CatTree transform() {
		CatTree tree = new CatTree();
		tree.category = toptip;
		return tree;
	}
}
