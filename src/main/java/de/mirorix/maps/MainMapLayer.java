/*
 * Groups a main map layer with an ordered list of sub-layers and turns their selection state into
 * the overlay stack that gets drawn. getOverlays picks the stacking rules from the main layer's
 * type and uses addSubLayers and getSelectedLayerByType to place selected sub-layers, clipping
 * regions with polygons from MapPolygons. The other methods combine zoom ranges, selection and
 * offline saving over the same sub-layer list.
 */
package de.mirorix.maps;

import de.mirorix.application.IOfflineSettings;
import de.mirorix.tileproviders.OverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class MainMapLayer extends MapLayer {

	private ArrayList<MapLayer> mSubLayers = new ArrayList<MapLayer>();

	public MainMapLayer(String title, String description, MapLayerType layerType) {
		super(title, description, layerType);
	}

	public Range getZoomRangeLayered() {
		// Starts from this layer's own range and folds in the range of each selected sub-layer via
		// Range.add.
		Range cumulatedRange = getZoomRange();
		for (MapLayer mapLayer : mSubLayers) {
			if (mapLayer.isSelected()) {
				cumulatedRange = cumulatedRange.add(mapLayer.getZoomRange());
			}
		}
		return cumulatedRange;
	}

	public void addLayer(MapLayer mapLayer) {
		mSubLayers.add(mapLayer);
	}

	public int getSubLayerCount() {
		return mSubLayers.size();
	}

	public MapLayer getSubLayer(int i) {
		return mSubLayers.get(i);
	}

	public void activateSubLayer(int layerListId, boolean isSelected) {
		getSubLayer(layerListId).setSelected(isSelected);
		// The main layer is marked selected even when the sub-layer is being deselected.
		setSelected(true);
	}

	public boolean isWinterLayer() {
		return getLayerType().isWinterLayer();
	}

	public boolean containsOSMContent() {
		// Only selected sub-layers count; the main layer's own type is not checked.
		for (MapLayer mapLayer : mSubLayers) {
			if (!mapLayer.isSelected()) {
				continue;
			}
			final MapLayerType layerType = mapLayer.getLayerType();
			if (layerType == MapLayerType.MIRORIX_OSM
					|| layerType == MapLayerType.MIRORIX_OSM_WINTER) {
				return true;
			}
		}
		return false;
	}

	public ArrayList<MapLayer> getSaveableLayers(final IOfflineSettings offlineSettings) {
		final ArrayList<MapLayer> result = new ArrayList<MapLayer>();
		// An unsaveable main layer yields an empty list; otherwise it comes first, followed by
		// every saveable sub-layer whether selected or not.
		if (isSaveable(offlineSettings)) {
			result.add(this);
			for (int i = 0; i < getSubLayerCount(); ++i) {
				final MapLayer subLayer = getSubLayer(i);
				if (subLayer.isSaveable(offlineSettings)) {
					result.add(subLayer);
				}
			}
		}
		return result;
	}

	public List<OverlayOptions> getOverlays() {
		final List<OverlayOptions> overlayDescriptions = new ArrayList<OverlayOptions>();
		final MapLayerType layerType = getLayerType();

		switch (layerType) {
		// OSM main layers stack their own overlay first and then each selected sub-layer in list
		// order, with no polygon clipping and no topo special case.
		case MIRORIX_OSM:
		case MIRORIX_OSM_WINTER: {
			final OverlayOptions overlayDescription = createOverlayOptions();
			overlayDescriptions.add(overlayDescription);
			for (int i = 0; i < getSubLayerCount(); i++) {
				final MapLayer mapLayer = getSubLayer(i);
				if (mapLayer.isSelected()) {
					overlayDescriptions.add(mapLayer.createOverlayOptions());
				}
			}
			break;
		}

		case OUTDOORACTIVE_SUMMER: {
			// With a selected topo sub-layer the stack is the summer overlay cut out of the topo
			// region, then the topo overlay limited to that region, then the other sub-layers.
			final MapLayer topoLayer = getSelectedLayerByType(MapLayerType.TOPO_LAYER);
			if (topoLayer != null) {
				final OverlayOptions overlayDescription = createOverlayOptions();

				// style out the topo layer's polygons from the summer layer,
				// the topo layer is drawn there instead
				final Polygon[] squareLayout = MapPolygons.getNegativePolygons(
						MapLayerType.TOPO_LAYER, layerType);
				overlayDescription.setNegativePolygons(
						squareLayout,
						MapLayerType.TOPO_LAYER.getZoomRange());
				overlayDescriptions.add(overlayDescription);

				final OverlayOptions topoOverlayDescription = topoLayer.createOverlayOptions();
				final Polygon[] topoSquareLayout = MapPolygons
						.getPositivePolygons(MapLayerType.TOPO_LAYER);
				topoOverlayDescription.setPositivePolygons(
						topoSquareLayout,
						MapLayerType.TOPO_LAYER.getZoomRange());
				overlayDescriptions.add(topoOverlayDescription);

				addSubLayers(overlayDescriptions, this);
				break;
			}
		}
		// without a selected topo layer the summer layer is handled like the winter layer

		case OUTDOORACTIVE_WINTER: {
			final OverlayOptions overlayDescription = createOverlayOptions();
			overlayDescription.setNegativePolygons(null, null);
			overlayDescriptions.add(overlayDescription);
			addSubLayers(overlayDescriptions, this);
			break;
		}

		case SWISSTOPO: {
			final OverlayOptions overlayDescription = createOverlayOptions();
			// Limits the overlay to the layer's own region over its own zoom range.
			overlayDescription.setPositivePolygons(
					MapPolygons.getPositivePolygons(layerType),
					getZoomRange());
			overlayDescriptions.add(overlayDescription);
			addSubLayers(overlayDescriptions, this);
			break;
		}

		// Any other main layer type returns an empty list.
		default:
			break;
		}

		return overlayDescriptions;
	}

	private void addSubLayers(final List<OverlayOptions> overlayDescriptions, MainMapLayer mainLayer) {
		// add the layers
		for (int i = 0; i < mainLayer.getSubLayerCount(); i++) {
			MapLayer mapLayer = mainLayer.getSubLayer(i);
			final MapLayerType subLayerType = mapLayer.getLayerType();
			if (!mapLayer.isSelected()
					|| subLayerType == MapLayerType.TOPO_LAYER) {
				// the topo layer is handled separately in getOverlays
				continue;
			}

			final OverlayOptions subOverlayDescription = mapLayer.createOverlayOptions();
			if (subLayerType == MapLayerType.MIRORIX_OSM
					|| subLayerType == MapLayerType.MIRORIX_OSM_WINTER) {
				// OSM layers go below all other overlays and are styled out
				// where the main layer has content
				final Polygon[] otherPolygon = MapPolygons.getNegativePolygons(mainLayer.getLayerType(),
						subLayerType);
				// Inserting at index 0 puts OSM sub-layers beneath everything; for a summer layer
				// with topo and one OSM sub-layer the result is OSM, summer, topo, and two OSM
				// sub-layers end up in reverse list order.
				overlayDescriptions.add(0, subOverlayDescription);
				subOverlayDescription.setNegativePolygons(
						otherPolygon,
						mainLayer.getZoomRange());
			} else {
				overlayDescriptions.add(subOverlayDescription);
			}
		}
	}

	/**
	 * Returns the first selected sub-layer with the given type, or null when none is selected.
	 */
	private MapLayer getSelectedLayerByType(final MapLayerType layerType) {
		for (int i = 0; i < getSubLayerCount(); i++) {
			final MapLayer mapLayer = getSubLayer(i);
			if (!mapLayer.isSelected()) {
				continue;
			}
			if (mapLayer.getLayerType() == layerType) {
				return mapLayer;
			}
		}
		return null;
	}

}
