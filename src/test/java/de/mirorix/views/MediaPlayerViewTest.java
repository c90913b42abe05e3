/*
 * Covers the media player on the details screen. An audio file of POI 2001 found in the AlpRegio
 * folder plays and skips 15 seconds forward. It survives a pause but is replaced and released on a
 * reload. A video of tour 1002 opens the video screen instead of playing in place. A missing audio
 * file is downloaded once the user agrees. open builds the details activity and keeps its
 * controller so tests can drive the lifecycle.
 */
package de.mirorix.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;

import de.mirorix.ServerTestBase;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.VideoViewActivity;
import de.mirorix.alpregio.Besen.R;
import de.mirorix.application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerViewTest extends ServerTestBase {

    private File audio;

    @Before
    public void mountStorage() {
        // Runs before each test: mounts storage and registers the audio path with the shadow media
        // player as a 60 s clip with no preparation delay. That registration is what lets the
        // shadow player take this data source.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The file name keeps %20 literally; the tests create and delete the file at exactly this
        // path.
        audio = new File(new File(Environment.getExternalStorageDirectory(), "AlpRegio"), "Adlerblick%20Audio.wav");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private ActivityController<DetailsTabActivity> controller;

    private DetailsTabActivity open(String id, String type) throws Exception {
        Intent intent = new Intent(MyApplication.getAppContext(), DetailsTabActivity.class)
                .putExtra("objectId", id).putExtra("objectType", type);
        // The controller is kept in a field so a test can pause and resume the same activity.
        controller = Robolectric.buildActivity(DetailsTabActivity.class, intent).setup();
        final DetailsTabActivity activity = controller.get();
        waitFor(() -> activity.getCurrentObjectData() != null);
        return activity;
    }

    @Test
    public void audioInDataFolderPlaysAndSkipsForward() throws Exception {
        audio.getParentFile().mkdirs();
        // An empty file is enough, since playback comes from the registered media info, not the
        // bytes.
        new FileOutputStream(audio).close();
        DetailsTabActivity activity = open("2001", "poi");
        final MediaPlayerView view = (MediaPlayerView) activity.findViewById(R.id.detailsMediaPlayer);
        assertEquals(View.VISIBLE, view.getVisibility());
        // The view's children are its buttons by position: child 1 starts playback and child 2
        // skips forward, by 15000 ms as target assumes.
        view.getChildAt(1).performClick();
        MediaPlayer player = ReflectionHelpers.getField(activity, "mMediaPlayer");
        assertTrue(player.isPlaying());
        final int target = player.getCurrentPosition() + 15000;
        view.getChildAt(2).performClick();
        // the progress thread shows the position once the seek completed
        waitFor(() -> view.getProgress() >= target && view.getProgress() < target + 1000);

        // a pause keeps the playing player; a reload after a new comment replaces and releases it
        controller.pause().resume();
        // The same player object must still be in the field after resume.
        assertSame(player, ReflectionHelpers.getField(activity, "mMediaPlayer"));
        assertTrue(player.isPlaying());
        activity.onActivityResult(434, Activity.RESULT_OK, null);
        // Waits for a player that is new and different; the old one must then be in END, the state
        // release leaves a player in.
        waitFor(() -> ReflectionHelpers.getField(activity, "mMediaPlayer") != null && ReflectionHelpers.getField(activity, "mMediaPlayer") != player);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void videoGuideSkipsNothingAndPlaysInTheVideoScreen() throws Exception {
        File video = new File(audio.getParentFile(), "Bachweg%20Film.mp4");
        video.getParentFile().mkdirs();
        new FileOutputStream(video).close();
        DetailsTabActivity activity = open("1002", "tour");
        MediaPlayerView view = (MediaPlayerView) activity.findViewById(R.id.detailsMediaPlayer);
        // Skip and child 0 are pressed before play; afterwards the started activity must be the
        // video screen.
        view.getChildAt(2).performClick();
        view.getChildAt(0).performClick();
        view.getChildAt(1).performClick();
        assertEquals(VideoViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingAudioIsDownloadedFromTheServer() throws Exception {
        // Deleting the audio file means the details screen finds none and offers the download
        // dialog.
        audio.delete();
        final DetailsTabActivity activity = open("2001", "poi");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ReflectionHelpers.getField(activity, "mMediaPlayer") != null);
        // A length of 8044 bytes shows that the download was written to the audio path the player
        // uses.
        assertEquals(44 + 8000, audio.length());
    }
}
