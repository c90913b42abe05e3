package de.mirorix.saveoffline;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.mirorix.maps.MapLayer;
import de.mirorix.maps.Range;
import de.mirorix.tileproviders.MirorixTileProvider;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Saves the tiles of the given layers for areas into the offline tile database, over each layer's
 * zoom range.
 */
public class MapSaver {

	// estimated size of one tile, also the progress of SaveMapTilesTask per finished tile
	static final long BYTES_PER_TILE = 18000L;

	private final List<MapLayer> mLayers;
	private final SQLiteDatabase mDatabase;
	private final Set<TileInfo> mTiles = new LinkedHashSet<TileInfo>();
	private final int mMaxZoom;

	public MapSaver(Context context, List<MapLayer> layers) {
		this(context, layers, Integer.MAX_VALUE);
	}

	/**
	 * @param maxZoom no tiles above this zoom are saved
	 */
	public MapSaver(Context context, List<MapLayer> layers, int maxZoom) {
		mLayers = layers;
		mMaxZoom = maxZoom;
		mDatabase = TileDatabaseUtils.getTilesDatabase();
	}

	public boolean hasDatabase() {
		return mDatabase != null;
	}

	/**
	 * Adds the tiles covering the area that the layers' providers serve; tiles of overlapping
	 * areas are counted once.
	 */
	public void addArea(double north, double west, double east, double south) {
		for (MapLayer layer : mLayers) {
			MirorixTileProvider provider = layer.getTileProvider();
			Range range = layer.getZoomRange();
			for (int zoom = range.min; zoom <= Math.min(range.max, mMaxZoom); zoom++) {
				for (int x = tileX(west, zoom); x <= tileX(east, zoom); x++) {
					for (int y = tileY(north, zoom); y <= tileY(south, zoom); y++) {
						if (provider.canServeTile(x, y, zoom)) {
							mTiles.add(new TileInfo(x, y, zoom, layer.getLayerType()));
						}
					}
				}
			}
		}
	}

	public long getBytesToLoad() {
		return mTiles.size() * BYTES_PER_TILE;
	}

	/**
	 * Whether the database's storage has room for the tiles to load.
	 */
	public boolean canSaveTiles() {
		return new File(mDatabase.getPath()).getParentFile().getUsableSpace() > getBytesToLoad();
	}

	/**
	 * Blocks until all tiles are handled or the listener cancels; closes the database.
	 */
	public void saveTiles(BlockingTileLoader.BlockingTileLoaderListener listener) {
		try {
			new BlockingTileLoader(mDatabase).load(mTiles, listener);
		} finally {
			mDatabase.close();
		}
	}

	private static int tileX(double longitude, int zoom) {
		int count = 1 << zoom;
		return Math.max(0, Math.min(count - 1, (int) Math.floor((longitude + 180) / 360 * count)));
	}

	private static int tileY(double latitude, int zoom) {
		int count = 1 << zoom;
		double latRad = Math.toRadians(latitude);
		double y = (1 - Math.log(Math.tan(latRad) + 1 / Math.cos(latRad)) / Math.PI) / 2 * count;
		return Math.max(0, Math.min(count - 1, (int) Math.floor(y)));
	}
}
