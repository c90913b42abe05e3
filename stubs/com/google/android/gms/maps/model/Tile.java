// Stand-in for Google Play services (maps): one map tile image (PNG/JPEG bytes); the size is not kept.
package com.google.android.gms.maps.model;

public final class Tile {

    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.data = data;
    }
}
