/*
 * Chooses the map for one tour or point of interest: the outdooractive winter group for winter
 * activities and ski resorts, otherwise the summer group, with the item's overlays turned on.
 */
package de.mirorix.maps;

import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.DetailedTourOrPoiType;

import java.util.List;

public class MapLayerSelectorTourOrPoi extends MapLayerSelectorBase {

    /**
     * May be null, in which case both selection steps do nothing.
     */
    private DetailedTourOrPoi mTourOrPoi;

    public MapLayerSelectorTourOrPoi(DetailedTourOrPoi tourOrPoi) {
        mTourOrPoi = tourOrPoi;
    }

    @Override
    public void onLayerSelectionChanged(MainMapLayer layer) {
    }

    @Override
    public void onSublayerSelectionChanged(MainMapLayer layer, MapLayer subLayer) {
    }

    protected MainMapLayer getPreferredLayer(MapLayerContainer layerContainer) {
        MainMapLayer preferredLayer = null;
        if (mTourOrPoi != null) {
            // If the chosen group is disabled, the result is null and the base class leaves the
            // selection unchanged.
            if (mTourOrPoi.isWinterActivity() || mTourOrPoi.isOfType(DetailedTourOrPoiType.skiresort)) {
                preferredLayer = layerContainer.getLayerByType(MapLayerType.OUTDOORACTIVE_WINTER);
            } else {
                preferredLayer = layerContainer.getLayerByType(MapLayerType.OUTDOORACTIVE_SUMMER);
            }
        }

        return preferredLayer;
    }

    protected void applySublayerSelection(MainMapLayer mainLayer) {
        if (mTourOrPoi != null) {
            // apply the map overlays of the tour or poi
            List<MapLayerType> activityLayers = MapLayerType.fromMapOverlays(mTourOrPoi.getMapOverlays());
            for (int i = 0; i < mainLayer.getSubLayerCount(); i++) {
                // check all sub layer and select the basic one and the ones defined by the tour or poi
                MapLayer subLayer = mainLayer.getSubLayer(i);
                // A sub-layer ends up selected if it is on by default or its type is among the
                // item's overlays, and every other sub-layer is deselected.
                subLayer.setSelected(subLayer.isSelectedPerDefault() || activityLayers.contains(subLayer.getLayerType()));
            }
        }

    }
}
