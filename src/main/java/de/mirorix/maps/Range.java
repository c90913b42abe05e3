package de.mirorix.maps;

/**
 * Closed range of zoom levels, e.g. 8..17.
 */
public class Range {

	public final int min;
	public final int max;

	public Range(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public boolean contains(int value) {
		return value >= min && value <= max;
	}

	/**
	 * The smallest range covering both ranges.
	 */
	public Range add(Range other) {
		return new Range(Math.min(min, other.min), Math.max(max, other.max));
	}
}
