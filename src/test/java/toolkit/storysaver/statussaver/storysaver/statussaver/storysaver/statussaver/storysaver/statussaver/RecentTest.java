/*
 * Robolectric tests of the recent-statuses screen, reached from the home screen with real image
 * and video files in the statuses folder. They drive the photo and video tabs through their static
 * fragment root views. The tests cover ticking, select-all and its icon, and saving into the phone
 * save folder with a progress dialog. They also cover the full-screen photo pager with its share,
 * repost and download actions, and opening the video player. Saving runs off the main thread, so
 * tests poll with Phone.waitUntil or step the looper one task at a time.
 */
package toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.HomeActivity;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.RecentStatusActivity;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.RecentStatusActivity.StatusImageFragment;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.RecentStatusActivity.StatusVideoFragment;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.VideoPlayerActivity;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.adapter.StatusGridImageAdapter;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.adapter.StatusVideoAdapter;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.PathDatabase;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.model.StatusItem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecentTest {

    static RecentStatusActivity openRecent() {
        HomeActivity home = Phone.launch();
        home.findViewById(R.id.IBRecent_Stories).performClick();
        return Phone.follow(home, RecentStatusActivity.class);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /**
     * Reads which drawable resource the first IVCheck image under root was created from, so tests
     * can compare it with check_all and uncheck_all.
     */
    static int icon(View root) {
        return shadowOf(((ImageView) root.findViewById(R.id.IVCheck)).getDrawable()).getCreatedFromResId();
    }

    /** Runs the main looper one task at a time until the dialog closes, noting each message it showed. */
    static List<String> messagesUntilDismissed(Dialog dialog) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        List<String> messages = new ArrayList<>();
        long end = System.currentTimeMillis() + 10000;
        while (dialog.isShowing()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // An idle looper means the save thread has not posted its next update yet, so the loop
            // waits instead of failing.
            if (looper.isIdle()) {
                Thread.sleep(5);
                continue;
            }
            // Runs one task at a time so every intermediate progress message is seen before the
            // next one overwrites it.
            looper.runOneTask();
            String message = shadowOf((ProgressDialog) dialog).getMessage().toString();
            // Each distinct message is kept once, in first-seen order, even if the same count is
            // read after several tasks.
            if (!messages.contains(message)) messages.add(message);
        }
        return messages;
    }

    @Test
    public void photosTabTicksSelectsAllAndSavesTheSelection() throws Exception {
        File folder = Phone.statusFolder();
        File a = Phone.image(folder, "a.jpg", Color.RED);
        Phone.image(folder, "b.jpg", Color.BLUE);
        Phone.video(folder, "c.mp4", 1000);
        RecentStatusActivity recent = openRecent();
        View root = StatusImageFragment.rootView;
        RecyclerView grid = (RecyclerView) root.findViewById(R.id.advanced_grid);
        StatusGridImageAdapter adapter = (StatusGridImageAdapter) grid.getAdapter();
        // Two cells: the photos tab lists only the two .jpg files, leaving c.mp4 to the videos
        // tab.
        assertEquals(2, grid.getChildCount());
        assertEquals(View.GONE, root.findViewById(R.id.TVNOImage).getVisibility());

        click(root, R.id.FLDownload);
        // Pressing download with nothing ticked shows this toast.
        assertEquals(Phone.text(R.string.no_photos_selected), ShadowToast.getTextOfLatestToast());

        click(grid.getChildAt(0), R.id.IVImageView);
        // A second tap on the same image unticks it, so the count drops back to zero.
        click(grid.getChildAt(0), R.id.IVImageView);
        assertEquals(0, adapter.getSelectedItems().size());
        click(grid.getChildAt(0), R.id.IVImageView);
        assertEquals(a.getPath(), adapter.getSelectedItems().get(0).getPath());
        assertTrue(((ToggleButton) grid.getChildAt(0).findViewById(R.id.IVCheck)).isChecked());

        click(root, R.id.FLDownload);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog opens at zero done out of one selected file, before the copy has run.
        assertEquals("Downloading photos (0/1)", shadowOf((ProgressDialog) dialog).getMessage().toString());
        Phone.waitUntil(() -> !dialog.isShowing());
        File saved = new File(Phone.saveFolder(), "a.jpg");
        // The saved copy must match the source byte for byte.
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(saved.toPath()));
        // The saved file's path, not the source's, is what gets recorded in PathDatabase.
        assertEquals(saved.getPath(), new PathDatabase(recent).getSavedPaths().get(0).getPath());
        assertEquals(Phone.text(R.string.photos_saved), ShadowToast.getTextOfLatestToast());
        // A finished save clears the selection.
        assertEquals(0, adapter.getSelectedItems().size());

        click(root, R.id.FLSelectAll);
        // Select-all ticks every photo and switches its icon to check_all; pressing it again
        // clears both.
        assertEquals(R.drawable.check_all, icon(root));
        assertEquals(2, adapter.getSelectedItems().size());
        click(root, R.id.FLSelectAll);
        assertEquals(R.drawable.uncheck_all, icon(root));
        assertEquals(0, adapter.getSelectedItems().size());
    }

    @Test
    public void selectAllIconFollowsTickingByHandBothWays() throws Exception {
        File folder = Phone.statusFolder();
        Phone.image(folder, "a.jpg", Color.RED);
        Phone.image(folder, "b.jpg", Color.BLUE);
        openRecent();
        // Only photos exist here, so the videos tab shows its empty text.
        assertEquals(View.VISIBLE, StatusVideoFragment.rootView.findViewById(R.id.TVNOVideo).getVisibility());
        View root = StatusImageFragment.rootView;
        RecyclerView grid = (RecyclerView) root.findViewById(R.id.advanced_grid);

        click(grid.getChildAt(0), R.id.IVCheck);
        // With one of two ticked by hand the icon stays uncheck_all; ticking the second makes it
        // check_all, and unticking reverts it.
        assertEquals(R.drawable.uncheck_all, icon(root));
        click(grid.getChildAt(1), R.id.IVCheck);
        assertEquals(R.drawable.check_all, icon(root));
        click(grid.getChildAt(1), R.id.IVCheck);
        assertEquals(R.drawable.uncheck_all, icon(root));
    }

    @Test
    public void savingSeveralCountsEachFileAndKeepsOneAlreadySaved() throws Exception {
        File folder = Phone.statusFolder();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) Phone.image(folder, name, Color.RED);
        File kept = new File(Phone.saveFolder(), "b.jpg");
        // A file with a selected status's name already sits in the save folder, holding content no
        // JPEG has.
        Files.write(kept.toPath(), "kept".getBytes());
        RecentStatusActivity recent = openRecent();
        View root = StatusImageFragment.rootView;

        click(root, R.id.FLSelectAll);
        click(root, R.id.FLDownload);
        List<String> messages = messagesUntilDismissed(ShadowDialog.getLatestDialog());
        // One message per file, counting the already-saved b.jpg too, from 0/3 up to 3/3.
        assertEquals("[Downloading photos (0/3), Downloading photos (1/3), Downloading photos (2/3), Downloading photos (3/3)]", messages.toString());
        // The existing file is kept as it was, not overwritten by the status copy.
        assertEquals("kept", new String(Files.readAllBytes(kept.toPath())));
        assertTrue(new File(Phone.saveFolder(), "c.jpg").exists());
        // All three paths are recorded, the kept one included.
        assertEquals(3, new PathDatabase(recent).getSavedPaths().size());

        // A status gone from WhatsApp's folder since the list was read cannot be copied.
        new File(folder, "a.jpg").delete();
        click(root, R.id.FLSelectAll);
        click(root, R.id.FLDownload);
        Phone.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A missing source ends the save with the save_failed toast.
        assertEquals(Phone.text(R.string.save_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoOpensFullScreenWhereItsActionsWorkAndBackClosesItFirst() throws Exception {
        File folder = Phone.statusFolder();
        Phone.image(folder, "a.jpg", Color.RED);
        File b = Phone.image(folder, "b.jpg", Color.BLUE);
        RecentStatusActivity recent = openRecent();
        View root = StatusImageFragment.rootView;
        RecyclerView grid = (RecyclerView) root.findViewById(R.id.advanced_grid);
        ViewPager pager = (ViewPager) root.findViewById(R.id.advanced_pager);

        click(grid.getChildAt(1), R.id.IVOpen);
        // Advances the clock one second so whatever opening the photo posts has run before the
        // pager is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.advanced_full_background).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.advanced_full_toolbar).getVisibility());
        // The pager opens on the tapped photo, index 1.
        assertEquals(1, pager.getCurrentItem());

        click(root, R.id.FLSShare);
        Intent share = shadowOf(recent).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Share starts a chooser whose inner intent streams the file Uri of the shown photo,
        // b.jpg.
        assertEquals(Uri.fromFile(b), share.getParcelableExtra(Intent.EXTRA_STREAM));
        click(root, R.id.FLSRepost);
        // Repost starts its intent directly, with no chooser, so EXTRA_STREAM is on the started
        // intent itself.
        assertEquals(Uri.fromFile(b), shadowOf(recent).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
        click(root, R.id.FLSDownload);
        Phone.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Download in full screen saves the shown photo.
        assertTrue(new File(Phone.saveFolder(), "b.jpg").exists());

        recent.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, pager.getVisibility());
        // Back with the pager open closes it and keeps the activity.
        assertFalse(recent.isFinishing());
        click(grid.getChildAt(0), R.id.IVOpen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The toolbar's navigation arrow closes the full view the same way.
        Phone.navigationButton((Toolbar) root.findViewById(R.id.advanced_full_toolbar)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, pager.getVisibility());
        recent.onBackPressed();
        // With nothing open, back finishes the activity.
        assertTrue(recent.isFinishing());
    }

    @Test
    public void videosTabSelectsSavesAndPlays() throws Exception {
        File folder = Phone.statusFolder();
        File a = Phone.video(folder, "a.mp4", 1000);
        Phone.video(folder, "b.mp4", 1000);
        RecentStatusActivity recent = openRecent();
        // Only videos exist here, so the photos tab shows its empty text and the videos tab does
        // not.
        assertEquals(View.VISIBLE, StatusImageFragment.rootView.findViewById(R.id.TVNOImage).getVisibility());
        View root = StatusVideoFragment.rootView;
        RecyclerView grid = (RecyclerView) root.findViewById(R.id.RVVideoList);
        StatusVideoAdapter adapter = (StatusVideoAdapter) grid.getAdapter();
        assertEquals(View.GONE, root.findViewById(R.id.TVNOVideo).getVisibility());

        click(root, R.id.FLDownload);
        // Pressing download with nothing ticked shows the videos toast.
        assertEquals(Phone.text(R.string.no_videos_selected), ShadowToast.getTextOfLatestToast());
        click(root, R.id.FLSelectAll);
        assertEquals(2, adapter.getSelectedItems().size());
        click(root, R.id.FLSelectAll);
        assertEquals(0, adapter.getSelectedItems().size());

        // Tapping the thumbnail ticks the video and shows its tick box.
        click(grid.getChildAt(0), R.id.ivImage);
        shadowOf(Looper.getMainLooper()).idle();
        ToggleButton tick = (ToggleButton) grid.getChildAt(0).findViewById(R.id.checkBox1);
        assertEquals(View.VISIBLE, tick.getVisibility());
        assertTrue(tick.isChecked());
        // The tick box toggles on its own: unticking empties the selection, and ticking selects
        // a.mp4 again.
        tick.performClick();
        assertEquals(0, adapter.getSelectedItems().size());
        tick.performClick();
        assertEquals(a.getPath(), adapter.getSelectedItems().get(0).getPath());
        click(root, R.id.FLDownload);
        Phone.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(new File(Phone.saveFolder(), "a.mp4").exists());
        assertEquals(Phone.text(R.string.videos_saved), ShadowToast.getTextOfLatestToast());
        // Only this one save is recorded in PathDatabase.
        assertEquals(1, new PathDatabase(recent).getSavedPaths().size());

        View cell = grid.getChildAt(1), button = cell.findViewById(R.id.IBPlay);
        int[] at = new int[2], centre = new int[2];
        cell.getLocationInWindow(at);
        button.getLocationInWindow(centre);
        // Centre of IBPlay in cell coordinates: its window position minus the cell's, plus half
        // its size.
        float x = centre[0] - at[0] + button.getWidth() / 2f;
        float y = centre[1] - at[1] + button.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Dispatching a real down and up through the cell, rather than calling performClick,
            // lets the cell's own touch handling decide what the tap hits.
            cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping play does not select the video.
        assertEquals(0, adapter.getSelectedItems().size());
        Intent play = shadowOf(recent).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the StatusItem as the Video_Url extra, with the path of the second
        // sorted file.
        assertEquals(folder + "/b.mp4", ((StatusItem) play.getSerializableExtra("Video_Url")).getPath());
    }
}
