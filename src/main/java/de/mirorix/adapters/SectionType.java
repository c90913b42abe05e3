/*
 * Each constant pairs a caption resource with a membership test, which DetailListAdapter uses to
 * group elements. Most constants test the element's type, and several share a type (GPX_TRACKS and
 * MY_TRACKS both match gpxtrack). Only the earliest enabled constant of such a pair ever receives
 * those elements. COLLECTED asks the favourites manager, NEARBY checks the distance, and REMAINING
 * takes everything left.
 */
package de.mirorix.adapters;

import de.mirorix.alpregio.Besen.R;
import de.mirorix.api.FavoritesAccess;
import de.mirorix.objects.DetailedTourOrPoiType;
import de.mirorix.objects.TourOrPoi;

/**
 * Section headings of the detail list. An element goes into the first enabled section (in this
 * order) that contains it.
 */
public enum SectionType {
	ROUTING_TOURS(R.string.Geplante_Touren, DetailedTourOrPoiType.routingTour),
	GPX_TRACKS(R.string.GPX_Tracks, DetailedTourOrPoiType.gpxtrack),
	MY_TRACKS(R.string.Meine_Tracks, DetailedTourOrPoiType.gpxtrack),
	MY_PLANNED_TOURS(R.string.Meine_geplanten_Touren, DetailedTourOrPoiType.routingTour),
	MY_TOURS(R.string.Eigene_Touren, DetailedTourOrPoiType.tour),
	MY_COMMENTS(R.string.Eigene_Kommentare, DetailedTourOrPoiType.comment),
	MY_CONDITIONS(R.string.Eigene_aktuelle_Bedingungen, DetailedTourOrPoiType.condition),
	TOURS(R.string.Touren, DetailedTourOrPoiType.tour),
	POIS(R.string.POIs, DetailedTourOrPoiType.poi),
	HUTS(R.string.Huetten, DetailedTourOrPoiType.hut),
	SKIRESORTS(R.string.Skigebiete, DetailedTourOrPoiType.skiresort),
	OFFERS(R.string.Angebote, DetailedTourOrPoiType.offer),
	CONDITIONS(R.string.Aktuelle_Bedingungen, DetailedTourOrPoiType.condition),
	/** done by the user */
	COLLECTED(R.string.Gesammelt, null),
	/** within NEARBY_DISTANCE metres of the user */
	NEARBY(R.string.In_der_Naehe, null),
	REMAINING(R.string.Weitere, null);

	private static final float NEARBY_DISTANCE = 10000f;

	private final int mCaptionResId;
	private final DetailedTourOrPoiType mObjectType;

	SectionType(int captionResId, DetailedTourOrPoiType objectType) {
		mCaptionResId = captionResId;
		mObjectType = objectType;
	}

	public int getCaptionResId() {
		return mCaptionResId;
	}

	boolean contains(TourOrPoi element, FavoritesAccess.IFavoritesManager manager) {
		switch (this) {
		case COLLECTED:
			return manager.isInDone(element);
		case NEARBY:
			float distance = element.getDistance();
			// A negative distance counts as unknown and is never nearby. The limit is inclusive:
			// 10000 is nearby, 10001 is not.
			return distance >= 0 && distance <= NEARBY_DISTANCE;
		case REMAINING:
			return true;
		default:
			// Reached only by the type-based constants; the three constants without a type are
			// handled above.
			return element.isOfType(mObjectType);
		}
	}
}
