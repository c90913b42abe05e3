/*
 * Five yes/no questions about offline features; AppProperties hands out one cached implementation.
 */
package de.mirorix.application;

/**
 * App-feature-settings for offline-functionality.
 */
public interface IOfflineSettings {
    boolean isInOfflineMode();

    boolean offlineSavingEnabled();

    boolean multipleOfflineMapDirectoriesEnabled();

    boolean swissTopoSavingEnabled();

    boolean swissTopoDualDownloadMode();
}
