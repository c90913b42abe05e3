package de.mirorix.maps;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

/**
 * Access to the map view for the layer overlays.
 */
public class MapAccess {

	private final MapView mMapView;

	public MapAccess(MapView mapView) {
		mMapView = mapView;
	}

	public MapView getMapView() {
		return mMapView;
	}

	public TileOverlay addTileOverlay(TileOverlayOptions options) {
		return mMapView.addTileOverlay(options);
	}
}
