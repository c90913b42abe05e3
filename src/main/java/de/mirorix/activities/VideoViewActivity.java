package de.mirorix.activities;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.widget.MediaController;
import android.widget.VideoView;

import de.mirorix.saveoffline.SdcardHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Plays the downloaded video whose (un-encoded) file name is passed as extra "VIDEO_URI"; the file
 * lies in the data folder under its URL-encoded name, as DetailsTabActivity stores it.
 */
public class VideoViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);

		String filename = getIntent().getStringExtra("VIDEO_URI");
		try {
			filename = URLEncoder.encode(filename, "utf-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		File dir = new File(Environment.getExternalStorageDirectory(), SdcardHelper.DEFAULT_DATA_FOLDER_NAME);

		videoView.setMediaController(new MediaController(this));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		videoView.setVideoPath(new File(dir, filename).getPath());
		videoView.start();
	}
}
