// Stand-in for Google Play services' map view: keeps a camera (centre, zoom) and its tile overlays
// and, when drawn, draws the overlays' tiles that cover the view (web mercator, 256 px tiles).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapView extends View {

    private static final int TILE_SIZE = 256;

    private final List<TileOverlay> mOverlays = new ArrayList<TileOverlay>();
    private LatLng mCenter = new LatLng(0, 0);
    private float mZoom;

    public MapView(Context context) {
        super(context);
    }

    public void moveCamera(LatLng center, float zoom) {
        mCenter = center;
        mZoom = zoom;
        invalidate();
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(this, options);
        synchronized (mOverlays) {
            mOverlays.add(overlay);
            // drawn in ascending z-index, equal ones in the order they were added
            Collections.sort(mOverlays, new Comparator<TileOverlay>() {
                @Override
                public int compare(TileOverlay a, TileOverlay b) {
                    return Float.compare(a.getZIndex(), b.getZIndex());
                }
            });
        }
        invalidate();
        return overlay;
    }

    public void removeTileOverlay(TileOverlay overlay) {
        synchronized (mOverlays) {
            mOverlays.remove(overlay);
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int zoom = (int) mZoom;
        int count = 1 << zoom;
        double worldSize = (double) count * TILE_SIZE;
        double latRad = Math.toRadians(mCenter.latitude);
        double centerX = (mCenter.longitude + 180) / 360 * worldSize;
        double centerY = (1 - Math.log(Math.tan(latRad) + 1 / Math.cos(latRad)) / Math.PI) / 2 * worldSize;
        double left = centerX - getWidth() / 2.0;
        double top = centerY - getHeight() / 2.0;
        int firstX = (int) Math.floor(left / TILE_SIZE);
        int lastX = (int) Math.floor((left + getWidth()) / TILE_SIZE);
        int firstY = Math.max(0, (int) Math.floor(top / TILE_SIZE));
        int lastY = Math.min(count - 1, (int) Math.floor((top + getHeight()) / TILE_SIZE));

        List<TileOverlay> overlays;
        synchronized (mOverlays) {
            overlays = new ArrayList<TileOverlay>(mOverlays);
        }
        for (TileOverlay overlay : overlays) {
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
