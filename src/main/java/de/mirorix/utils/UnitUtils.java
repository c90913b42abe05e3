package de.mirorix.utils;

import java.text.DecimalFormat;

public final class UnitUtils {

	/**
	 * A length in metres, shown in m below 1 km and in km from 1 km on.
	 */
	public static UnitValue getLengthValue(double meters) {
		if (meters < 1000) {
			return new UnitValue(new DecimalFormat("#").format(meters), "m");
		}
		return new UnitValue(new DecimalFormat("#.#").format(meters / 1000d), "km");
	}

	public static class UnitValue {
		private final String mValue;
		private final String mUnit;

		public UnitValue(String value, String unit) {
			mValue = value;
			mUnit = unit;
		}

		public String getValueWithUnit() {
			return mValue + " " + mUnit;
		}
	}
}
