/*
 * Robolectric tests of the saved-statuses screen, run as a user would. saveAll creates images and
 * videos in the status folder, saves them from both tabs of the recent screen, and returns the
 * files it expects in the save folder, in argument order. openSaved then goes from home to the
 * saved screen. The grid, count, confirm, waitForDelete and savedPaths helpers read the lists, the
 * selection counter, the confirmation dialog and the PathDatabase rows. The tests check list
 * order, which items are ticked, the share intents, and that a delete removes the file on disk and
 * its database row together.
 */
package toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.HomeActivity;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.SavedStatusActivity;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.SavedStatusActivity.DownloadedImageFragment;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.SavedStatusActivity.DownloadedVideoFragment;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.VideoPlayerActivity;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.adapter.SavedVideoAdapter;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.adapter.StatusImageAdapter;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.PathDatabase;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.model.StatusItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.RecentTest.click;
import static toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.RecentTest.icon;

@RunWith(RobolectricTestRunner.class)
public class SavedTest {

    /** Saves every status through the recent screen, as the user does, and returns the saved files. */
    static List<File> saveAll(String... names) throws Exception {
        // Each name becomes a status file here, and the expected result is a file of the same name
        // in the save folder.
        File folder = Phone.statusFolder();
        List<File> saved = new ArrayList<>();
        for (String name : names) {
            // A name ending in .mp4 becomes a video and any other name becomes an image, so
            // callers choose the type by extension and find each file by its argument position.
            if (name.endsWith(".mp4")) Phone.video(folder, name, 1000);
            else Phone.image(folder, name, Color.GREEN);
            saved.add(new File(Phone.saveFolder(), name));
        }
        // Both recent tabs are visited, photos first and then videos, so a mixed call like
        // "a.jpg", "d.mp4" saves every file.
        RecentTest.openRecent();
        for (View root : new View[]{toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.RecentStatusActivity.StatusImageFragment.rootView,
                toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.RecentStatusActivity.StatusVideoFragment.rootView}) {
            // Select-all followed by download saves every status on that tab.
            click(root, R.id.FLSelectAll);
            click(root, R.id.FLDownload);
            // No dialog opens on a tab with nothing to save.
            Phone.waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        }
        return saved;
    }

    static SavedStatusActivity openSaved() {
        HomeActivity home = Phone.launch();
        home.findViewById(R.id.IBSavedStories).performClick();
        return Phone.follow(home, SavedStatusActivity.class);
    }

    static RecyclerView grid(View root) {
        // The photo tab's root maps to advanced_grid and any other root maps to RVVideoList, so
        // only DownloadedImageFragment.rootView selects the photo grid.
        return (RecyclerView) root.findViewById(root == DownloadedImageFragment.rootView ? R.id.advanced_grid : R.id.RVVideoList);
    }

    static String count(View root) {
        // The selection counter is read as text, for example "2" when two items are ticked.
        return ((TextView) root.findViewById(R.id.TVCount)).getText().toString();
    }

    /** Answers the open question with OK, after checking what it asked. */
    static void confirm(int question) {
        // A dialog must already be showing, because the latest one is cast to AlertDialog and its
        // message must equal the string for the given resource id.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Phone.text(question), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the OK click posted before the caller checks any
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitForDelete() throws InterruptedException {
        // The latest dialog must exist, or this check fails on null. Once it closes, 300 ms of
        // looper time pass so delayed list and layout updates land.
        Phone.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static List<String> savedPaths(SavedStatusActivity saved) {
        List<String> paths = new ArrayList<>();
        // Each call opens a new PathDatabase on the activity, so it reads the rows as they are now
        // and not a cached list.
        for (StatusItem item : new PathDatabase(saved).getSavedPaths()) paths.add(item.getPath());
        return paths;
    }

    @Test
    public void listsSavedPhotosNewestFirstAndDropsEntriesWhoseFileIsGone() throws Exception {
        // Indexes are a.jpg 0, b.jpg 1, c.jpg 2 and d.mp4 3. c.jpg is removed from disk after
        // saving and before the screen opens.
        List<File> files = saveAll("a.jpg", "b.jpg", "c.jpg", "d.mp4");
        files.get(2).delete();
        SavedStatusActivity saved = openSaved();

        RecyclerView photos = grid(DownloadedImageFragment.rootView);
        // Only a.jpg and b.jpg are still on disk. Because the list is newest first, child 0 is
        // b.jpg, which is why the long-pressed item must be files.get(1).
        assertEquals(2, photos.getChildCount());
        photos.getChildAt(0).findViewById(R.id.IVImageView).performLongClick();
        assertEquals(files.get(1).getPath(), ((StatusImageAdapter) photos.getAdapter()).getSelectedItems().get(0).getPath());
        assertEquals(1, grid(DownloadedVideoFragment.rootView).getChildCount());
        assertEquals(View.GONE, DownloadedImageFragment.rootView.findViewById(R.id.TVNOImage).getVisibility());
        assertEquals(View.GONE, DownloadedVideoFragment.rootView.findViewById(R.id.TVNOVideo).getVisibility());
        // Four rows were saved. Opening the screen drops c.jpg's row because its file is gone,
        // which leaves three.
        assertEquals(3, savedPaths(saved).size());
        assertFalse(savedPaths(saved).contains(files.get(2).getPath()));
    }

    @Test
    public void selectionModeCountsTicksSharesAndDeletesExactlyTheTickedPhotos() throws Exception {
        // The grid shows c, b, a, newest first, so child 2 is a.jpg (files.get(0)).
        List<File> files = saveAll("a.jpg", "b.jpg", "c.jpg");
        SavedStatusActivity saved = openSaved();
        View root = DownloadedImageFragment.rootView;
        RecyclerView photos = grid(root);

        // A long press opens selection mode and ticks the pressed photo, so the count becomes 1.
        photos.getChildAt(0).findViewById(R.id.IVImageView).performLongClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.RLSelectionMode).getVisibility());
        assertEquals("1", count(root));
        // Unticking the only ticked photo sets the count to 0. Delete and share then show a toast
        // and act on nothing.
        click(photos.getChildAt(0), R.id.IVCheck);
        assertEquals("0", count(root));
        click(root, R.id.FLDelete);
        assertEquals(Phone.text(R.string.select_item_delete), ShadowToast.getTextOfLatestToast());
        click(root, R.id.FLShare);
        assertEquals(Phone.text(R.string.select_item_share), ShadowToast.getTextOfLatestToast());

        // FLCheck ticks all three and shows check_all. Unticking one switches the icon to
        // uncheck_all.
        click(root, R.id.FLCheck);
        assertEquals("3", count(root));
        assertEquals(R.drawable.check_all, icon(root));
        click(photos.getChildAt(2), R.id.IVCheck);
        assertEquals("2", count(root));
        assertEquals(R.drawable.uncheck_all, icon(root));
        click(root, R.id.FLShare);
        // The started intent carries the real send intent in EXTRA_INTENT, as a chooser does, and
        // it holds one stream per ticked photo.
        Intent several = shadowOf(saved).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, several.getAction());
        assertEquals(2, several.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Only c.jpg and b.jpg are ticked, so a.jpg is the one file and the one row left.
        click(root, R.id.FLDelete);
        confirm(R.string.delete_photos);
        waitForDelete();
        assertEquals(1, photos.getAdapter().getItemCount());
        assertEquals("[" + files.get(0).getPath() + "]", savedPaths(saved).toString());
        assertTrue(files.get(0).exists());
        assertFalse(files.get(1).exists() || files.get(2).exists());
        assertEquals(View.GONE, root.findViewById(R.id.RLSelectionMode).getVisibility());
        // Deleting some photos closes selection mode but keeps the screen open.
        assertFalse(saved.isFinishing());
    }

    @Test
    public void deletingTheOnlyPhotoEmptiesTheTabAndBackLeavesSelectionBeforeTheScreen() throws Exception {
        List<File> files = saveAll("a.jpg");
        SavedStatusActivity saved = openSaved();
        View root = DownloadedImageFragment.rootView;
        // Only a photo was saved, so the video tab shows its empty label.
        assertEquals(View.VISIBLE, DownloadedVideoFragment.rootView.findViewById(R.id.TVNOVideo).getVisibility());

        grid(root).getChildAt(0).findViewById(R.id.IVImageView).performLongClick();
        click(root, R.id.FLShare);
        Intent one = shadowOf(saved).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // With one item ticked, the share intent carries a single file Uri in EXTRA_STREAM rather
        // than a list.
        assertEquals(Uri.fromFile(files.get(0)), one.getParcelableExtra(Intent.EXTRA_STREAM));
        // The first back press only leaves selection mode, and the 300 ms idle lets that update
        // finish.
        saved.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, root.findViewById(R.id.RLSelectionMode).getVisibility());
        assertFalse(saved.isFinishing());

        grid(root).getChildAt(0).findViewById(R.id.IVImageView).performLongClick();
        click(root, R.id.FLDelete);
        // A single photo gets the singular question, delete_photo.
        confirm(R.string.delete_photo);
        waitForDelete();
        assertFalse(files.get(0).exists());
        assertTrue(savedPaths(saved).isEmpty());
        assertEquals(0, grid(root).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.TVNOImage).getVisibility());
        // With selection mode already closed, back finishes the screen.
        saved.onBackPressed();
        assertTrue(saved.isFinishing());
    }

    @Test
    public void fullScreenPhotoRepostsSharesAndDeletesTheShownPhoto() throws Exception {
        List<File> files = saveAll("a.jpg", "b.jpg");
        SavedStatusActivity saved = openSaved();
        View root = DownloadedImageFragment.rootView;
        ViewPager pager = (ViewPager) root.findViewById(R.id.advanced_pager);

        // The grid shows b then a, so child 1 is a.jpg (files.get(0)), and the pager opens at that
        // same position 1.
        click(grid(root).getChildAt(1), R.id.IVImageView);
        // One second of looper time lets the full-screen pager appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(1, pager.getCurrentItem());
        click(root, R.id.FLRepost);
        // Repost starts its intent with the Uri directly, while share wraps its intent in
        // EXTRA_INTENT.
        assertEquals(Uri.fromFile(files.get(0)), shadowOf(saved).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
        click(root, R.id.FLShareA);
        Intent share = shadowOf(saved).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(files.get(0)), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Only the photo shown is deleted, so b.jpg stays on disk, in the database and in the
        // grid, and the pager closes.
        click(root, R.id.FLDeleteA);
        confirm(R.string.delete_photo);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForDelete();
        assertEquals(View.GONE, pager.getVisibility());
        assertFalse(files.get(0).exists());
        assertEquals("[" + files.get(1).getPath() + "]", savedPaths(saved).toString());
        assertEquals(1, grid(root).getAdapter().getItemCount());
        assertFalse(saved.isFinishing());
    }

    @Test
    public void savedVideosPlayWithoutDownloadAndAreSelectedSharedAndDeleted() throws Exception {
        List<File> files = saveAll("a.mp4", "b.mp4", "c.mp4");
        SavedStatusActivity saved = openSaved();
        View root = DownloadedVideoFragment.rootView;
        RecyclerView videos = grid(root);

        // Unlike the photo grid, child 0 here is a.mp4, the first file saved.
        click(videos.getChildAt(0), R.id.ivImage);
        VideoPlayerActivity player = Phone.follow(saved, VideoPlayerActivity.class);
        assertEquals(files.get(0).getPath(), ((StatusItem) player.getIntent().getSerializableExtra("Video_Url")).getPath());
        // The player hides its download button, since a saved video is already on disk.
        assertEquals(View.GONE, player.findViewById(R.id.FLDownloadA).getVisibility());

        ((ViewPager) saved.findViewById(R.id.container)).setCurrentItem(1);
        // Pressing FLCheck twice ticks all three and then unticks all, so the count goes 3 and
        // then 0.
        videos.getChildAt(0).findViewById(R.id.ivImage).performLongClick();
        assertEquals("1", count(root));
        click(root, R.id.FLCheck);
        assertEquals("3", count(root));
        assertEquals(R.drawable.check_all, icon(root));
        click(root, R.id.FLCheck);
        assertEquals("0", count(root));
        // Ticking b.mp4 and c.mp4 leaves a.mp4 as the only survivor of the delete.
        click(videos.getChildAt(1), R.id.checkBox1);
        click(videos.getChildAt(2), R.id.checkBox1);
        assertEquals("2", count(root));
        click(root, R.id.FLShare);
        Intent several = shadowOf(saved).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", several.getType());
        assertEquals(2, several.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        click(root, R.id.FLDelete);
        confirm(R.string.delete_videos);
        waitForDelete();
        assertEquals(1, ((SavedVideoAdapter) videos.getAdapter()).getItemCount());
        assertEquals("[" + files.get(0).getPath() + "]", savedPaths(saved).toString());
        assertTrue(files.get(0).exists());
    }
}
