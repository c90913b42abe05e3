// Stand-in for Google Play services (maps): where the camera of a GoogleMap looks (centre and zoom); the
// stand-in's map is flat and north up, so tilt and bearing are not kept.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
    }
}
