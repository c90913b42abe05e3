/*
 * Reduces one forecast period to four display-ready values and carries them through a Parcel,
 * writing and reading the fields in the same fixed order.
 */
package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.objects.Weather;

public class WeatherPeriod implements Parcelable {

	public static final Parcelable.Creator<WeatherPeriod> CREATOR = new Parcelable.Creator<WeatherPeriod>() {
		@Override
		public WeatherPeriod createFromParcel(Parcel in) {
			return new WeatherPeriod(in);
		}

		@Override
		public WeatherPeriod[] newArray(int size) {
			return new WeatherPeriod[size];
		}
	};

	private String mTime;
	private String mForecast;
	private int mForecastImageId;
	private String mWeatherValues;

	public WeatherPeriod(Weather.PeriodDescription period) {
		this.mTime = period.getTimeOfDayString();
		// A label is appended only when it is non-empty. For example, a time "Morning" with the
		// label "Rain" becomes "Morning, Rain", while an empty label leaves "Morning" unchanged. A
		// null label would throw here.
		if (!period.getLabel().equals("")) {
			this.mTime += ", " + period.getLabel();
		}
		this.mForecast = period.getForecast();
		this.mForecastImageId = period.getImageId();
		// Precipitation and temperature are merged into one string, for example "2 mm" and "5°C"
		// become "2 mm / 5°C".
		this.mWeatherValues = period.getPrecipitation() + " / " + period.getTemperature();
	}

	/**
	 * The read order must match writeToParcel exactly: string, string, int, string.
	 */
	private WeatherPeriod(Parcel in) {
		this.mTime = in.readString();
		this.mForecast = in.readString();
		this.mForecastImageId = in.readInt();
		this.mWeatherValues = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.mTime);
		dest.writeString(this.mForecast);
		dest.writeInt(this.mForecastImageId);
		dest.writeString(this.mWeatherValues);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getTime() {
		return this.mTime;
	}

	public String getForecast() {
		return this.mForecast;
	}

	public int getForecastImageId() {
		return this.mForecastImageId;
	}

	public String getWeatherValues() {
		return this.mWeatherValues;
	}
}
