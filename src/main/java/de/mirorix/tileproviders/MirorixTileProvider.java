package de.mirorix.tileproviders;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import de.mirorix.application.AppProperties;
import de.mirorix.maps.MapLayerType;
import de.mirorix.maps.Polygon;
import de.mirorix.maps.Range;
import de.mirorix.saveoffline.TileDatabaseUtils;
import de.mirorix.saveoffline.TileSQLite;
import de.mirorix.utils.Log;

import java.io.Closeable;
import java.io.IOException;

/**
 * Serves tiles in this order: zoom and polygon checks, then the offline tile database, then the
 * URL provider unless offline mode is on.
 */
public final class MirorixTileProvider implements TileProvider,Closeable{

	protected static final int TILE_SIZE = 256;
	
	private TileProvider mUrlTileProvider;
	
	private SQLiteDatabase mDatabase;

	private final MapLayerType mLayerType;
	
	private Polygon[] mNegativePolygons;
	private Polygon[] mPositivePolygons;
	private Range mNegativePolygonsZoomLevelRange;
	private Range mPositivePolygonsZoomLevelRange;

	public MirorixTileProvider(final MapLayerType layerType) {
		mLayerType = layerType;
		
		// TileProvider benötigt den Layer-Typ für die Url
		mUrlTileProvider = new MirorixUrlTileProvider(layerType.getBaseUrl());
		refreshDatabase();
	}
	
	/**
	 * Refreshes the database
	 */
	public synchronized void refreshDatabase(){
		try {
			// Closes any previous handle before reopening. If opening fails, mDatabase stays null
			// and tiles come only from the URL.
			close();
			mDatabase = TileDatabaseUtils.getTilesDatabaseReadOnly();
		} catch (Exception e) {
			Log.e(getClass(), "Database doesnt exist or cant be opened");
		}

	}
	
	/**
	 * Setzt die Negativen Polygone, für die keine Tiles mehr laden soll
	 * @param polygons
	 * @param range
	 */
	public void setNegativePolygons(final Polygon[] polygons, final Range range){
		mNegativePolygons = polygons;
		mNegativePolygonsZoomLevelRange = range;
	}
	
	/**
	 * Setzt die positiven Polygone, für die Tiles geladen werden sollen
	 * @param polygons
	 * @param range
	 */
	public void setPositivePolygons(final Polygon[] polygons, final Range range){
		mPositivePolygons = polygons;
		mPositivePolygonsZoomLevelRange = range;
	}
	
	@Override
	public Tile getTile(final int x, final int y, final int zoom) {

		if (!canServeTile(x, y, zoom)) {
			return NO_TILE;
		}

		// Versucht die Database zu laden; close() and refreshDatabase() wait for the lookup
		synchronized (this) {
			if (mDatabase != null && mDatabase.isOpen()) {

				final byte[] data = new TileSQLite(mDatabase).getTileData(x, y, zoom, mLayerType);

				if (data != null) {
					return new Tile(TILE_SIZE, TILE_SIZE, data);
				}
			}
		}

		// Wenn der User den Offline-Modus gewählt hat wird keine url
		// aufgerufen
		if (AppProperties.getOfflineSettings().isInOfflineMode()) {
			return NO_TILE;
		}

		// Versucht die Tiles über die Url zu laden
		return mUrlTileProvider.getTile(x, y, zoom);

	}
	
	
	/**
	 * Ermittelt, ob diese Tile ausgeliefert werden kann
	 * @param x x-Koordinate
	 * @param y y-Koordinate
	 * @param zoom Zoomstufe
	 * @return <code>true</code>, wenn die Daten für diese Tile ausgeliefert werden können, sonst <code>false</code>
	 */
	public boolean canServeTile(final int x, final int y, final int zoom){
		
		// Zoom levels outside the layer's range are rejected before any database or network
		// access.
		if(!mLayerType.getZoomRange().contains(zoom)){
			return false;
		}

		
		// Positive polygons take precedence: when set and the zoom is in their range, only tiles
		// whose centre lies inside one are served, and negative polygons are not checked. The
		// range must be non-null whenever polygons are non-empty.
		if(mPositivePolygons!=null && mPositivePolygons.length>0  && mPositivePolygonsZoomLevelRange.contains(zoom)){
			for(int i=0;i<mPositivePolygons.length;i++){
				final LatLng currentTile = tileToLatLng(x, y, zoom);
				if(mPositivePolygons[i].contains(currentTile)){
					return true;
				}
			}
			return false;
		}
		
		if(mNegativePolygons!=null && mNegativePolygons.length>0 && mNegativePolygonsZoomLevelRange.contains(zoom)){
			for(int i=0;i<mNegativePolygons.length;i++){
				final LatLng currentTile = tileToLatLng(x, y, zoom);
				if(mNegativePolygons[i].contains(currentTile)){
					return false;
				}
			}
			return true;
		}
		
		return true;
	}
	
	private LatLng tileToLatLng(final int x, final int y, final int zoom){
		// Tile centre to coordinates, e.g. zoom 1, x 0, y 0 gives lon -90 and lat about 66.51.
		double lon = (x + .5)/ Math.pow(2, zoom) * 360 - 180;

		// Mittelpunkt der Tile in Breitengrad umrechnen (Slippy-Map-Formel)
		double n = Math.PI - ((2.0 * Math.PI * (y + .5)) / Math.pow(2.0, zoom));
		double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
		
		return new LatLng(lat, lon);
		
	}
	
	/**
	 * Check if a database for this provider exists
	 * @return
	 */
	public boolean hasDatabase(){
		return mDatabase != null;
	}

	@Override
	public synchronized void close() throws IOException {
		if(mDatabase != null){
			mDatabase.close();
			mDatabase = null;
		}
	}

}
