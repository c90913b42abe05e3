package de.mirorix.objects;

import java.util.ArrayList;

/**
 * Feature tags of an object, e.g. "family friendly".
 */
public class Properties {
	private ArrayList<Property> property;

	public static class Property {
		private String tag;
		private String text;
	}
}
