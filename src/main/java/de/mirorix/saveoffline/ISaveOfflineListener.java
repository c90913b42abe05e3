package de.mirorix.saveoffline;

/**
 * Outcome of an offline saving.
 */
public interface ISaveOfflineListener {

	void onSavingFinished();

	/**
	 * @param reasonResId string resource telling why
	 */
	void onSavingFailed(int reasonResId);

	void onSavingCanceled();
}
