/*
 * Reads and writes tile images in the tile database, keyed by a long built from x, y and zoom plus
 * the layer type name. Lookups try the ZCACHE (V2) table first and fall back to the legacy tiles
 * (V1) table, while writes go only to V2. V2 reads and all writes need CryptoUtils; if getInstance
 * fails, storeTile returns -1 and V2 reads return null, but V1 reads of unencrypted layers still
 * work.
 */
package de.mirorix.saveoffline;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import de.mirorix.maps.MapLayerType;
import de.mirorix.utils.CryptoUtils;
import de.mirorix.utils.Log;

public class TileSQLite {

	/**
	 * Used for all reads; storeTile writes to the database passed in instead.
	 */
	private SQLiteDatabase mDatabase;
	private CryptoUtils mCryptoUtils;

	public TileSQLite(SQLiteDatabase tileDatabase) {
		mDatabase = tileDatabase;
		try {
			mCryptoUtils = CryptoUtils.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(getClass(), "There is a problem initializing the CryptoUtils.");
			mCryptoUtils = null; // Just to make sure it's null
		}
	}

	/**
	 * Checks presence only, not whether the data can be decrypted.
	 */
	public boolean hasTile(TileInfo tile) {
		// Check the V2 table first, then V1
		long tileKey = getTileKey(tile.x, tile.y, tile.zoom);
		return hasTileV2(tileKey, tile) || hasTileV1(tileKey, tile);
	}

	public long storeTile(SQLiteDatabase database, int x, int y, int zoom, MapLayerType type, byte[] tileImage) {
		if (mCryptoUtils == null) return -1;

		// New database V2
		ContentValues values = new ContentValues(4);
		values.put("tile_hash", getTileKey(x, y, zoom)); // Tile key
		values.put("cache_key", type.name()); // Provider
		// Seconds since the epoch.
		values.put("last_used", System.currentTimeMillis() / 1000); // Last used
		values.put("data", mCryptoUtils.encryptDataCRC(tileImage)); // Image data // Encrypt

		// With the unique index on (tile_hash, cache_key), an existing tile is left unchanged, its
		// last_used included, and the insert returns -1.
		return database.insertWithOnConflict(TileDatabaseUtils.TILES_TABLE_NAME_V2, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public byte[] getTileData(int x, int y, int zoom, MapLayerType type) {
		return getTileData(getTileKey(x, y, zoom), type);
	}

	// Obtain a 64 bit key for a x ,y, zoom tile coordinate triple
	private static long getTileKey(int x, int y, int zoom) {
		long tileKey;
		tileKey = zoom;
		tileKey = (tileKey << zoom) + x;
		tileKey = (tileKey << zoom) + y;

		return tileKey;
	}

	private byte[] getTileData(long tileKey, MapLayerType mapLayerType) {
		// V2 gives null when the tile is missing, CryptoUtils is absent or the query fails, and
		// any of these falls through to V1.
		byte[] data = getTileDataV2(tileKey, mapLayerType);
		if (data == null) {
			data = getTileDataV1(tileKey, mapLayerType);
		}

		return data;
	}

	// Check in V1
	private boolean hasTileV1(long tileKey, TileInfo tile) {
		int tilesFound = 0;
		try {
			String[] columns = {"key"};

			String query = "key = " + tileKey + " AND provider = '" + tile.mapLayerType.name() + "'";
			Cursor cursor = mDatabase.query(TileDatabaseUtils.TILES_TABLE_NAME, columns, query, null, null, null, null, "1");

			// The limit "1" makes the count 0 or 1.
			tilesFound = cursor.getCount();

			cursor.close();

		} catch (SQLiteException ex) {
			Log.e(getClass(), "hasTileV1()" + ex.getMessage());
		}

		// A query error is logged and reported as absent.
		return tilesFound > 0;
	}

	private boolean hasTileV2(long tileKey, TileInfo tile) {
		int tilesFound = 0;
		try {
			String[] columns = {"tile_hash"};

			String query = "tile_hash = " + tileKey + " AND cache_key = '" + tile.mapLayerType.name() + "'";
			Cursor cursor = mDatabase.query(TileDatabaseUtils.TILES_TABLE_NAME_V2, columns, query, null, null, null, null, "1");

			tilesFound = cursor.getCount();

			cursor.close();

		} catch (SQLiteException ex) {
			Log.e(getClass(), "hasTileV2()" + ex.getMessage());
		}

		return tilesFound > 0;
	}

	// V1
	private byte[] getTileDataV1(long tileKey, MapLayerType mapLayerType) {
		byte[] data = null;
		try {
			String[] columns = {"tile"};
			String query = "key = " + tileKey + " AND provider = '" + mapLayerType.name() + "'";
			Cursor cursor = mDatabase.query(TileDatabaseUtils.TILES_TABLE_NAME, columns, query, null, null, null, null, "1");

			if (cursor.moveToFirst()) {
				// Read from database
				data = cursor.getBlob(0);
				// V1 blobs are decrypted only for layers flagged usesEncryptedTiles, and with
				// decryptData rather than the CRC variant used for V2.
				if (mapLayerType.usesEncryptedTiles()) {
					// Decrypt
					if (mCryptoUtils == null) {
						// Nothing we can do
						cursor.close();
						return null;
					}
					data = mCryptoUtils.decryptData(data);
				}
			}
			cursor.close();
		} catch (SQLiteException ex) {
			Log.e(getClass(), "getTileDataV1()" + ex.getMessage());
			data = null;
		}

		return data;
	}

	// V2
	private byte[] getTileDataV2(long tileKey, MapLayerType mapLayerType) {
		// Returns before querying, since V2 data can't be read without CryptoUtils.
		if (mCryptoUtils == null) return null;

		byte[] data = null;
		try {
			String[] columns = {"data"};
			String query = "tile_hash = " + tileKey + " AND cache_key = '" + mapLayerType.name() + "'";
			Cursor cursor = mDatabase.query(TileDatabaseUtils.TILES_TABLE_NAME_V2, columns, query, null, null, null, null, "1");

			if (cursor.moveToFirst()) {
				// Read from database
				data = mCryptoUtils.decryptDataCRC(cursor.getBlob(0));
			}

			cursor.close();
		} catch (SQLiteException ex) {
			Log.e(getClass(), "getTileDataV2()" + ex.getMessage());
			data = null;
		}

		return data;
	}

}
