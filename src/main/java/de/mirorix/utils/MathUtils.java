package de.mirorix.utils;

public final class MathUtils {

	/**
	 * Degrees to millionths of a degree, e.g. 47.5 gives 47500000.
	 */
	public static int toIntE6(double degrees) {
		return (int) Math.round(degrees * 1E6);
	}
}
