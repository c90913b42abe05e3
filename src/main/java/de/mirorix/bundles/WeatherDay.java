/*
 * Copies one day of weather data, together with its periods, into a Parcelable snapshot so that it
 * can be passed between Android components. The public constructor reads every field from a
 * Weather.DayDescription and wraps each period in a WeatherPeriod. The private Parcel constructor
 * and writeToParcel must handle the fields in exactly the same order, because a Parcel carries no
 * field names. The getters hand the stored values to the display code.
 */
package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.objects.Weather;

import java.util.ArrayList;
import java.util.List;

public class WeatherDay implements Parcelable {

	public static final String BUNDLE_KEY = "weatherDay";

	/**
	 * Android looks up this static field by the name CREATOR to rebuild instances. It routes to
	 * the private Parcel constructor.
	 */
	public static final Parcelable.Creator<WeatherDay> CREATOR = new Parcelable.Creator<WeatherDay>() {
		@Override
		public WeatherDay createFromParcel(Parcel in) {
			return new WeatherDay(in);
		}

		@Override
		public WeatherDay[] newArray(int size) {
			return new WeatherDay[size];
		}
	};

	private String mLocation;
	private String mLabel;
	private String mDate;
	private String mMaxTemperature;
	private String mMinTemperature;
	private String mWindDirection;
	/**
	 * This is the only non-string field, so it is written with writeInt and must be read back with
	 * readInt at the same position.
	 */
	private int mWindDirectionImageId;
	private String mWindSpeed;
	private String mPrecipitation;
	private String mSnowfall;
	private String mSnowLine;
	private List<WeatherPeriod> mPeriods;

	public WeatherDay(String location, Weather.DayDescription weatherDay) {
		this.mLocation = location;
		this.mLabel = weatherDay.getLabel();
		this.mDate = weatherDay.getDateString();
		this.mMaxTemperature = weatherDay.getMaxTemperature();
		this.mMinTemperature = weatherDay.getMinTemperature();
		this.mWindDirection = weatherDay.getWindDirection();
		this.mWindDirectionImageId = weatherDay.getWindDirectionImageId();
		this.mWindSpeed = weatherDay.getWindSpeed();
		this.mPrecipitation = weatherDay.getPrecipitation();
		this.mSnowfall = weatherDay.getSnowfall();
		this.mSnowLine = weatherDay.getSnowLine();

		// The list is always created, so it is empty rather than null when the day has no periods.
		// Entries keep the order of the source periods.
		this.mPeriods = new ArrayList<WeatherPeriod>();
		for (Weather.PeriodDescription period : weatherDay.getPeriods()) {
			this.mPeriods.add(new WeatherPeriod(period));
		}
	}

	/**
	 * Reads must mirror writeToParcel one for one. If a read is added or moved, the int and every
	 * later string land in the wrong field.
	 */
	private WeatherDay(Parcel in) {
		this.mLocation = in.readString();
		this.mLabel = in.readString();
		this.mDate = in.readString();
		this.mMaxTemperature = in.readString();
		this.mMinTemperature = in.readString();
		this.mWindDirection = in.readString();
		this.mWindDirectionImageId = in.readInt();
		this.mWindSpeed = in.readString();
		this.mPrecipitation = in.readString();
		this.mSnowfall = in.readString();
		this.mSnowLine = in.readString();

		this.mPeriods = new ArrayList<WeatherPeriod>();
		// The WeatherPeriod class loader lets readList resolve that type's CREATOR for each
		// element.
		in.readList(this.mPeriods, WeatherPeriod.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.mLocation);
		dest.writeString(this.mLabel);
		dest.writeString(this.mDate);
		dest.writeString(this.mMaxTemperature);
		dest.writeString(this.mMinTemperature);
		dest.writeString(this.mWindDirection);
		dest.writeInt(this.mWindDirectionImageId);
		dest.writeString(this.mWindSpeed);
		dest.writeString(this.mPrecipitation);
		dest.writeString(this.mSnowfall);
		dest.writeString(this.mSnowLine);
		// Each element is a Parcelable WeatherPeriod, so writeList stores it through that class's
		// own writeToParcel.
		dest.writeList(this.mPeriods);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no special contents to report.
		return 0;
	}

	public String getLocation() {
		return this.mLocation;
	}

	public String getLabel() {
		return this.mLabel;
	}

	public String getDate() {
		return this.mDate;
	}

	public String getMaxTemperature() {
		return this.mMaxTemperature;
	}

	public String getMinTemperature() {
		return this.mMinTemperature;
	}

	public String getWindDirection() {
		return this.mWindDirection;
	}

	public int getWindDirectionImageId() {
		return this.mWindDirectionImageId;
	}

	public String getWindSpeed() {
		return this.mWindSpeed;
	}

	public String getPrecipitation() {
		return this.mPrecipitation;
	}

	public String getSnowfall() {
		return this.mSnowfall;
	}

	public String getSnowLine() {
		return this.mSnowLine;
	}

	/**
	 * Returns the stored list itself, so any change the caller makes alters this object.
	 */
	public List<WeatherPeriod> getPeriods() {
		return this.mPeriods;
	}
}
