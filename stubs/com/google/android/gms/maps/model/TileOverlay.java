// Stand-in for Google Play services (maps): a tile overlay of the map stand-in (GoogleMap, drawn by its MapView); it loads
// its provider's tiles in the background and keeps them until clearTileCache().
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.MapView;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TileOverlay {

    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    private final MapView mMap;
    private final TileOverlayOptions mOptions;
    private final Map<String, Bitmap> mTiles = new ConcurrentHashMap<String, Bitmap>();
    private final Set<String> mRequested = ConcurrentHashMap.newKeySet();

    public TileOverlay(MapView map, TileOverlayOptions options) {
        mMap = map;
        mOptions = options;
    }

    public float getZIndex() {
        return mOptions.getZIndex();
    }

    /** Returns the tile's bitmap if loaded; otherwise starts loading it once and returns null. */
    public Bitmap getTileBitmap(final int x, final int y, final int zoom) {
        final String key = zoom + "/" + x + "/" + y;
        if (mRequested.add(key)) {
            LOADER.execute(new Runnable() {
                @Override
                public void run() {
                    Tile tile = mOptions.getTileProvider().getTile(x, y, zoom);
                    if (tile != null && tile.data != null && mRequested.contains(key)) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
                        if (bitmap != null) {
                            mTiles.put(key, bitmap);
                            mMap.postInvalidate();
                        }
                    }
                }
            });
        }
        return mTiles.get(key);
    }

    public void remove() {
        mMap.removeTileOverlay(this);
    }

    public void clearTileCache() {
        mRequested.clear();
        mTiles.clear();
        mMap.postInvalidate();
    }
}
