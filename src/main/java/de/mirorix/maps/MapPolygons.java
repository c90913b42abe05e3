package de.mirorix.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * The areas of the layers that only cover a part of the map.
 */
public class MapPolygons {

	private static final Polygon[] NONE = new Polygon[0];

	// Topo map area (Bavarian Alps)
	private static final Polygon[] TOPO = { rectangle(47.8, 10.0, 13.1, 47.25) };

	// SwissTopo area (Switzerland)
	private static final Polygon[] SWISS = { rectangle(47.85, 5.9, 10.55, 45.8) };

	/**
	 * Where another layer is not drawn: the area of areaLayer, whose tiles are drawn there
	 * instead of those of the clipped layer.
	 */
	public static Polygon[] getNegativePolygons(MapLayerType areaLayer, MapLayerType clippedLayer) {
		return getPositivePolygons(areaLayer);
	}

	/**
	 * The area of the layer; empty if the layer has no bounded area.
	 */
	public static Polygon[] getPositivePolygons(MapLayerType layer) {
		switch (layer) {
		case TOPO_LAYER:
			return TOPO;
		case SWISSTOPO:
			return SWISS;
		default:
			return NONE;
		}
	}

	private static Polygon rectangle(double north, double west, double east, double south) {
		return new Polygon(new LatLng(north, west), new LatLng(north, east), new LatLng(south, east),
				new LatLng(south, west));
	}
}
