/*
 * Keeps the ordered list of main map groups with their selection state, and reports each main and
 * sub-layer selection change to one listener. Positions in the list are the indexes
 * MapLayerContainer uses, and type lookups scan the list and return the first group of that type.
 * activateLayer rewrites the selected flag of every group so that at most one stays selected.
 */
package de.mirorix.maps;

import java.util.ArrayList;
import java.util.List;

public class MapLayerTree {

    private List<MainMapLayer> mMapLayers;
    /**
     * May be null, in which case changes are made without any notification.
     */
    private IMapLayerSelectionListener mListener;

    public MapLayerTree() {
        mMapLayers = new ArrayList<MainMapLayer>();
    }

    public void addLayer(MainMapLayer layer) {
        mMapLayers.add(layer);
    }


    public int getLayerCount() {
        return mMapLayers.size();
    }

    public MainMapLayer getLayer(int index) {
        // Out-of-range indexes, including the -1 returned by getIndex, give null instead of
        // throwing.
        return index < 0 || index >= getLayerCount() ? null : mMapLayers.get(index);
    }

    public MainMapLayer getLayer(MapLayerType layerToFind) {
        return getLayer(getIndex(layerToFind));
    }

    public MainMapLayer getSelectedLayer() {
        MainMapLayer selectedLayer = null;
        for (MainMapLayer mainLayer : mMapLayers) {
            if (mainLayer.isSelected()) {
                selectedLayer = mainLayer;
                break;
            }
        }
        // Null when no group has its selected flag set.
        return selectedLayer;
    }

    /**
     * Compares only main group types, never sub-layer types, and returns -1 when no group matches.
     */
    public int getIndex(MapLayerType layerToFind) {
        for (int i = 0; i < getLayerCount(); i++) {
            MapLayer layer = getLayer(i);
            if (layer.getLayerType().equals(layerToFind)) {
                return i;
            }
        }
        return -1;
    }


    /**
     * The listener is called for every group, deselected ones included, so listeners must check
     * isSelected. An index outside the list deselects all groups.
     */
    public void activateLayer(int index) {

        // selects the layer at the index, deselects all others and notifies the listener for each layer
        for (int i = 0; i < getLayerCount(); i++) {
            boolean newValue = i == index;
            MainMapLayer layer = mMapLayers.get(i);
            layer.setSelected(newValue);
            if (mListener != null) {
                mListener.onLayerSelectionChanged(layer);
            }
        }
    }


    public void toggleSubLayerSelection(int layerIndex, int subLayerIndex) {
        MainMapLayer mainLayer = getLayer(layerIndex);
        // The toggle is ignored for an unknown group or one that is not selected.
        if (mainLayer != null && mainLayer.isSelected()) {
            MapLayer subLayer = mainLayer.getSubLayer(subLayerIndex);
            activateSubLayer(layerIndex, subLayerIndex, !subLayer.isSelected());
        }
    }

    /**
     * Acts only when the outdooractive winter group is selected, and each overlay it finds is
     * switched on and reported to the listener separately.
     */
    public void activateWinterSublayers(){
        activateSubLayer(MapLayerType.OUTDOORACTIVE_WINTER, MapLayerType.MIRORIX_OSM_WINTER);
        activateSubLayer(MapLayerType.OUTDOORACTIVE_WINTER, MapLayerType.OA_SKIRESORTS_LAYER);
    }

    /**
     * activates a sublayer in the specified main layer if that main layer is selected. The sublayer is selected by its type
     *
     * @param mainLayer
     * @param subLayerToActivate
     */
    private void activateSubLayer(MapLayerType mainLayer, MapLayerType subLayerToActivate) {
        int mainIndex = getIndex(mainLayer);
        MainMapLayer parentLayer = getLayer(mainIndex);
        if (parentLayer != null && parentLayer.isSelected()) {
            // search for the sub map index and activate it
            for (int i = 0; i < parentLayer.getSubLayerCount(); i++) {
                MapLayer subLayer = parentLayer.getSubLayer(i);
                if (subLayer.getLayerType().equals(subLayerToActivate)) {
                    activateSubLayer(mainIndex, i, true);
                    break;
                }
            }
        }
    }

    /**
     * Expects a valid group index; both callers in this class check it before calling.
     */
    private void activateSubLayer(int index, int subLayerIndex, boolean value) {
        MainMapLayer mainLayer = getLayer(index);
        mainLayer.activateSubLayer(subLayerIndex, value);
        if (mListener != null) {
            mListener.onSublayerSelectionChanged(mainLayer, mainLayer.getSubLayer(subLayerIndex));
        }
    }

    public void setIMapLayerSelectionListener(IMapLayerSelectionListener listener) {
        this.mListener = listener;
    }


    /**
     * Implemented by the selectors; MapLayerContainer registers the active one.
     */
    public interface IMapLayerSelectionListener {

        void onLayerSelectionChanged(MainMapLayer layer);

        void onSublayerSelectionChanged(MainMapLayer layer, MapLayer sublayer);
    }
}
