package de.mirorix.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * The compass directions a climbing route faces.
 */
public class Exposition {
	private boolean n, ne, e, se, s, sw, w, nw;

	/** The directions set, in compass order, e.g. ["S", "SW"]. */
	public List<String> getDirections() {
		boolean[] set = { n, ne, e, se, s, sw, w, nw };
		String[] names = { "N", "NE", "E", "SE", "S", "SW", "W", "NW" };
		List<String> directions = new ArrayList<String>();
		for (int i = 0; i < set.length; i++) {
			if (set[i]) directions.add(names[i]);
		}
		return directions;
	}
}
