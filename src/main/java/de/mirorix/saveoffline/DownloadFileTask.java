/*
 * Downloads one media file in the background into the SD card data folder, behind a progress
 * dialog with a cancel button. onPreExecute builds the dialog. doInBackground streams the HTTP
 * response into a .part file and renames it once complete. onPostExecute toasts the string
 * resource that was returned and, on success inside a DetailsTabActivity, passes the file name to
 * the media player. The background pass leaves the encoded name in mFileName for that last step.
 */
package de.mirorix.saveoffline;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.alpregio.Besen.R;
import de.mirorix.application.MyApplication;
import de.mirorix.framework.AsynchronousTask;
import de.mirorix.utils.DownloadProgressDialog;
import de.mirorix.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads a multimedia file (parameters: "audio" or "video", and its name) into the data folder, under its
 * URL-encoded name, behind a progress dialog.
 */
public class DownloadFileTask extends AsynchronousTask<String, Void, Integer> {

    private final Activity mActivity;
    private final boolean mCancelable;
    private DownloadProgressDialog mProgressDialog;
    private String mFileName;

    /**
     * @param cancelable whether the progress dialog can be closed with the back key
     */
    public DownloadFileTask(Activity activity, boolean cancelable) {
        mActivity = activity;
        mCancelable = cancelable;
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog = new DownloadProgressDialog(mActivity, mActivity.getString(R.string._Wird_geladen_____), mCancelable);
        mProgressDialog.setButton(AlertDialog.BUTTON_NEUTRAL, mActivity.getString(R.string.Abbrechen), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // cancel(false) does not interrupt the thread; the read loop and the check after
                // it poll isCancelled() and then abandon the part file.
                cancel(false);
            }
        });
        mProgressDialog.show();
    }

    @Override
    protected Integer doInBackground(String... params) {
        SdcardHelper sdcardHelper = SdcardHelper.instance();
        if (!sdcardHelper.isSdcardMounted()) {
            // Every return value is a string resource id, which onPostExecute shows as the toast
            // text.
            return R.string.Download_fehlgeschlagen__Es_konnte_keine_SD_Karte_gefunden_werden_;
        }
        File partFile = null;
        try {
            // URLEncoder writes a space as '+', which is swapped for %20 so the same name fits the
            // URL path. For example, "Ski Tour.mp3" becomes "Ski%20Tour.mp3"; a literal '+' is
            // already encoded as %2B and stays that way.
            mFileName = URLEncoder.encode(params[1], "utf-8").replace("+", "%20");
            File file = new File(sdcardHelper.getSdDataFolder(), mFileName);
            // Loaded into a separate file first, so an interrupted download is never taken for
            // the complete file.
            partFile = new File(file.getPath() + ".part");

            String url = "http://" + MyApplication.getApiBaseHost() + "/media/" + params[0] + "/" + mFileName;
            HttpResponse response = MyApplication.getHttpClient().execute(new HttpGet(url));
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                Log.e(getClass(), "Download of " + url + " failed: " + response.getStatusLine());
                return R.string.Download_fehlgeschlagen_;
            }
            HttpEntity entity = response.getEntity();
            // The entity reports a negative length when the server sends none.
            mProgressDialog.setBytesToLoad(entity.getContentLength());

            InputStream in = entity.getContent();
            OutputStream out = new FileOutputStream(partFile);
            try {
                byte[] buffer = new byte[8192];
                long loaded = 0;
                int read;
                while (!isCancelled() && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    loaded += read;
                    mProgressDialog.setLoadedBytes(loaded, 1);
                }
            } finally {
                // Closing in finally releases both streams even when a write fails, before the
                // IOException handler deletes the part file.
                out.close();
                in.close();
            }

            // Only a complete, uncancelled download replaces the target. A failed rename also
            // counts as a failure and removes the part file.
            if (isCancelled() || !partFile.renameTo(file)) {
                partFile.delete();
                return R.string.Download_fehlgeschlagen_;
            }
            return R.string.Download_erfolgreich_;
        } catch (IOException e) {
            e.printStackTrace();
            if (partFile != null) {
                partFile.delete();
            }
            return R.string.Download_fehlgeschlagen__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        dismissDialog();
        Toast.makeText(mActivity, result, Toast.LENGTH_LONG).show();
        // mFileName holds the encoded name, which is exactly the name the file was saved under.
        if (result == R.string.Download_erfolgreich_ && mActivity instanceof DetailsTabActivity) {
            try {
                ((DetailsTabActivity) mActivity).prepareMediaPlayer(mFileName);
            } catch (Exception e) {
                Log.e(getClass(), "Could not prepare the downloaded file: " + e.getMessage());
            }
        }
    }

    @Override
    protected void onCancelled() {
        dismissDialog();
    }

    private void dismissDialog() {
        // This runs from both onPostExecute and onCancelled; the checks cover a dialog that the
        // cancel button has already closed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
