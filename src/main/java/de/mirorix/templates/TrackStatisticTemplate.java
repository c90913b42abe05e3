/*
 * Fills an HTML statistics template for a GPX track and later adds an elevation profile image to
 * the rendered page. assignData casts the content to GPXTrack and keeps it in mTrack. It then
 * assigns localized labels and formatted times, speeds and altitudes, and parses the optional
 * last-modified and elevation profile blocks. When the page finishes loading, onPageFinished
 * starts a background task that writes a profile image file and sets its URI on the page's image
 * element by JavaScript. mTrack links the two steps, so no image is loaded before assignData has
 * run.
 */
package de.mirorix.templates;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import de.mirorix.alpregio.Besen.R;
import de.mirorix.application.MyApplication;
import de.mirorix.framework.AsynchronousTask;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.DetailedTourOrPoiType;
import de.mirorix.objects.GPXTrack;
import de.mirorix.tracking.GPXUtils;
import de.mirorix.utils.Log;
import de.mirorix.utils.UnitUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.sourceforge.jtpl.Template;

public class TrackStatisticTemplate extends TemplateBase<DetailedTourOrPoi> {

	/**
	 * Set by assignData and read by onPageFinished; stays null until assignData has run.
	 */
	private GPXTrack mTrack;

	/**
	 * Ob das Höhenprofil erstellt werden sollte
	 */
	private boolean mParseElevationProfile = true;

	public TrackStatisticTemplate(final Context context) {
		super(context);
	}

	@Override
	protected boolean shouldUpdateContent(final DetailedTourOrPoi content) {
		// Accepts only GPXTrack content, the type that assignData casts to.
		return content instanceof GPXTrack;
	}

	@Override
	protected String getTemplateFilename() {
		return "gpxTrackStatisticTemplate.html";
	}

	/**
	 * Gibt an, ob das Höhenprofil erstellt werden sollte
	 * 
	 * @param parseElevationProfile
	 */
	public void setParseElevationProfile(final boolean parseElevationProfile) {
		mParseElevationProfile = parseElevationProfile;
	}

	@Override
	protected void assignData(final Template tpl, final DetailedTourOrPoi content) {

		// Stored before the title check, so onPageFinished still loads the image when the title is
		// null.
		mTrack = (GPXTrack) content;

		// Keeps at most one decimal place, e.g. 12.34 becomes "12.3" and 5.0 becomes "5".
		DecimalFormat df = new DecimalFormat("#.#");

		String title = content.getTitle();

		// With a null title no variable is assigned and no block is parsed.
		if (title != null) {

			tpl.assign("title", title);

			String distance = content.getDistanceString();

			tpl.assign("distance", distance);

			tpl.assign("Entfernung_von_hier", getString(R.string.Entfernung_von_hier));
			tpl.assign("Allgemein", getString(R.string.Allgemein));
			tpl.assign("Zeit_insgesamt", getString(R.string.Zeit_insgesamt));
			tpl.assign("Zeit", getString(R.string.Zeit));
			tpl.assign("in_Bewegung", getString(R.string.in_Bewegung));
			tpl.assign("Strecke", getString(R.string.Strecke));
			tpl.assign("Gesamtgeschwindigkeit", getString(R.string.Gesamtgeschwindigkeit));
			tpl.assign("Geschwindigkeit", getString(R.string.Geschwindigkeit));
			tpl.assign("Zeit_pro_Strecke", getString(R.string.Zeit_pro_Strecke));
			tpl.assign("Strecke_pro_Zeit", getString(R.string.Strecke_pro_Zeit));
			tpl.assign("max", getString(R.string.max_));

			// Scales the GPS timestamp by 1000 to milliseconds for Date; a zero result skips the
			// last-modified block.
			final long timestamp = (long) (mTrack.getGpsTimestamp() * 1000f);

			if (timestamp != 0) {
				final SimpleDateFormat dFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());

				tpl.assign("lastModified", dFormat.format(new Date(timestamp)));

				tpl.assign("Letzte_Aenderung", getString(R.string.Letzte_Aenderung));

				// Parsed only after its variables are assigned, so the block is emitted with its
				// date and label filled in.
				tpl.parse("lastModifiedBlock");
			}

			int recordingTime = mTrack.getRecordingTime();
			// Splits seconds into h, min and s, e.g. 3725 becomes "1 : 2 : 5" without zero
			// padding.
			final int seconds = recordingTime % 60;
			final int minutes = (recordingTime / 60) % 60;
			final int hours = recordingTime / 3600;

			tpl.assign("time", String.format("%d : %d : %d", hours, minutes, seconds));

			recordingTime = mTrack.getMovementTime();
			final int seconds2 = recordingTime % 60;
			final int minutes2 = (recordingTime / 60) % 60;
			final int hours2 = recordingTime / 3600;

			tpl.assign("timeOnMove", String.format("%d : %d : %d", hours2, minutes2, seconds2));
			tpl.assign("length", UnitUtils.getLengthValue(content.getLength()).getValueWithUnit());

			tpl.assign("speed", df.format(mTrack.getTotalAverageSpeed()));
			// Pace is 60 divided by the average speed, e.g. a speed of 12 gives "5"; lengthPerTime
			// divides the speed by 60, giving "0.2".
			tpl.assign("timePerLength", df.format((1d / mTrack.getTotalAverageSpeed() * 60d)));
			tpl.assign("lengthPerTime", df.format((mTrack.getTotalAverageSpeed() / 60d)));
			tpl.assign("speedOnMove", df.format(mTrack.getAverageSpeed()));
			tpl.assign("timePerLengthOnMove", df.format((1d / mTrack.getAverageSpeed() * 60d)));
			tpl.assign("lengthPerTimeOnMove", df.format((mTrack.getAverageSpeed() / 60d)));
			tpl.assign("maxSpeed", df.format(mTrack.getMaxSpeed()));

			tpl.assign("Hoehe", getString(R.string.Hoehe));
			tpl.assign("Min_Hoehe", getString(R.string.Min_Hoehe));
			tpl.assign("Max_Hoehe", getString(R.string.Max_Hoehe));
			tpl.assign("Aufstieg", getString(R.string.Aufstieg));
			tpl.assign("Abstieg", getString(R.string.Abstieg));

			// The int cast truncates toward zero, e.g. 512.9 is shown as 512.
			tpl.assign("minHeight", Integer.toString((int) mTrack.getMinAltitude()));
			tpl.assign("maxHeight", Integer.toString((int) mTrack.getMaxAltitude()));
			tpl.assign("ascent", Integer.toString(mTrack.getAscent()));
			tpl.assign("descent", Integer.toString(mTrack.getDescent()));

			// This flag controls only the template block; onPageFinished starts the image loader
			// whenever mTrack is set.
			if (mParseElevationProfile && content.hasGeometry()) {
				tpl.parse("elevationProfile");
			}
		}
	}

	@Override
	public void onPageFinished(final WebView webView, final String url) {
		super.onPageFinished(webView, url);
		if (mTrack != null) {
			// Each finished page load starts a new loader on the thread pool.
			new ElevationProfileImageLoader(webView, mTrack).runOnThreadPool();
		}
	}

	/**
	 * Builds the profile image off the UI thread and then points the page's elevationProfileImage
	 * element at the returned URI.
	 */
	protected static class ElevationProfileImageLoader extends AsynchronousTask<Void, Void, String> {

		private WebView mWebView;

		private DetailedTourOrPoi mTour;

		public ElevationProfileImageLoader(final WebView webView, final DetailedTourOrPoi track) {
			this.mWebView = webView;
			mTour = track;
		}

		@Override
		protected String doInBackground(final Void... params) {
			File tourDir = MyApplication.getTracksDirectory();
			final File gpxCacheDir = new File(tourDir, ".cache");
			// Tours of type gpxtrack are stored in the tracks directory, and all other types in
			// its .cache subfolder; each tour gets a folder named after generateFilename() plus
			// ".tour".
			final File folder = mTour.isOfType(DetailedTourOrPoiType.gpxtrack) ? tourDir : gpxCacheDir;
			tourDir = new File(folder, mTour.generateFilename().concat(".tour"));

			if (!tourDir.exists()) {
				tourDir.mkdirs();
			}

			// A null result makes onPostExecute do nothing.
			return GPXUtils.generateAndStoreElevationProfileImage(tourDir, mTour);
		}

		@Override
		protected void onPostExecute(final String uri) {
			String script = null;
			// The script runs only when there is a URI and the WebView is still shown.
			if (uri != null && mWebView != null && mWebView.isShown()) {
				script = "document.getElementById('elevationProfileImage').src='" + uri + "';";
				try {
					// evaluateJavascript exists from KitKat on; older versions run the script
					// through a javascript: URL.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						mWebView.evaluateJavascript(script, null);
					} else {
						mWebView.loadUrl("javascript:" + script);
					}
				} catch (final Exception e) {
					e.printStackTrace();
					Log.e(getClass(), "Error executing js");
				}
			}
		}
	}
}
