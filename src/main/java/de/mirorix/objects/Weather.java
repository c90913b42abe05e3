/*
 * A forecast for one location, given as a list of days, where each day is split into periods with
 * their own labels, forecast text, symbol id, precipitation and temperature. Every value is a
 * display string that already includes its unit, so no conversion happens here. All fields are
 * read through getters only. The day list, the period lists and the labels start with values
 * rather than null, so a newly created object can be displayed without null checks.
 */
package de.mirorix.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * Weather forecast for an object's location: one description per day, each split into periods
 * of the day. Values are display strings with their units; image ids are weather symbol numbers.
 */
public class Weather {
	private String location;
	/**
	 * Starts as an empty list, so getDays() on a new Weather returns an empty list rather than
	 * null.
	 */
	private ArrayList<DayDescription> days = new ArrayList<DayDescription>();

	public String getLocation() { return location; }
	public List<DayDescription> getDays() { return days; }

	public static class DayDescription {
		/**
		 * Defaults to an empty string, so a day without a label shows nothing instead of failing
		 * on null.
		 */
		private String label = "";
		private String date;
		private String maxTemperature;
		private String minTemperature;
		private String windDirection;
		/**
		 * An int that defaults to 0 when not set, as imageId does in PeriodDescription.
		 */
		private int windDirectionImageId;
		private String windSpeed;
		private String precipitation;
		private String snowfall;
		private String snowLine;
		/**
		 * Starts empty, so a day without periods returns an empty list from getPeriods().
		 */
		private ArrayList<PeriodDescription> periods = new ArrayList<PeriodDescription>();

		public String getLabel() { return label; }
		public String getDateString() { return date; }
		public String getMaxTemperature() { return maxTemperature; }
		public String getMinTemperature() { return minTemperature; }
		public String getWindDirection() { return windDirection; }
		public int getWindDirectionImageId() { return windDirectionImageId; }
		public String getWindSpeed() { return windSpeed; }
		public String getPrecipitation() { return precipitation; }
		public String getSnowfall() { return snowfall; }
		public String getSnowLine() { return snowLine; }
		public List<PeriodDescription> getPeriods() { return periods; }
	}

	public static class PeriodDescription {
		private String timeOfDay;
		private String label = "";
		private String forecast;
		private int imageId;
		private String precipitation;
		private String temperature;

		public String getTimeOfDayString() { return timeOfDay; }
		public String getLabel() { return label; }
		public String getForecast() { return forecast; }
		public int getImageId() { return imageId; }
		public String getPrecipitation() { return precipitation; }
		public String getTemperature() { return temperature; }
	}
}
