package de.mirorix.maps;

import de.mirorix.application.Setting;
import de.mirorix.utils.SeasonalUtils;

public class MapLayerSelectorUser extends MapLayerSelectorBase {

    @Override
    public void onLayerSelectionChanged(MainMapLayer layer) {
        // activateLayer notifies for every main layer, including the deselected ones, so only the
        // selected one is stored.
        if (layer.isSelected()) {
            Setting.map().setSelectedMapLayer(layer.getLayerType());
        }

    }

    @Override
    public void onSublayerSelectionChanged(MainMapLayer layer, MapLayer subLayer) {
        Setting.map().setSubLayerState(layer.getLayerType(), subLayer.getLayerType(), subLayer.isSelected());
    }

    @Override
    public MainMapLayer getPreferredLayer(MapLayerContainer layerContainer) {
        // determine the selected map layer from the preferences
        MainMapLayer preferredLayer = layerContainer.getLayerByType(Setting.map().getSelectedMapLayer());

        // Season check example: a stored summer layer outside summer is replaced by the default
        // layer, and so is a stored winter layer during summer.
        if (preferredLayer == null || ((preferredLayer.getLayerType() == MapLayerType.OUTDOORACTIVE_SUMMER && !SeasonalUtils.isSummer()) || (preferredLayer.getLayerType() == MapLayerType.OUTDOORACTIVE_WINTER && SeasonalUtils.isSummer()))) {
            // fall back to the default layer if no stored layer exists
            // or the stored summer/winter layer does not match the current season
            preferredLayer = layerContainer.getDefaultSelectedLayer();
        }
        return preferredLayer;
    }

    @Override
    protected void applySublayerSelection(MainMapLayer parent) {
        // determine from the preferences which sub overlays to activate
        for (int j = 0; j < parent.getSubLayerCount(); j++) {
            MapLayer subLayer = parent.getSubLayer(j);
            // Sub-layers with no stored state fall back to their default-on flag.
            subLayer.setSelected(Setting.map().getSubLayerState(parent.getLayerType(), subLayer.getLayerType(), subLayer.isSelectedPerDefault()));
        }

    }
}
