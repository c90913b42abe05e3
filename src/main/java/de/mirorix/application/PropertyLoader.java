/*
 * Protected static helpers that read a bool or string resource through MyApplication; subclasses
 * such as MapLayerSettings inherit them.
 */
package de.mirorix.application;

/**
 * Reads app-feature-settings from the app resources.
 */
public class PropertyLoader {

    protected static boolean getBoolean(int resId) {
        return MyApplication.getAppResources().getBoolean(resId);
    }

    protected static String getString(int resId) {
        return MyApplication.getStringValue(resId);
    }
}
