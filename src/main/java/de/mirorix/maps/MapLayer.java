package de.mirorix.maps;

import de.mirorix.application.IOfflineSettings;
import de.mirorix.tileproviders.MirorixTileProvider;
import de.mirorix.tileproviders.OverlayOptions;

/**
 * One selectable map layer (base map or overlay) with its tile provider.
 */
public class MapLayer {

	private final String mTitle;
	private final MapLayerType mLayerType;
	private boolean mSelected;
	private MirorixTileProvider mTileProvider;

	public MapLayer(String title, String description, MapLayerType layerType) {
		mTitle = title;
		mLayerType = layerType;
	}

	public String getTitle() {
		return mTitle;
	}

	public MapLayerType getLayerType() {
		return mLayerType;
	}

	public Range getZoomRange() {
		return mLayerType.getZoomRange();
	}

	public boolean isSelected() {
		return mSelected;
	}

	public void setSelected(boolean selected) {
		mSelected = selected;
	}

	/**
	 * The OpenStreetMap sub layers fill the map outside the base map's area, so they are on by
	 * default.
	 */
	public boolean isSelectedPerDefault() {
		return mLayerType == MapLayerType.MIRORIX_OSM || mLayerType == MapLayerType.MIRORIX_OSM_WINTER;
	}

	public boolean isSaveable(IOfflineSettings offlineSettings) {
		return offlineSettings.offlineSavingEnabled() && mLayerType.isSaveable()
				&& (mLayerType != MapLayerType.SWISSTOPO || offlineSettings.swissTopoSavingEnabled());
	}

	/**
	 * One provider per layer, created on first use; all overlay options of the layer share it.
	 */
	public synchronized MirorixTileProvider getTileProvider() {
		if (mTileProvider == null) {
			mTileProvider = new MirorixTileProvider(mLayerType);
		}
		return mTileProvider;
	}

	public OverlayOptions createOverlayOptions() {
		return new OverlayOptions(getTileProvider());
	}
}
