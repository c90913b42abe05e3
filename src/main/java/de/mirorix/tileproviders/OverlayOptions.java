/*
 * Builds TileOverlayOptions around a MirorixTileProvider. Polygon filters are forwarded to the
 * provider and zIndex to the options. createOverlay adds the overlay to the map and returns an
 * Overlay holding the same provider, which is needed for removal later.
 */
package de.mirorix.tileproviders;

import com.google.android.gms.maps.model.TileOverlayOptions;

import de.mirorix.maps.MapAccess;
import de.mirorix.maps.Polygon;
import de.mirorix.maps.Range;

public class OverlayOptions {
	
	private TileOverlayOptions mOptions;
	private MirorixTileProvider mProvider;

	public OverlayOptions(final MirorixTileProvider provider){
		mProvider = provider;
		// Reopens the database, which Overlay.remove may have closed, before the provider is
		// attached.
		mProvider.refreshDatabase();
		
		mOptions = new TileOverlayOptions();
		mOptions.tileProvider(mProvider);
	}
	
	public void setNegativePolygons(final Polygon[] polygons, final Range range){
		mProvider.setNegativePolygons(polygons, range);
	}
	
	public void setPositivePolygons(final Polygon[] polygons, final Range range){
		mProvider.setPositivePolygons(polygons, range);
	}
	
	public void zIndex(final float index){
		mOptions.zIndex(index);
	}
	
	public Overlay createOverlay(final MapAccess map){
		return new Overlay(map.addTileOverlay(mOptions),mProvider);
	}
	

}
