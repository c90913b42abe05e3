package de.mirorix.utils;

import de.mirorix.alpregio.Besen.R;
import de.mirorix.application.MyApplication;

public final class LanguageUtils {

	/**
	 * Localized direction of a heading in degrees, one of eight 45 degree sectors centred on N,
	 * NE, E, ...; e.g. 350 gives N, 100 gives E.
	 */
	public static String getGeographicDirection(int degree) {
		String[] directions = MyApplication.getAppResources().getStringArray(R.array.geographic_directions);
		int sector = (int) Math.floor((((degree % 360) + 360) % 360 + 22.5) / 45) % 8;
		return directions[sector];
	}
}
