package de.mirorix.fragments;

import com.actionbarsherlock.app.SherlockFragment;

import de.mirorix.objects.DetailedTourOrPoi;

import java.util.Locale;

/**
 * A tab of the details screen; it receives the loaded object.
 */
public interface IDetailsFragment {

	enum DetailsTabType {
		DETAILS, IMAGES, MAP, ELEVATIONPROFILE, LIFTS, OFFLINE;

		/**
		 * @return the type of a tab order key (the lower-case name, e.g. "elevationprofile"), null
		 *         for unknown keys
		 */
		public static DetailsTabType fromAlpBuilderKey(String key) {
			for (DetailsTabType type : values()) {
				if (type.name().toLowerCase(Locale.ENGLISH).equals(key)) {
					return type;
				}
			}
			return null;
		}
	}

	/** Called from the loading thread for every tab. */
	void onNewDetailedDataAsync(DetailedTourOrPoi data);

	/** Called on the UI thread for the shown tab. */
	void onNewDetailedData(DetailedTourOrPoi data);

	/** A tab fragment that keeps the object and shows it once its view exists. */
	abstract class Tab extends SherlockFragment implements IDetailsFragment {

		protected volatile DetailedTourOrPoi mData;

		@Override
		public void onNewDetailedDataAsync(DetailedTourOrPoi data) {
			mData = data;
		}

		@Override
		public void onNewDetailedData(DetailedTourOrPoi data) {
			mData = data;
			showData();
		}

		protected abstract void showData();
	}
}
