/*
 * Robolectric test that opens the video player from the first video of the recent screen and
 * drives it end to end. It plays, pauses and resumes with the play button while the seek bar
 * follows playback in milliseconds. It then reposts, shares and downloads the video and closes
 * through the toolbar's back button. It checks that the last media player created has reached its
 * END state.
 */
package toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.RecentStatusActivity;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.VideoPlayerActivity;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.VideoPlayer.VideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    @Test
    public void playsPausesFollowsAndActsOnTheVideo() throws Exception {
        // A 2000 ms video, so the seek bar's positions run from 0 to 2000.
        File video = Phone.video(Phone.statusFolder(), "a.mp4", 2000);
        RecentStatusActivity recent = RecentTest.openRecent();
        // The video grid is reached through the fragment's static root view.
        RecyclerView grid = (RecyclerView) RecentStatusActivity.StatusVideoFragment.rootView.findViewById(R.id.RVVideoList);
        grid.getChildAt(0).findViewById(R.id.IBPlay).performClick();
        List<ShadowMediaPlayer> mediaPlayers = new ArrayList<>();
        // Registered before setup so that the player the activity creates is captured; the click
        // above only records the intent.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> mediaPlayers.add(shadow));
        ActivityController<VideoPlayerActivity> screen = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(recent).getNextStartedActivity()).setup();
        VideoPlayerActivity player = screen.get();
        Button play = (Button) player.findViewById(R.id.BTNPlayPause);
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.SBProgress);

        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // While playing, the button offers Pause.
        assertEquals(Phone.text(R.string.pause), play.getText().toString());
        int position = seekBar.getProgress();
        // After 500 ms the bar sits between the start and the end.
        assertTrue(String.valueOf(position), position > 0 && position < 2000);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Paused, the bar holds still through a second of looper time.
        assertEquals(position, seekBar.getProgress());
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Resuming for 2000 ms more runs past the end, leaving the bar at the full length.
        assertEquals(2000, seekBar.getProgress());
        // At the end the button offers Play again.
        assertEquals(Phone.text(R.string.play), play.getText().toString());

        player.findViewById(R.id.FLRepostA).performClick();
        Intent repost = shadowOf(player).getNextStartedActivity();
        assertEquals("com.whatsapp", repost.getPackage());
        assertEquals(Uri.fromFile(video), repost.getParcelableExtra(Intent.EXTRA_STREAM));
        player.findViewById(R.id.FLShareA).performClick();
        // The chooser wraps a send intent whose type marks a video.
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        player.findViewById(R.id.FLDownloadA).performClick();
        Phone.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The copy is saved under the same name in the save folder.
        assertTrue(new File(Phone.saveFolder(), "a.mp4").exists());
        assertEquals(Phone.text(R.string.video_saved), ShadowToast.getTextOfLatestToast());

        // Playing again makes the close happen with a running player.
        play.performClick();
        // The toolbar's navigation button closes the screen.
        Phone.navigationButton(((VideoPlayer) player.findViewById(R.id.bvp)).getToolbar()).performClick();
        assertTrue(player.isFinishing());
        // The rest of the lifecycle runs so that the player is released.
        screen.pause().stop().destroy();
        // The last player created must end in END, the state release leaves it in.
        assertEquals(ShadowMediaPlayer.State.END, mediaPlayers.get(mediaPlayers.size() - 1).getState());
    }
}
