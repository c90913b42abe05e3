package de.mirorix.maps;

/**
 * Subclasses pick the preferred main layer and decide the sub-layer states for it.
 */
public abstract class MapLayerSelectorBase implements MapLayerTree.IMapLayerSelectionListener {

    /**
     * selects the preferred layer if one is given and it exists in the container,
     * then applies the sub layer selection to it
     */
    protected void applyLayerSelection(MapLayerContainer layerContainer) {
        MainMapLayer preferredLayer = getPreferredLayer(layerContainer);

        if (preferredLayer != null) {
            // The preferred layer is only applied if its type exists in the container; otherwise
            // the current selection stays. The main layer is selected before its sub-layers are
            // set.
            if (layerContainer.getLayerByType(preferredLayer.getLayerType()) != null) {
                layerContainer.setLayerSelected(preferredLayer);
                applySublayerSelection(preferredLayer);
            }
        }
    }

    protected abstract MainMapLayer getPreferredLayer(MapLayerContainer layerContainer);

    protected abstract void applySublayerSelection(MainMapLayer parent);

}
