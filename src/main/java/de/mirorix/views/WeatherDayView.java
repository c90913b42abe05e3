/*
 * Reads a WeatherDay out of the bundle and stacks one TextView per line. The first line holds the
 * day's label, date, temperatures, wind, precipitation, snowfall and snow line; one line per
 * period follows with its time, forecast and values.
 */
package de.mirorix.views;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.mirorix.bundles.WeatherDay;
import de.mirorix.bundles.WeatherPeriod;

/**
 * One forecast day, given as WeatherDay under WeatherDay.BUNDLE_KEY: a line for the day, then
 * one line per period.
 */
public class WeatherDayView extends LinearLayout {

	public WeatherDayView(Context context, Bundle bundle) {
		super(context);
		setOrientation(VERTICAL);
		// The bundle must hold a WeatherDay under this key; each field is joined using its string
		// form.
		WeatherDay day = bundle.getParcelable(WeatherDay.BUNDLE_KEY);
		addLine(day.getLabel() + ", " + day.getDate() + ": " + day.getMinTemperature() + " / " + day.getMaxTemperature() + ", "
				+ day.getWindDirection() + " " + day.getWindSpeed() + ", " + day.getPrecipitation() + ", " + day.getSnowfall()
				+ ", " + day.getSnowLine());
		for (WeatherPeriod period : day.getPeriods()) {
			addLine(period.getTime() + ": " + period.getForecast() + ", " + period.getWeatherValues());
		}
	}

	private void addLine(String text) {
		TextView view = new TextView(getContext());
		view.setText(text);
		addView(view);
	}
}
