/*
 * Picks the map for a set of tour categories: the outdooractive winter or summer group by majority
 * season, with default sub-layers plus every overlay named by the categories switched on.
 */
package de.mirorix.maps;

import de.mirorix.objects.Category;

import java.util.ArrayList;
import java.util.List;

public class MapLayerSelectorCategory extends MapLayerSelectorBase {

    /**
     * May be null or empty, in which case no layer is preferred and applyLayerSelection leaves the
     * tree as it is.
     */
    private List<Category> mCategories;

    public MapLayerSelectorCategory(List<Category> tourCategories) {
        mCategories = tourCategories;
    }

    /**
     * Left empty, so changes made while this selector is attached are not written to the
     * preferences the way MapLayerSelectorUser writes them.
     */
    @Override
    public void onLayerSelectionChanged(MainMapLayer layer) {
    }

    @Override
    public void onSublayerSelectionChanged(MainMapLayer layer, MapLayer subLayer) {
    }

    @Override
    protected MainMapLayer getPreferredLayer(MapLayerContainer layerContainer) {
        MainMapLayer preferredLayer = null;
        if (mCategories != null && mCategories.size() > 0) {
            int winterCount = 0;
            int summerCount = 0;
            for (Category category : mCategories) {
                if (category.isWinter()) {
                    winterCount++;
                } else {
                    summerCount++;
                }
            }

            // Winter wins only on a strict majority, so two winter and two summer categories give
            // the summer group. The result is null if that group is disabled, and the base class
            // then skips the selection.
            preferredLayer = winterCount > summerCount ? layerContainer.getLayerByType(MapLayerType.OUTDOORACTIVE_WINTER) : layerContainer.getLayerByType(MapLayerType.OUTDOORACTIVE_SUMMER);
        }
        return preferredLayer;
    }


    protected void applySublayerSelection(MainMapLayer mainLayer) {
        if (mCategories != null && mCategories.size() > 0) {
            // apply category definition
            List<MapLayerType> activityLayers = new ArrayList<MapLayerType>();
            for (Category category : mCategories) {
                activityLayers.addAll(MapLayerType.fromMapOverlays(category.getMapOverlays()));
            }

            for (int i = 0; i < mainLayer.getSubLayerCount(); i++) {
                // check all sub layer and select the basic one and the ones defined by the tour category
                MapLayer subLayer = mainLayer.getSubLayer(i);
                // The overlays are the union over all categories, and any sub-layer that is
                // neither on by default nor named is switched off.
                subLayer.setSelected(subLayer.isSelectedPerDefault() || activityLayers.contains(subLayer.getLayerType()));
            }
        }

    }
}
