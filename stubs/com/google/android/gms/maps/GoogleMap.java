// Stand-in for Google Play services (maps): the map of a MapView (MapView.getMap()); it keeps the camera, the
// map type and the tile overlays, and its view draws them (the map type as a plain colour beneath the tiles).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private final MapView mView;
    private final List<TileOverlay> mOverlays = new ArrayList<TileOverlay>();
    private volatile CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private volatile int mMapType = MAP_TYPE_NORMAL;

    GoogleMap(MapView view) {
        mView = view;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(mView, options);
        synchronized (mOverlays) {
            // drawn in ascending z-index, equal ones in the order they were added
            int i = mOverlays.size();
            while (i > 0 && mOverlays.get(i - 1).getZIndex() > overlay.getZIndex()) {
                i--;
            }
            mOverlays.add(i, overlay);
        }
        mView.postInvalidate();
        return overlay;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = new CameraPosition(update.mTarget, update.mZoom, 0, 0);
        mView.postInvalidate();
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void setMapType(int type) {
        mMapType = type;
        mView.postInvalidate();
    }

    int mapType() {
        return mMapType;
    }

    List<TileOverlay> overlays() {
        synchronized (mOverlays) {
            return new ArrayList<TileOverlay>(mOverlays);
        }
    }

    void removeTileOverlay(TileOverlay overlay) {
        synchronized (mOverlays) {
            mOverlays.remove(overlay);
        }
        mView.postInvalidate();
    }
}
