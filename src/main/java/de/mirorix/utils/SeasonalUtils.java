package de.mirorix.utils;

import java.util.Calendar;

public final class SeasonalUtils {

	/**
	 * Summer lasts from May to October, winter from November to April.
	 */
	public static boolean isSummer() {
		int month = Calendar.getInstance().get(Calendar.MONTH);
		return month >= Calendar.MAY && month <= Calendar.OCTOBER;
	}
}
