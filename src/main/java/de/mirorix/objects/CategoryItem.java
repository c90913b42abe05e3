package de.mirorix.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry view of a category tree: the root item holds one item per top-level category, each item
 * one per sub-category.
 */
public class CategoryItem {
	private final Category mCategory;
	private final List<CategoryItem> mChildren = new ArrayList<CategoryItem>();

	public CategoryItem(CatTree tree) {
		this(null, tree.getCategory());
	}

	private CategoryItem(Category category, List<Category> children) {
		mCategory = category;
		if (children != null) {
			for (Category child : children) {
				mChildren.add(new CategoryItem(child, child.getCategory()));
			}
		}
	}

	/** The category of this item; null for the root. */
	public Category getCategory() { return mCategory; }
	public List<CategoryItem> getChildren() { return mChildren; }
}
