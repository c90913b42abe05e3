/*
 * A named item that also keeps an ordered list of child properties, forming the tree that
 * SelectPropertyDialog walks.
 */
package de.mirorix.community;

import de.mirorix.views.NamedItemsView;

import java.util.ArrayList;
import java.util.List;

/**
 * Node of a selection tree shown by SelectPropertyDialog.
 */
public class Property extends NamedItemsView.NamedItem {

	/**
	 * An empty list marks a leaf; getChildren returns this list itself.
	 */
	private final List<Property> mChildren = new ArrayList<Property>();

	public Property(int id, String name) {
		super(id, name);
	}

	public void addChild(Property child) {
		mChildren.add(child);
	}

	public List<Property> getChildren() {
		return mChildren;
	}
}
