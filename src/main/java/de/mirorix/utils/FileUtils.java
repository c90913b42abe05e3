package de.mirorix.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class FileUtils {

	/**
	 * Turns a name into a file name without path separators or other unsafe characters. The
	 * encoding is reversible, so different names give different file names.
	 */
	public static String generateFilename(String name) {
		try {
			return URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
