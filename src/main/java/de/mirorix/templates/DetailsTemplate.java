/*
 * Fills the template asset for one tab of a detailed tour or POI and serves as that tab WebView's
 * client. The base class's showContent calls assignData, which sets the title and, depending on
 * the tab type, parses row, text, object-list, elevation-profile or link blocks; empty values
 * produce no block. The WebView callbacks then start the elevation profile image once the page has
 * loaded, and they turn in-page links into offline saving or into the app's deep links.
 */
package de.mirorix.templates;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import de.mirorix.alpregio.Besen.R;
import de.mirorix.api.OAApiV1;
import de.mirorix.fragments.IDetailsFragment.DetailsTabType;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.DetailedTourOrPoiType;
import de.mirorix.objects.MountainHut;
import de.mirorix.objects.Skiresort;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.saveoffline.IOfflineSaver;
import de.mirorix.utils.UnitUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.sourceforge.jtpl.Template;

/**
 * HTML of one web view tab of the details screen (details, lifts, elevation profile, offline)
 * from the asset detailsTemplate.html: title, rows of label and value, text sections, a link.
 */
public class DetailsTemplate extends TemplateBase<DetailedTourOrPoi> {

	/** Link of the offline tab that starts offline saving in the activity. */
	private static final String SAVE_OFFLINE_URL = "app://saveoffline";

	/** The app's deep link to an object's details screen: alpregio://&lt;type&gt;/&lt;id&gt;. */
	private static final String DETAILS_LINK = "alpregio://";

	/**
	 * Fixed per instance. In assignData it decides which sections are built, and for LIFTS it also
	 * decides whether the content is shown at all.
	 */
	private final DetailsTabType mTabType;

	/**
	 * Set by assignData only for an elevation profile tab whose object has a track, and read by
	 * onPageFinished.
	 */
	private DetailedTourOrPoi mProfileContent;

	public DetailsTemplate(Context context, DetailsTabType tabType) {
		super(context);
		mTabType = tabType;
	}

	@Override
	protected boolean shouldUpdateContent(DetailedTourOrPoi content) {
		// Rejecting a lifts tab that has no ski resort is what lets assignData read the ski resort
		// there without a null check.
		return content != null && (mTabType != DetailsTabType.LIFTS || content.getSkiresort() != null);
	}

	@Override
	protected String getTemplateFilename() {
		return "detailsTemplate.html";
	}

	@Override
	protected void assignData(Template tpl, DetailedTourOrPoi content) {
		tpl.assign("title", TextUtils.htmlEncode(content.getTitle() != null ? content.getTitle() : ""));
		switch (mTabType) {
		case DETAILS:
			if (content.isOfType(DetailedTourOrPoiType.tour)) {
				row(tpl, R.string.Strecke, UnitUtils.getLengthValue(content.getLength()).getValueWithUnit());
				// getTime() is in minutes, so 135 gives "2:15 h".
				row(tpl, R.string.Dauer, String.format(Locale.GERMAN, "%d:%02d h", content.getTime() / 60, content.getTime() % 60));
				row(tpl, R.string.Aufstieg, content.getAscent() + " m");
				row(tpl, R.string.Abstieg, content.getDescent() + " m");
				row(tpl, R.string.Schwierigkeit, Integer.toString(content.getDifficulty()));
			}
			row(tpl, R.string.Telefon, content.getPhone());
			row(tpl, R.string.E_Mail, content.getEmail());
			row(tpl, R.string.Homepage, content.getHomepage());
			row(tpl, R.string.Oeffnungszeiten, content.getBusinessHours());
			// the texts come as HTML from the server
			text(tpl, "", content.getShortText());
			text(tpl, getString(R.string.Beschreibung), content.getLongText());
			text(tpl, getString(R.string.Wegbeschreibung), content.getDirections());
			// the objects the details screen completed after loading
			objects(tpl, R.string.Aktuelle_Bedingungen, content.getConditionIds());
			objects(tpl, R.string.Verknuepfte_Objekte, content.getRelatedObjects());
			objects(tpl, R.string.Tourenempfehlungen, content.getTourRecommendations());
			MountainHut hut = content.getMountainHut();
			if (hut != null) {
				objects(tpl, R.string.Zustiege, hut.getAccessTours());
				objects(tpl, R.string.Uebergaenge, hut.getTransitTours());
			}
			break;
		case LIFTS:
			Skiresort skiresort = content.getSkiresort();
			row(tpl, R.string.Lifte_geoeffnet, skiresort.getOpenLifts() + " / " + skiresort.getLifts());
			row(tpl, R.string.Schneehoehe, skiresort.getSnowDepth() + " cm");
			// A value of zero or less means no snowfall date. Other values are read as
			// milliseconds for java.util.Date and shown in the device's medium date format.
			if (skiresort.getLastSnowfall() > 0) {
				row(tpl, R.string.Letzter_Schneefall, DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(skiresort.getLastSnowfall())));
			}
			break;
		case ELEVATIONPROFILE:
			// The cast truncates, so 1234.8 shows as "1234 m".
			row(tpl, R.string.Min_Hoehe, (int) content.getMinAltitude() + " m");
			row(tpl, R.string.Max_Hoehe, (int) content.getMaxAltitude() + " m");
			row(tpl, R.string.Aufstieg, content.getAscent() + " m");
			row(tpl, R.string.Abstieg, content.getDescent() + " m");
			// the image is generated once the page is shown (onPageFinished)
			if (content.hasGeometry()) {
				mProfileContent = content;
				tpl.parse("elevationProfile");
			}
			break;
		case OFFLINE:
			// The saved state is looked up in the API's save-offline set by object id.
			boolean saved = OAApiV1.instance(getContext()).getSaveOfflineSet().contains(content.getId());
			text(tpl, "", getString(saved ? R.string.Offline_gespeichert : R.string.Nicht_offline_gespeichert));
			// shouldOverrideUrlLoading intercepts this href, so a click on it starts offline
			// saving instead of loading a page.
			tpl.assign("href", SAVE_OFFLINE_URL);
			tpl.assign("linkText", getString(R.string.Offline_speichern));
			tpl.parse("link");
			break;
		default:
			break;
		}
	}

	private void row(Template tpl, int labelResId, String value) {
		// A null or empty value drops the whole row. The value is HTML-encoded; the label comes
		// from resources unencoded.
		if (!TextUtils.isEmpty(value)) {
			tpl.assign("label", getString(labelResId));
			tpl.assign("value", TextUtils.htmlEncode(value));
			tpl.parse("row");
		}
	}

	private void text(Template tpl, String heading, String html) {
		// The text is inserted without encoding so its markup renders. A null or empty text adds
		// no section.
		if (!TextUtils.isEmpty(html)) {
			tpl.assign("heading", heading);
			tpl.assign("text", html);
			tpl.parse("text");
		}
	}

	/** A section headed by the heading with a link to each object's details screen; none without objects. */
	private void objects(Template tpl, int headingResId, List<TourOrPoi> objects) {
		if (objects != null && !objects.isEmpty()) {
			for (TourOrPoi object : objects) {
				tpl.assign("href", DETAILS_LINK + object.getType() + "/" + object.getId());
				tpl.assign("objectTitle", TextUtils.htmlEncode(object.getTitle() != null ? object.getTitle() : ""));
				// Each object block is parsed inside the loop, and then the enclosing objects
				// block is parsed once, which gathers those entries under one heading.
				tpl.parse("object");
			}
			tpl.assign("heading", getString(headingResId));
			tpl.parse("objects");
		}
	}

	@Override
	public void onPageFinished(WebView webView, String url) {
		super.onPageFinished(webView, url);
		if (mProfileContent != null) {
			new TrackStatisticTemplate.ElevationProfileImageLoader(webView, mProfileContent).runOnThreadPool();
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// If the context is not an IOfflineSaver, this link falls through to return false, because
		// it lacks the deep link prefix, and the WebView handles it itself.
		if (SAVE_OFFLINE_URL.equals(url) && getContext() instanceof IOfflineSaver) {
			((IOfflineSaver) getContext()).startOfflineSaving();
			return true;
		}
		if (url != null && url.startsWith(DETAILS_LINK)) {
			// Handed to the system as a VIEW intent, so whichever activity is registered for the
			// scheme opens it.
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}
		return false;
	}
}
