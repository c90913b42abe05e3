package de.mirorix.objects;

/**
 * Ascent and descent of a tour in metres, and its lowest and highest point.
 */
public class Elevation {
	private int ascent;
	private int descent;
	private double minAltitude;
	private double maxAltitude;

	public int getAscent() { return ascent; }
	public int getDescent() { return descent; }
	public double getMinAltitude() { return minAltitude; }
	public double getMaxAltitude() { return maxAltitude; }
}
