package de.mirorix.objects;

import java.util.ArrayList;

/**
 * Sport-specific difficulty grades of a tour, e.g. "UIAA IV" or "C".
 */
public class Difficulties {
	private ArrayList<String> difficulty;
}
