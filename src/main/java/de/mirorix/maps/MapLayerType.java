package de.mirorix.maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * All map layers: zoom range, encrypted offline tiles, winter layer, saveable offline.
 */
public enum MapLayerType {

	OUTDOORACTIVE_SUMMER(new Range(5, 17), true, false, true),
	OUTDOORACTIVE_WINTER(new Range(5, 17), true, true, true),
	TOPO_LAYER(new Range(12, 16), true, false, true),
	OA_HIKING_WAYS_LAYER(new Range(8, 17), true, false, true),
	OA_CYCLE_WAYS_LAYER(new Range(8, 17), true, false, true),
	OA_MTB_LAYER(new Range(8, 17), true, false, true),
	OA_GRADIENT_DEGREES_LAYER(new Range(10, 17), true, false, true),
	OA_SKIRESORTS_LAYER(new Range(8, 17), true, true, true),
	MIRORIX_OSM(new Range(5, 18), false, false, true),
	MIRORIX_OSM_WINTER(new Range(5, 18), false, true, true),
	OSM_CYCLE_WAYS_LAYER(new Range(8, 18), false, false, true),
	PAERKE_LAYER(new Range(6, 16), false, false, true),
	SWISSTOPO(new Range(8, 17), true, false, true),
	GOOGLE(new Range(0, 21), false, false, false),
	GOOGLE_SATELLITE(new Range(0, 21), false, false, false),
	GOOGLE_TERRAIN(new Range(0, 21), false, false, false);

	private final Range mZoomRange;
	private final boolean mEncryptedTiles;
	private final boolean mWinterLayer;
	private final boolean mSaveable;

	MapLayerType(Range zoomRange, boolean encryptedTiles, boolean winterLayer, boolean saveable) {
		mZoomRange = zoomRange;
		mEncryptedTiles = encryptedTiles;
		mWinterLayer = winterLayer;
		mSaveable = saveable;
	}

	/**
	 * Tile URL template: http://{host}/tiles/&lt;lower-case type name&gt;/{z}/{x}/{y}.png; the provider puts
	 * in the API host when it loads a tile, as the host setting may change.
	 */
	public String getBaseUrl() {
		return "http://{host}/tiles/" + name().toLowerCase(Locale.US) + "/{z}/{x}/{y}.png";
	}

	public Range getZoomRange() {
		return mZoomRange;
	}

	public boolean usesEncryptedTiles() {
		return mEncryptedTiles;
	}

	public boolean isWinterLayer() {
		return mWinterLayer;
	}

	/**
	 * Whether tiles of this type may be stored offline (the Google maps may not).
	 */
	public boolean isSaveable() {
		return mSaveable;
	}

	/**
	 * The types named in an object's or category's map overlays (type names, any case); unknown
	 * names are skipped.
	 */
	public static List<MapLayerType> fromMapOverlays(List<String> mapOverlays) {
		List<MapLayerType> types = new ArrayList<MapLayerType>();
		if (mapOverlays != null) {
			for (String overlay : mapOverlays) {
				for (MapLayerType type : values()) {
					if (type.name().equalsIgnoreCase(overlay)) {
						types.add(type);
					}
				}
			}
		}
		return types;
	}
}
