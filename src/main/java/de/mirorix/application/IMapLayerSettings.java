/*
 * Declares which map layer families and their sub-layers the app may offer, one yes/no question
 * per method. Methods are grouped into families by name prefix, each family having a main switch
 * and suffixed sub-layer switches, plus a separate switch that activates the winter map.
 */
package de.mirorix.application;

/**
 * Which map layer groups and sub-layers the app offers.
 */
public interface IMapLayerSettings {
    boolean activateWinterMap();

    boolean enableOutdoorActiveSummer();

    boolean enableOutdoorActiveSummer_OSM();

    boolean enableOutdoorActiveSummer_HikingWays();

    boolean enableOutdoorActiveSummer_CycleWays();

    boolean enableOutdoorActiveSummer_MTB();

    boolean enableOutdoorActiveSummer_Topo();

    boolean enableOutdoorActiveSummer_Gradient30Degrees();

    boolean enableOutdoorActiveWinter();

    boolean enableOutdoorActiveWinter_OSM();

    boolean enableOutdoorActiveWinter_Gradient30Degrees();

    boolean enableOutdoorActiveWinter_Skiresorts();

    boolean enableOSMSummer();

    boolean enableOSMSummer_CycleWays();

    boolean enableOSMSummer_ParcBoundaries();

    boolean enableOSMWinter();

    boolean enableSwissTopo();

    boolean enableSwissTopo_OSM();

    boolean enableSwissTopo_ParcBoundaries();
}
