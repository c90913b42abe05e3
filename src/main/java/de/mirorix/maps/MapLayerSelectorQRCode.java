/*
 * Derives a preferred base map and an overlay set from the text of a scanned QR code by searching
 * it for fixed path fragments, then applies them when this selector is attached to the container.
 */
package de.mirorix.maps;

import java.util.ArrayList;
import java.util.List;

public class MapLayerSelectorQRCode extends MapLayerSelectorBase {

    private MapLayerType mMainLayer;
    private List<MapLayerType> mSubLayers = new ArrayList<MapLayerType>();

    /**
     * The checks run in order: each match overwrites mMainLayer, while sub-layer types accumulate.
     * Text containing both "/hiking" and "/winter" ends with the winter group and both overlay
     * types, of which only the ski-resort type exists in that group. Because "/winter_base" also
     * contains "/winter", it adds the ski-resort overlay as well.
     */
    public MapLayerSelectorQRCode(String qrcodeContent) {
        if (qrcodeContent.contains("/hiking")) {
            mMainLayer = MapLayerType.OUTDOORACTIVE_SUMMER;
            mSubLayers.add(MapLayerType.OA_HIKING_WAYS_LAYER);
        }
        if (qrcodeContent.contains("/cycling")) {
            mMainLayer = MapLayerType.OUTDOORACTIVE_SUMMER;
            mSubLayers.add(MapLayerType.OA_CYCLE_WAYS_LAYER);
        }
        if (qrcodeContent.contains("/mtb")) {
            mMainLayer = MapLayerType.OUTDOORACTIVE_SUMMER;
            mSubLayers.add(MapLayerType.OA_MTB_LAYER);
        }
        if (qrcodeContent.contains("/winter")) {
            mMainLayer = MapLayerType.OUTDOORACTIVE_WINTER;
            mSubLayers.add(MapLayerType.OA_SKIRESORTS_LAYER);
        }

        if (qrcodeContent.contains("/winter_base")) {
            mMainLayer = MapLayerType.OUTDOORACTIVE_WINTER;
        }

        if (qrcodeContent.contains("/summer_base")) {
            mMainLayer = MapLayerType.OUTDOORACTIVE_SUMMER;
        }

    }

    @Override
    public void onLayerSelectionChanged(MainMapLayer layer) {
    }

    @Override
    public void onSublayerSelectionChanged(MainMapLayer layer, MapLayer subLayer) {
    }


    protected MainMapLayer getPreferredLayer(MapLayerContainer layerContainer) {
        MainMapLayer preferredLayer = null;
        if (mMainLayer != null) {
            preferredLayer = layerContainer.getLayerByType(mMainLayer);
        } else {
            // Without a recognised fragment, the current selection is kept by selecting it again.
            preferredLayer = layerContainer.getSelectedLayer();
        }
        return preferredLayer;
    }

    @Override
    protected void applySublayerSelection(MainMapLayer parent) {
        if (mMainLayer != null && parent.getLayerType() == mMainLayer) {
            if (mSubLayers.size() > 0) {
                for (int j = 0; j < parent.getSubLayerCount(); j++) {
                    MapLayer sublayer = parent.getSubLayer(j);
                    // Unlike the other selectors, this ignores defaults: listed types are switched
                    // on and every other sub-layer is switched off. When no sub-layer types were
                    // collected, as with "/summer_base" alone, the sub-layers keep their state.
                    sublayer.setSelected(mSubLayers.contains(sublayer.getLayerType()));
                }
            }
        }
    }
}
