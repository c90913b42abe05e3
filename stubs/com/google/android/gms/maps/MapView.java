// Stand-in for Google Play services' map view: a plain view with its GoogleMap (getMap()); when drawn it fills
// itself with a plain colour for the map type and draws the tiles of the map's overlays that cover it, in the
// camera's centre and zoom (web mercator, 256 px tiles).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.TileOverlay;

public class MapView extends View {

    private static final int TILE_SIZE = 256;
    /** The colour standing for each map type (index MAP_TYPE_*); none draws nothing. */
    private static final int[] MAP_TYPE_COLOURS = { Color.TRANSPARENT, Color.rgb(242, 239, 233), Color.rgb(46, 74, 46),
            Color.rgb(220, 230, 200), Color.rgb(46, 74, 46) };

    private final GoogleMap mMap = new GoogleMap(this);

    public MapView(Context context) {
        super(context);
    }

    public GoogleMap getMap() {
        return mMap;
    }

    /** Called by TileOverlay.remove(). */
    public void removeTileOverlay(TileOverlay overlay) {
        mMap.removeTileOverlay(overlay);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(MAP_TYPE_COLOURS[mMap.mapType()]);
        CameraPosition camera = mMap.getCameraPosition();
        int zoom = (int) camera.zoom;
        int count = 1 << zoom;
        double worldSize = (double) count * TILE_SIZE;
        double latRad = Math.toRadians(camera.target.latitude);
        double centerX = (camera.target.longitude + 180) / 360 * worldSize;
        double centerY = (1 - Math.log(Math.tan(latRad) + 1 / Math.cos(latRad)) / Math.PI) / 2 * worldSize;
        double left = centerX - getWidth() / 2.0;
        double top = centerY - getHeight() / 2.0;
        int firstX = (int) Math.floor(left / TILE_SIZE);
        int lastX = (int) Math.floor((left + getWidth()) / TILE_SIZE);
        int firstY = Math.max(0, (int) Math.floor(top / TILE_SIZE));
        int lastY = Math.min(count - 1, (int) Math.floor((top + getHeight()) / TILE_SIZE));

        for (TileOverlay overlay : mMap.overlays()) {
            for (int y = firstY; y <= lastY; y++) {
                for (int x = firstX; x <= lastX; x++) {
                    // the world repeats east and west
                    Bitmap tile = overlay.getTileBitmap(((x % count) + count) % count, y, zoom);
                    if (tile != null) {
                        canvas.drawBitmap(tile, (float) (x * TILE_SIZE - left), (float) (y * TILE_SIZE - top), null);
                    }
                }
            }
        }
    }
}
