package de.mirorix.maps;

import android.content.Context;

import de.mirorix.application.AppProperties;
import de.mirorix.application.IMapLayerSettings;
import de.mirorix.application.IOfflineSettings;
import de.mirorix.utils.SeasonalUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that owns the layer tree and the selector that decides which main layer and sub-layers
 * are active.
 */
public class MapLayerContainer {

    private MapLayerTree mLayerTree;
    private MapLayerSelectorBase mMapLayerSelector;
    private IOfflineSettings mOfflineSettings = AppProperties.getOfflineSettings();
    private IMapLayerSettings mMapLayerSettings = AppProperties.getMapSettings();

    private static MapLayerContainer unique = null;

    /**
     * Created lazily and without synchronization. The context is only used on the first call, so
     * later callers get the tree built from that first context.
     */
    public static MapLayerContainer instance(Context context) {
        if (unique == null) {
            unique = new MapLayerContainer(context);
        }
        return unique;
    }

    private MapLayerContainer(Context context) {
        mLayerTree = MapLayerFactory.createMapLayerTree(context, mMapLayerSettings);

        // attach a new user selection listener to write any layer selection to the preferences
        mMapLayerSelector = new MapLayerSelectorUser();
        // The listener is attached before the selection is applied, so the initial selection
        // already reaches the listener; with the user selector it is written back to the settings.
        mLayerTree.setIMapLayerSelectionListener(mMapLayerSelector);
        mMapLayerSelector.applyLayerSelection(this);
    }

    /**
     * @param index
     *     of the layer group to select
     */
    public void setLayerSelected(int index) {
        mLayerTree.activateLayer(index);
    }

    /**
     * @param mainLayer
     *     of the layer to select
     */
    public void setLayerSelected(MainMapLayer mainLayer) {
        // If the type is not in the tree, getIndex gives -1 and activateLayer then deselects every
        // main layer.
        mLayerTree.activateLayer(mLayerTree.getIndex(mainLayer.getLayerType()));
    }


    /**
     * @param index
     *     of the layer group to select
     * @param subLayerIndex
     *     of the layer to select
     */
    public void setSubLayerSelected(int index, int subLayerIndex) {
        // This has no effect unless the main layer at this index is currently selected.
        mLayerTree.toggleSubLayerSelection(index, subLayerIndex);
    }

    /**
     * @return the amount of main map layer
     */
    public int getLayerCount() {
        return mLayerTree.getLayerCount();
    }

    /**
     * @param index
     *     of the layer group
     * @return the map layer at the index
     */
    public MainMapLayer getLayer(int index) {
        return mLayerTree.getLayer(index);
    }

    public MainMapLayer getLayerByType(MapLayerType type) {
        return mLayerTree.getLayer(type);
    }

    public MainMapLayer getSelectedLayer() {
        return mLayerTree.getSelectedLayer();
    }

    public boolean selectedLayerIsSaveable() {
        // Requires a selected main layer; getSelectedLayer returns null when none is selected.
        return getSelectedLayer().isSaveable(mOfflineSettings);
    }

    public List<MapLayer> getLayersForMapSaving() {
        // The saveable layers are copied into a new list, so the caller can change the result
        // without touching the layer's own list.
        List<MapLayer> layers = new ArrayList<MapLayer>(getSelectedLayer().getSaveableLayers(mOfflineSettings));
        refreshTileProviders(layers);
        return layers;
    }

    /**
     * An unsaveable selected layer is replaced by the default layer. In SwissTopo dual mode, a
     * SwissTopo choice also adds the default layer's layers; any other choice also adds
     * SwissTopo's layers, if that layer exists.
     */
    public List<MapLayer> getLayersForContentSaving() {
        List<MapLayer> layers = new ArrayList<MapLayer>();
        MainMapLayer layer = getSelectedLayer();
        if (!layer.isSaveable(mOfflineSettings)) {
            layer = getDefaultSelectedLayer();
        }

        layers.addAll(layer.getSaveableLayers(mOfflineSettings));

        if (mOfflineSettings.swissTopoDualDownloadMode()) {
            if (layer.getLayerType() == MapLayerType.SWISSTOPO) {
                layers.addAll(getDefaultSelectedLayer().getSaveableLayers(mOfflineSettings));
            } else {
                MainMapLayer swistopo = mLayerTree.getLayer(MapLayerType.SWISSTOPO);
                if (swistopo != null) {
                    layers.addAll(swistopo.getSaveableLayers(mOfflineSettings));
                }
            }
        }

        refreshTileProviders(layers);
        return layers;
    }

    /**
     * Passing null restores the user selector, which stores later selection changes in the
     * settings.
     */
    public void applyMapLayerSelector(MapLayerSelectorBase mapLayerSelector) {
        // replace the current map selector (falling back to the user selector) and apply its selection to the layer structure
        if (mapLayerSelector == null) {
            mMapLayerSelector = new MapLayerSelectorUser();
        } else {
            mMapLayerSelector = mapLayerSelector;
        }

        mLayerTree.setIMapLayerSelectionListener(mMapLayerSelector);
        mMapLayerSelector.applyLayerSelection(this);
    }

    /**
     * Prefers the forced winter layer, then the seasonal layer, then index 0. The factory always
     * adds the Google layers, so index 0 exists.
     */
    public MainMapLayer getDefaultSelectedLayer() {
        MainMapLayer layer;
        if (mMapLayerSettings.activateWinterMap()) {
            // the user is forced to his winter map
            layer = mLayerTree.getLayer(MapLayerType.OUTDOORACTIVE_WINTER);
            if (layer != null) {
                return layer;
            }
        }

        // select the outdooractive category groups (with seasonal background)
        int index = getSeasonalLayerIndex();
        if (index == -1) {
            index = 0;
        }

        layer = getLayer(index);

        return layer;
    }

    /**
     * Returns -1 when seasonal backgrounds are off or the seasonal layer is not in the tree.
     */
    private int getSeasonalLayerIndex() {
        if (AppProperties.seasonalBackgroundImage()) {
            MapLayerType backgroundLayer = SeasonalUtils.isSummer() ? MapLayerType.OUTDOORACTIVE_SUMMER
                    : MapLayerType.OUTDOORACTIVE_WINTER;
            int index = mLayerTree.getIndex(backgroundLayer);
            return index;
        } else {
            return -1;
        }
    }

    /**
     * Every returned layer's tile provider database is refreshed before the list goes to the
     * caller.
     */
    private static void refreshTileProviders(List<MapLayer> layers) {
        for (MapLayer layer : layers) {
            layer.getTileProvider().refreshDatabase();
        }
    }


}
