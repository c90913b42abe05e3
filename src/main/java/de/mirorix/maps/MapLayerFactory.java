/*
 * Builds the layer tree from the map layer settings: each enabled base map becomes a MainMapLayer
 * group, and that base map's enabled overlays are added to it as sub-layers. The order of the
 * addLayer calls fixes each group's index in the tree, which MapLayerContainer uses for
 * index-based selection and for its fallback to index 0. Groups and sub-layers are created fresh
 * on each call, so a sub-layer type that appears in two groups is a separate MapLayer object in
 * each.
 */
package de.mirorix.maps;

import android.content.Context;

import de.mirorix.alpregio.Besen.R;
import de.mirorix.application.IMapLayerSettings;

/**
 * Holds only a static factory method and keeps no state.
 */
public final class MapLayerFactory {

    /**
     * Groups are added in a fixed order (outdooractive summer, outdooractive winter, OSM summer,
     * OSM winter, SwissTopo, then the three Google maps), and disabled ones are skipped. With
     * summer disabled and winter enabled, for example, the winter group takes index 0. Resource
     * strings are looked up through the given context, so the context must give access to the app
     * resources.
     */
    public static MapLayerTree createMapLayerTree(Context context, IMapLayerSettings setting) {
        MapLayerTree layerTree = new MapLayerTree();

        if (setting.enableOutdoorActiveSummer()) {
            MainMapLayer category = new MainMapLayer(context.getResources().getString(R.string.outdooractive_Sommer),
                    context.getResources().getString(R.string.Grundkarte), MapLayerType.OUTDOORACTIVE_SUMMER);

            // The index of a sub-layer inside its group follows the order of these checks, so
            // switching a flag shifts the indexes of the sub-layers after it. The selectors
            // therefore match sub-layers by type rather than by index.
            if (setting.enableOutdoorActiveSummer_OSM()) {
                category.addLayer(new MapLayer(context.getResources().getString(R.string.OpenStreetMap), context.getResources()
                        .getString(R.string.Zusaetzliche_OpenStreetMap_Ebene), MapLayerType.MIRORIX_OSM));
            }

            if (setting.enableOutdoorActiveSummer_HikingWays()) {
                category.addLayer(new MapLayer(context.getResources().getString(R.string.Wanderwegenetz), context.getResources().getString(
                        R.string.Zusaetzliche_Wanderwege_Ebene), MapLayerType.OA_HIKING_WAYS_LAYER));
            }

            if (setting.enableOutdoorActiveSummer_CycleWays()) {
                category.addLayer(new MapLayer(context.getResources().getString(R.string.Radwegenetz), context.getResources().getString(
                        R.string.Zusaetzliche_Radwege_Ebene), MapLayerType.OA_CYCLE_WAYS_LAYER));
            }

            if (setting.enableOutdoorActiveSummer_MTB()) {
                category.addLayer(new MapLayer(context.getResources().getString(R.string.Mountainbike), context.getResources().getString(
                        R.string.Zusaetzliche_MTB_Ebene), MapLayerType.OA_MTB_LAYER));
            }

            if (setting.enableOutdoorActiveSummer_Topo()) {
                category.addLayer(new MapLayer(context.getResources().getString(R.string.outdooractive_Topokarte), context.getResources()
                        .getString(R.string.Zusaetzliche_Topo_Ebene), MapLayerType.TOPO_LAYER));
            }

            // The same gradient overlay type is also added to the winter group below. Because
            // MapLayerSelectorUser stores sub-layer state keyed by parent type and sub-layer type,
            // each group keeps its own on/off state for this overlay.
            if (setting.enableOutdoorActiveSummer_Gradient30Degrees()) {
                category.addLayer(new MapLayer(context.getResources().getString(R.string.Hangneigung___30_), context.getResources().getString(
                        R.string.Zusaetzliche_Hangneigungsebene), MapLayerType.OA_GRADIENT_DEGREES_LAYER));
            }

            // The group is added even when none of its overlay flags are set, in which case it has
            // zero sub-layers.
            layerTree.addLayer(category);
        }

        if (setting.enableOutdoorActiveWinter()) {
            MainMapLayer category = new MainMapLayer(context.getResources().getString(R.string.outdooractive_Winter),
                    context.getResources().getString(R.string.Grundkarte), MapLayerType.OUTDOORACTIVE_WINTER);

            if (setting.enableOutdoorActiveWinter_OSM()) {
                category.addLayer(new MapLayer(context.getResources().getString(R.string.OpenStreetMap), context.getResources()
                        .getString(R.string.Zusaetzliche_OpenStreetMap_Ebene), MapLayerType.MIRORIX_OSM_WINTER));
            }

            if (setting.enableOutdoorActiveWinter_Gradient30Degrees()) {
                category.addLayer(new MapLayer(context.getResources().getString(R.string.Hangneigung___30_), context.getResources().getString(
                        R.string.Zusaetzliche_Hangneigungsebene), MapLayerType.OA_GRADIENT_DEGREES_LAYER));
            }

            // OA_SKIRESORTS_LAYER and MIRORIX_OSM_WINTER are the two sub-layers that
            // MapLayerTree.activateWinterSublayers looks for in this group.
            if (setting.enableOutdoorActiveWinter_Skiresorts()) {
                category.addLayer(new MapLayer(context.getResources().getString(R.string.Wintersport), context.getResources().getString(
                        R.string.Zusaetzliche_Ebene_mit_Liften_und_Pisten), MapLayerType.OA_SKIRESORTS_LAYER));
            }

            layerTree.addLayer(category);
        }

        // MIRORIX_OSM is also used as a sub-layer type elsewhere. getIndex only searches main
        // layers, so a lookup by this type resolves to this group.
        if (setting.enableOSMSummer()) {
            MainMapLayer category = new MainMapLayer(context.getResources().getString(R.string.OpenStreetMap_Sommer),
                    context.getResources().getString(R.string.Grundkarte), MapLayerType.MIRORIX_OSM);

            if (setting.enableOSMSummer_CycleWays()) {
                category.addLayer(new MapLayer(context.getResources().getString(R.string.Radwegenetz), context.getResources().getString(
                        R.string.Zusaetzliche_Radwege_Ebene), MapLayerType.OSM_CYCLE_WAYS_LAYER));
            }

            if (setting.enableOSMSummer_ParcBoundaries()) {
                category.addLayer(new MapLayer(context.getResources().getString(R.string.Parkgrenzen), context.getResources().getString(
                        R.string.Zusaetzliche_Parkgrenzen_Ebene), MapLayerType.PAERKE_LAYER));
            }

            layerTree.addLayer(category);
        }

        // This group never receives sub-layers.
        if (setting.enableOSMWinter()){
            MainMapLayer category = new MainMapLayer(context.getResources().getString(R.string.OpenStreetMap_Winter),
                    context.getResources().getString(R.string.Grundkarte), MapLayerType.MIRORIX_OSM_WINTER);
            layerTree.addLayer(category);
        }

        // MapLayerContainer.getLayersForContentSaving looks up SWISSTOPO by type for the dual
        // download mode, so whether this group exists decides whether its saveable layers are
        // added there.
        if (setting.enableSwissTopo()) {
            MainMapLayer category = new MainMapLayer(context.getResources().getString(R.string.SwissTopo),
                    context.getResources().getString(R.string.Grundkarte), MapLayerType.SWISSTOPO);

            if (setting.enableSwissTopo_OSM()) {
                category.addLayer(new MapLayer(context.getResources().getString(R.string.OpenStreetMap), context.getResources()
                        .getString(R.string.Zusaetzliche_OpenStreetMap_Ebene), MapLayerType.MIRORIX_OSM));
            }

            if (setting.enableSwissTopo_ParcBoundaries()) {
                category.addLayer(new MapLayer(context.getResources().getString(R.string.Parkgrenzen), context.getResources().getString(
                        R.string.Zusaetzliche_Parkgrenzen_Ebene), MapLayerType.PAERKE_LAYER));
            }

            layerTree.addLayer(category);
        }

        // The three Google groups are added unconditionally, so the tree always has at least three
        // groups and getLayer(0) in MapLayerContainer.getDefaultSelectedLayer always finds one.
        MainMapLayer category = new MainMapLayer(context.getResources().getString(R.string.Google_Maps), context.getResources().getString(
                R.string.Grundkarte), MapLayerType.GOOGLE);
        layerTree.addLayer(category);

        category = new MainMapLayer(context.getResources().getString(R.string.Google_Satellit), context.getResources().getString(
                R.string.Grundkarte), MapLayerType.GOOGLE_SATELLITE);
        layerTree.addLayer(category);

        category = new MainMapLayer(context.getResources().getString(R.string.Google_Gelaende), context.getResources().getString(
                R.string.Grundkarte), MapLayerType.GOOGLE_TERRAIN);
        layerTree.addLayer(category);


        return layerTree;

    }
}
