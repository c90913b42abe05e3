/*
 * Downloads each tile of a collection in turn on the calling thread and writes it into the given
 * SQLite tile database. load() asks the listener before each tile whether to stop, skips tiles
 * that TileSQLite already holds, fetches the rest through one URL tile provider per layer type and
 * reports running counts.
 */
package de.mirorix.saveoffline;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.Tile;

import de.mirorix.maps.MapLayerType;
import de.mirorix.tileproviders.MirorixUrlTileProvider;
import de.mirorix.utils.Log;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Downloads tiles one after the other on the calling thread into the tile database. Tiles already
 * stored are skipped; a tile that cannot be loaded is left out.
 */
public class BlockingTileLoader {

	public interface BlockingTileLoaderListener {

		void onTileLoaded(TileInfo tile, int done, int remaining);

		void onTileAlreadyPresent(TileInfo tile, int done, int remaining);

		boolean shouldCancel();
	}

	private final SQLiteDatabase mDatabase;
	private final Map<MapLayerType, MirorixUrlTileProvider> mProviders = new EnumMap<MapLayerType, MirorixUrlTileProvider>(MapLayerType.class);

	public BlockingTileLoader(SQLiteDatabase database) {
		mDatabase = database;
	}

	public void load(Collection<TileInfo> tiles, BlockingTileLoaderListener listener) {
		TileSQLite tileSQLite = new TileSQLite(mDatabase);
		int done = 0;
		int remaining = tiles.size();
		for (TileInfo tile : tiles) {
			// Checked before each tile, so a cancel request takes effect between tiles and never
			// in the middle of a download.
			if (listener.shouldCancel()) {
				return;
			}
			// The count drops before the tile is handled, so it excludes the current tile. With
			// three tiles, the first report carries done 1 and remaining 2.
			remaining--;
			if (tileSQLite.hasTile(tile)) {
				listener.onTileAlreadyPresent(tile, ++done, remaining);
				continue;
			}
			Tile loaded = getProvider(tile.mapLayerType).getTile(tile.x, tile.y, tile.zoom);
			// NO_TILE carries null data, so tiles the server lacks and unreachable hosts both end
			// here. The done count does not advance for such a tile.
			if (loaded == null || loaded.data == null) {
				Log.e(getClass(), "No tile " + tile.mapLayerType.name() + " " + tile.zoom + "/" + tile.x + "/" + tile.y);
				continue;
			}
			tileSQLite.storeTile(mDatabase, tile.x, tile.y, tile.zoom, tile.mapLayerType, loaded.data);
			listener.onTileLoaded(tile, ++done, remaining);
		}
	}

	private MirorixUrlTileProvider getProvider(MapLayerType type) {
		MirorixUrlTileProvider provider = mProviders.get(type);
		if (provider == null) {
			provider = new MirorixUrlTileProvider(type.getBaseUrl());
			mProviders.put(type, provider);
		}
		return provider;
	}
}
