/*
 * Holds POI references in a list that starts empty, and extracts their non-blank ids in list
 * order.
 */
package de.mirorix.objects;

import java.util.ArrayList;

public class Pois {
	ArrayList<Poi> poi;

	
	{
		poi = new ArrayList<>();
	}

	public ArrayList<Poi> getPoi() {
		return poi;
	}
	
	/**
	 * Null items and blank or whitespace-only ids are skipped; ids that pass are added untrimmed.
	 */
	public ArrayList<String> getPoiIds() {
		ArrayList<String> poiIds = new ArrayList<>();
		if (poi != null) {
			for (Poi item : poi) {
				if (item != null) {
					if (item.getId() != null && !item.getId().trim().equals(""))
						poiIds.add(item.getId());
				}
			}
		}
		return poiIds;
	}
	
	public class Poi {
		String id;
		boolean linkSuggested;
		
		public String getId() {
			return id;
		}
		public boolean isLinkSuggested() {
			return linkSuggested;
		}
	}
	
}
