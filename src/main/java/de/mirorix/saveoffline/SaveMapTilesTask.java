/*
 * Downloads the map tiles of one rectangular area in the background and reports the outcome.
 * onPreExecute shows a cancellable progress dialog. doInBackground checks offline mode, the tile
 * database and free space, then passes itself to MapSaver.saveTiles as the tile-loader listener,
 * and each tile callback becomes a progress update on the UI thread. The progress dialog field is
 * shared between the UI-thread callbacks and the background thread, which sets its byte total. The
 * Integer result is a string resource id, shown by onPostExecute as a toast or as an alert.
 */
package de.mirorix.saveoffline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import de.mirorix.alpregio.Besen.R;
import de.mirorix.application.AppProperties;
import de.mirorix.application.MyApplication;
import de.mirorix.application.Setting;
import de.mirorix.maps.MapLayerContainer;
import de.mirorix.utils.DownloadProgressDialog;
import de.mirorix.utils.Log;
import de.mirorix.utils.NetworkUtils;

public class SaveMapTilesTask extends AsyncTask<Object, Integer, Integer> implements BlockingTileLoader.BlockingTileLoaderListener {

    /**
     * First value of every publishProgress call; only PROGRESS_LOADING carries a second value, the
     * done-tile count.
     */
    private static final int PROGRESS_RESET = 0;
    private static final int PROGRESS_LOADING = 1;

    /**
     * Context used for the dialogs, the toast and the MapSaver, held for the whole life of the
     * task.
     */
    private Context mContext;
    /**
     * Assigned in onPreExecute, which AsyncTask runs before doInBackground, so the background code
     * can use it without a null check.
     */
    private DownloadProgressDialog progressDialog;

    public SaveMapTilesTask(Context context) {
        mContext = context;
    }

    /**
     * Params must be north, west, east and south as Double, in that order, because doInBackground
     * casts them by position. An AsyncTask instance runs only once, so each download needs a new
     * task.
     */
    public void run(Object... params) {
        execute(params);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new DownloadProgressDialog(mContext, MyApplication.getStringValue(R.string.Karte_wird_heruntergeladen___), false);
        // The neutral button only requests cancellation; the running save sees it through
        // isCancelled, which shouldCancel reports to the loader.
        progressDialog.setButton(AlertDialog.BUTTON_NEUTRAL, MyApplication.getStringValue(R.string.Abbrechen), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancel(false);
            }
        });
        progressDialog.show();
    }

    @Override
    protected Integer doInBackground(Object... params) {
        // Check if we're in offline mode
        if (AppProperties.getOfflineSettings().isInOfflineMode()) {
            Log.i(getClass(), "No network available");
            // With the offline-mode setting on and a network present, the setting is what blocks
            // the download, so Der_Download_von_Karten_ist_deaktiviert_ is returned; every other
            // offline state gives
            // Download_fehlgeschlagen__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung.
            return Setting.map().offlineModeEnabled() && NetworkUtils.isNetworkAvailable() ? R.string.Der_Download_von_Karten_ist_deaktiviert_
                    : R.string.Download_fehlgeschlagen__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung;
        }

        // Create a saver for the layers selected for map saving
        MapSaver mapSaver = new MapSaver(mContext, MapLayerContainer.instance(mContext).getLayersForMapSaving());

        // Without a database the task stops before any area is added or space is checked.
        if (!mapSaver.hasDatabase()) {
            return R.string.Download_fehlgeschlagen__Es_konnte_keine_SD_Karte_gefunden_werden_;
        }

        // Add the given area to the saver
        double north = (Double) params[0];
        double west = (Double) params[1];
        double east = (Double) params[2];
        double south = (Double) params[3];
        mapSaver.addArea(north, west, east, south);

        // Now check if we have enough space on the sdcard
        if (!mapSaver.canSaveTiles()) {
            return R.string.Download_fehlgeschlagen__Nicht_genuegend_Speicherplatz_auf_der_SD_Karte_;
        }

        long bytesToLoad = mapSaver.getBytesToLoad();
        // The dialog total is set before any tile progress is published.
        progressDialog.setBytesToLoad(bytesToLoad);
        publishProgress(PROGRESS_RESET);
        // Blocks this background thread until the save ends; passing this makes onTileLoaded,
        // onTileAlreadyPresent and shouldCancel receive the loader's callbacks.
        mapSaver.saveTiles(this);

        // Return the status depending on whether the saving was cancelled
        return (isCancelled() ? R.string.Download_fehlgeschlagen_ : R.string.Download_erfolgreich_);
    }

    @Override
    protected void onProgressUpdate(Integer... update) {
        // update[0] picks the action; a code other than the two constants is ignored.
        switch (update[0]) {
            case PROGRESS_LOADING:
                int doneFileCount = update[1];
                // Progress is estimated at BYTES_PER_TILE (18000) bytes per finished tile, for example 25
                // tiles give 450000 bytes.
                progressDialog.setLoadedBytes(doneFileCount * MapSaver.BYTES_PER_TILE, 1);
                break;
            case PROGRESS_RESET:
                // Reset progress one
                progressDialog.resetProgressOne();
                break;
        }
    }

    @Override
    protected void onPostExecute(final Integer result) {
        // Remove the progress dialog
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Show a status message
        if ((result == R.string.Download_erfolgreich_) || (result == R.string.Download_fehlgeschlagen_)) {
            Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
        } else {
            // Every id except the two end-of-save ones is a failed precondition, shown in a
            // non-cancelable alert that needs OK.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
            alertDialogBuilder
                    .setTitle(R.string.Hinweis)
                    .setMessage(result)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    @Override
    protected void onCancelled() {
        // Once cancel has been requested, AsyncTask calls this instead of onPostExecute, so after
        // a cancel only the dialog is removed and no status message appears.
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // BlockingTileLoaderListener
    @Override
    public void onTileLoaded(TileInfo tile, int done, int remaining) {
        Log.e(getClass(), "onTileLoaded() Done=" + done + " Remaining=" + remaining);
        // Both tile callbacks publish the same update, so tiles already in the database advance
        // the progress like newly loaded ones.
        publishProgress(PROGRESS_LOADING, done);
    }

    @Override
    public void onTileAlreadyPresent(TileInfo tile, int done, int remaining) {
        Log.e(getClass(), "onTileAlreadyPresent() Done=" + done + " Remaining=" + remaining);
        publishProgress(PROGRESS_LOADING, done);
    }

    @Override
    public boolean shouldCancel() {
        // Polled by the loader; it returns true once the Abbrechen button has called
        // cancel(false).
        Log.e(getClass(), "shouldCancel() " + isCancelled());
        return isCancelled();
    }
}
