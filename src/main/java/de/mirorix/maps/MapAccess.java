package de.mirorix.maps;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

/**
 * Access to the map view and its Google map for the layer overlays.
 */
public class MapAccess {

	private final MapView mMapView;

	public MapAccess(MapView mapView) {
		mMapView = mapView;
	}

	public MapView getMapView() {
		return mMapView;
	}

	public GoogleMap getMap() {
		return mMapView.getMap();
	}

	public TileOverlay addTileOverlay(TileOverlayOptions options) {
		return getMap().addTileOverlay(options);
	}

	/**
	 * A Google layer shows the map's own type; the other layers' tiles cover the map, so it shows none.
	 */
	public void setMapTypeOf(MapLayerType layerType) {
		switch (layerType) {
		case GOOGLE:
			getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
			break;
		case GOOGLE_SATELLITE:
			getMap().setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			break;
		case GOOGLE_TERRAIN:
			getMap().setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			break;
		default:
			getMap().setMapType(GoogleMap.MAP_TYPE_NONE);
			break;
		}
	}
}
