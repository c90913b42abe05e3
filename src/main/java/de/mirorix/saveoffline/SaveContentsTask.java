package de.mirorix.saveoffline;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import de.mirorix.alpregio.Besen.R;
import de.mirorix.api.OAApiV1;
import de.mirorix.api.WebUtils;
import de.mirorix.application.AppProperties;
import de.mirorix.framework.LoadWithProgressTask;
import de.mirorix.images.ImageLoader;
import de.mirorix.maps.MapLayerContainer;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Saves objects for offline use: their details, their images and the map around them. The result
 * is 0 or the string resource of the failure.
 */
public class SaveContentsTask extends LoadWithProgressTask<TourOrPoi, Void, Integer> implements BlockingTileLoader.BlockingTileLoaderListener {

	private static final int SUCCESS = 0;
	// margin around an object's position or track, in degrees
	private static final double AREA_MARGIN = 0.02;
	// the map around objects is saved up to this zoom: all zooms of all layers would be thousands of tiles per tour
	private static final int MAX_ZOOM = 14;

	private ISaveOfflineListener mListener;

	public SaveContentsTask(Activity activity) {
		super(activity);
	}

	public void setListener(ISaveOfflineListener listener) {
		mListener = listener;
	}

	public void run(TourOrPoi... objects) {
		runOnThreadPool(objects);
	}

	@Override
	protected void onDialogCancelled() {
		// stops after the current tile
		cancel(false);
		if (mListener != null) {
			mListener.onSavingCanceled();
		}
	}

	@Override
	protected Integer doInBackground(TourOrPoi... objects) {
		if (AppProperties.getOfflineSettings().isInOfflineMode()) {
			return R.string.Download_fehlgeschlagen__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung;
		}
		Context context = getActivity();
		OAApiV1 api = OAApiV1.instance(context);

		// details: objects already detailed are kept, the others are loaded from the web
		Set<DetailedTourOrPoi> details = new HashSet<DetailedTourOrPoi>();
		List<String> idsToLoad = new ArrayList<String>();
		for (TourOrPoi object : objects) {
			if (object instanceof DetailedTourOrPoi) {
				details.add((DetailedTourOrPoi) object);
			} else {
				idsToLoad.add(object.getId());
			}
		}
		for (String ids : WebUtils.requestifyIdCollection(idsToLoad)) {
			Set<DetailedTourOrPoi> loaded = api.receiveDetailedTourOrPoisFromWeb(ids);
			if (loaded == null) {
				return R.string.Die_Daten_konnten_nicht_geladen_werden__bitte_ueberpruefen_Sie_Ihre_Internetverbindung_;
			}
			details.addAll(loaded);
		}
		api.cacheDetailedGsonsToInternalStorage(details, Context.MODE_PRIVATE);

		for (DetailedTourOrPoi detail : details) {
			if (detail.getImages() != null) {
				for (String imageId : detail.getImages().getImageIds()) {
					try {
						ImageLoader.storeImage(imageId);
					} catch (IOException e) {
						Log.e(getClass(), "Image " + imageId + " not saved: " + e.getMessage());
					}
				}
			}
			api.addToSaveOfflineSet(detail);
		}

		// map around the objects
		MapSaver mapSaver = new MapSaver(context, MapLayerContainer.instance(context).getLayersForContentSaving(), MAX_ZOOM);
		if (!mapSaver.hasDatabase()) {
			return R.string.Download_fehlgeschlagen__Es_konnte_keine_SD_Karte_gefunden_werden_;
		}
		for (DetailedTourOrPoi detail : details) {
			addArea(mapSaver, detail);
		}
		if (!mapSaver.canSaveTiles()) {
			return R.string.Download_fehlgeschlagen__Nicht_genuegend_Speicherplatz_auf_der_SD_Karte_;
		}
		mapSaver.saveTiles(this);
		return isCancelled() ? R.string.Download_fehlgeschlagen_ : SUCCESS;
	}

	/**
	 * The bounds of the track ("lon,lat[,alt] ..." points) or else of the position, widened by the
	 * margin. Objects without a position have no map area.
	 */
	private static void addArea(MapSaver mapSaver, DetailedTourOrPoi detail) {
		double north = -90, south = 90, west = 180, east = -180;
		if (detail.hasGeometry()) {
			for (String point : detail.getGeometry().trim().split("\\s+")) {
				String[] lonLat = point.split(",");
				double lon = Double.parseDouble(lonLat[0]);
				double lat = Double.parseDouble(lonLat[1]);
				north = Math.max(north, lat);
				south = Math.min(south, lat);
				east = Math.max(east, lon);
				west = Math.min(west, lon);
			}
		} else if (detail.getLatitude() != 0 || detail.getLongitude() != 0) {
			north = south = detail.getLatitude();
			east = west = detail.getLongitude();
		} else {
			return;
		}
		mapSaver.addArea(north + AREA_MARGIN, west - AREA_MARGIN, east + AREA_MARGIN, south - AREA_MARGIN);
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// null: doInBackground failed with an exception
		int reason = result == null ? R.string.Download_fehlgeschlagen_ : result;
		Toast.makeText(getActivity(), reason == SUCCESS ? R.string.Download_erfolgreich_ : reason, Toast.LENGTH_LONG).show();
		if (mListener != null) {
			if (reason == SUCCESS) {
				mListener.onSavingFinished();
			} else {
				mListener.onSavingFailed(reason);
			}
		}
	}

	// BlockingTileLoaderListener: the progress dialog shows no tile counts
	@Override
	public void onTileLoaded(TileInfo tile, int done, int remaining) {
		Log.d(getClass(), "onTileLoaded() Done=" + done + " Remaining=" + remaining);
	}

	@Override
	public void onTileAlreadyPresent(TileInfo tile, int done, int remaining) {
		Log.d(getClass(), "onTileAlreadyPresent() Done=" + done + " Remaining=" + remaining);
	}

	@Override
	public boolean shouldCancel() {
		return isCancelled();
	}
}
