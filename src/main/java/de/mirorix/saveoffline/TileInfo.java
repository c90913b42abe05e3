/*
 * Value key of one map tile, made of column, row, zoom and layer type, so that equal tiles
 * collapse to one entry in hash sets such as MapSaver's tile set.
 */
package de.mirorix.saveoffline;

import de.mirorix.maps.MapLayerType;

/**
 * One map tile of a layer.
 */
public class TileInfo {

	public final int x;
	public final int y;
	public final int zoom;
	public final MapLayerType mapLayerType;

	public TileInfo(int x, int y, int zoom, MapLayerType mapLayerType) {
		this.x = x;
		this.y = y;
		this.zoom = zoom;
		this.mapLayerType = mapLayerType;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TileInfo)) {
			return false;
		}
		TileInfo other = (TileInfo) o;
		return x == other.x && y == other.y && zoom == other.zoom && mapLayerType == other.mapLayerType;
	}

	@Override
	public int hashCode() {
		return ((zoom * 31 + x) * 31 + y) * 31 + mapLayerType.hashCode();
	}
}
