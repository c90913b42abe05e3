package de.mirorix.saveoffline;

/**
 * A screen that saves its (selected) content for offline use.
 */
public interface IOfflineSaver {

	void startOfflineSaving();

	void startOfflineSaving(ISaveOfflineListener listener);
}
