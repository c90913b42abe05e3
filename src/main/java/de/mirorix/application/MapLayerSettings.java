/*
 * Implements each map layer switch by reading one bool resource through the inherited
 * PropertyLoader.getBoolean. Nothing is cached, so every call goes to the app resources. Method
 * names and resource names correspond one to one, so a build changes the offered layers by
 * overriding resource values. AppProperties creates and holds the shared instance.
 */
package de.mirorix.application;

import de.mirorix.alpregio.Besen.R;

/**
 * Map layer settings read from the bool resources.
 */
public class MapLayerSettings extends PropertyLoader implements IMapLayerSettings {

    /**
     * Like every getter here, this throws Resources.NotFoundException if the bool resource is
     * absent.
     */
    @Override
    public boolean activateWinterMap() {
        return getBoolean(R.bool.activate_winter_map);
    }

    @Override
    public boolean enableOutdoorActiveSummer() {
        return getBoolean(R.bool.enable_oa_summer);
    }

    @Override
    public boolean enableOutdoorActiveSummer_OSM() {
        return getBoolean(R.bool.enable_oa_summer_osm);
    }

    @Override
    public boolean enableOutdoorActiveSummer_HikingWays() {
        return getBoolean(R.bool.enable_oa_summer_hiking_ways);
    }

    @Override
    public boolean enableOutdoorActiveSummer_CycleWays() {
        return getBoolean(R.bool.enable_oa_summer_cycle_ways);
    }

    @Override
    public boolean enableOutdoorActiveSummer_MTB() {
        return getBoolean(R.bool.enable_oa_summer_mtb);
    }

    @Override
    public boolean enableOutdoorActiveSummer_Topo() {
        return getBoolean(R.bool.enable_oa_summer_topo);
    }

    @Override
    public boolean enableOutdoorActiveSummer_Gradient30Degrees() {
        return getBoolean(R.bool.enable_oa_summer_gradient_30_degrees);
    }

    /**
     * The resource names abbreviate this family's prefix to "oa"; its winter group has no hiking,
     * cycle-way or MTB switches.
     */
    @Override
    public boolean enableOutdoorActiveWinter() {
        return getBoolean(R.bool.enable_oa_winter);
    }

    @Override
    public boolean enableOutdoorActiveWinter_OSM() {
        return getBoolean(R.bool.enable_oa_winter_osm);
    }

    @Override
    public boolean enableOutdoorActiveWinter_Gradient30Degrees() {
        return getBoolean(R.bool.enable_oa_winter_gradient_30_degrees);
    }

    @Override
    public boolean enableOutdoorActiveWinter_Skiresorts() {
        return getBoolean(R.bool.enable_oa_winter_skiresorts);
    }

    /**
     * In this family, summer has cycle-way and park-boundary sub-layers, and winter has only its
     * main switch.
     */
    @Override
    public boolean enableOSMSummer() {
        return getBoolean(R.bool.enable_osm_summer);
    }

    @Override
    public boolean enableOSMSummer_CycleWays() {
        return getBoolean(R.bool.enable_osm_summer_cycle_ways);
    }

    @Override
    public boolean enableOSMSummer_ParcBoundaries() {
        return getBoolean(R.bool.enable_osm_summer_parc_boundaries);
    }

    @Override
    public boolean enableOSMWinter() {
        return getBoolean(R.bool.enable_osm_winter);
    }

    @Override
    public boolean enableSwissTopo() {
        return getBoolean(R.bool.enable_swisstopo);
    }

    @Override
    public boolean enableSwissTopo_OSM() {
        return getBoolean(R.bool.enable_swisstopo_osm);
    }

    @Override
    public boolean enableSwissTopo_ParcBoundaries() {
        return getBoolean(R.bool.enable_swisstopo_parc_boundaries);
    }
}
