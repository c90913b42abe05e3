package de.mirorix.objects;

/**
 * Line style of a tour on the map; the colour as "#rrggbb".
 */
public class LineOptions {
	private String strokeColor;

	public String getStrokeColor() { return strokeColor; }
}
