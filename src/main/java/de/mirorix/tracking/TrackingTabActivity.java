package de.mirorix.tracking;

import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import de.mirorix.framework.AsynchronousTask;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.templates.TrackStatisticTemplate;

/**
 * Shows the statistics of one own GPX track. The track list passes only the track's title (extra
 * "headerText"), so the track is looked up by title among the tracks of the tracks directory.
 */
public class TrackingTabActivity extends SherlockActivity {

    private WebView mWebView;
    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle = getIntent().getStringExtra("headerText");
        getSupportActionBar().setTitle(mTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mWebView = new WebView(this);
        // The statistics page sets the elevation profile (a file URI) by JavaScript.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        setContentView(mWebView);

        new TrackLoader().runOnThreadPool();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class TrackLoader extends AsynchronousTask<Void, Void, GPXTrack> {

        @Override
        protected GPXTrack doInBackground(Void... params) {
            for (TourOrPoi track : GPXUtils.getGPXTracks(TrackingTabActivity.this)) {
                if (track.getTitle().equals(mTitle)) {
                    return (GPXTrack) track;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(GPXTrack track) {
            if (track == null) {
                // The track was deleted meanwhile.
                finish();
            } else if (!isFinishing()) {
                new TrackStatisticTemplate(TrackingTabActivity.this).showContent(mWebView, track);
            }
        }
    }
}
