package de.mirorix.saveoffline;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import de.mirorix.alpregio.Besen.R;
import de.mirorix.objects.DetailedTourOrPoiType;

/**
 * Asks the user before a screen saves its selected content offline.
 */
public class OfflineSaving {

	/**
	 * @param objectType type of all objects to save, null for mixed lists
	 */
	public static <T extends Activity & IOfflineSaver> void start(final T saver, String objectType) {
		int message = objectType != null && DetailedTourOrPoiType.isTour(objectType)
				? R.string.Sollen_die_ausgewaehlten_Touren_samt_Karte_offline_gespeichert_werden_
				: R.string.Sollen_die_ausgewaehlten_Inhalte_offline_gespeichert_werden_;
		new AlertDialog.Builder(saver)
				.setTitle(R.string.Hinweis)
				.setMessage(message)
				.setPositiveButton(R.string.Ja, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saver.startOfflineSaving();
					}
				})
				.setNegativeButton(R.string.Nein, null)
				.show();
	}
}
