package de.mirorix.objects;

import java.util.ArrayList;

/**
 * Current conditions reported for an object, as entries holding their ids.
 */
public class Conditions {
	private ArrayList<TourOrPoi> conditions;

	public ArrayList<TourOrPoi> getConditions() { return conditions; }
}
