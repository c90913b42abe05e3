/*
 * Forwards error, info and debug messages to android.util.Log, using the simple class name as the
 * tag.
 */
package de.mirorix.utils;

/**
 * Logging with the name of the calling class as tag.
 */
public final class Log {

	public static void e(Class<?> source, String message) {
		android.util.Log.e(tag(source), message);
	}

	public static void i(Class<?> source, String message) {
		android.util.Log.i(tag(source), message);
	}

	public static void d(Class<?> source, String message) {
		android.util.Log.d(tag(source), message);
	}

	/**
	 * For example, de.mirorix.tracking.GPXUtils gives GPXUtils; a nested class keeps its $ part.
	 */
	private static String tag(Class<?> source) {
		String name = source.getName();
		return name.substring(name.lastIndexOf('.') + 1);
	}
}
