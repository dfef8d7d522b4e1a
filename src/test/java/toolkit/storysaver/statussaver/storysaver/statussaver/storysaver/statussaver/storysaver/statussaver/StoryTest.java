/*
 * Robolectric tests of the story viewer, each writing images or videos into the status folder
 * through Phone, opening the viewer by tapping a thumbnail on the home list, then driving it with
 * clicks, raw touches and main-looper time. Checks cover the progress ring, the pager's page,
 * whether the activity is finishing, the intents it starts, the saved copy and the PathDatabase
 * record. Each test must call open, because the @After method destroys the controller that open
 * stores. The static helpers build and search viewers without that field, so they need no such
 * call.
 */
package toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.HomeActivity;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.StoryViewerActivity;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.PathDatabase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric supplies the views, main looper and shadows these tests inspect, without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryTest {

    /**
     * Set by open and destroyed after each test, so no viewer's timer runs into the next test.
     */
    private ActivityController<StoryViewerActivity> viewer;

    /** Opens the story viewer from the home row as the user does, by tapping a thumbnail. */
    static ActivityController<StoryViewerActivity> viewer(int position) {
        HomeActivity home = Phone.launch();
        // getChildAt indexes the rows laid out now, so position must be one of them.
        RecyclerView row = (RecyclerView) home.findViewById(R.id.RVStatusList);
        row.getChildAt(position).findViewById(R.id.ivStoryImage).performClick();
        // The click only records the intent on the home shadow; building the viewer from that
        // intent and running setup takes it through create, start and resume, so its pages exist.
        return Robolectric.buildActivity(StoryViewerActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    StoryViewerActivity open(int position) {
        // Kept in the field so close can destroy this viewer.
        viewer = viewer(position);
        return viewer.get();
    }

    /** Saves the status at position from the story viewer, then leaves it. */
    static void download(int position) throws InterruptedException {
        ActivityController<StoryViewerActivity> viewer = viewer(position);
        // The Download control of the page at position starts the save.
        page(viewer.get(), position).getView().findViewById(R.id.FLDownload).performClick();
        // The save is over once the dialog it shows has closed.
        Phone.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Destroying stops this viewer's timer, since no @After covers a viewer built here.
        viewer.destroy();
    }

    /** Destroys the viewer as leaving it does, which stops its timer before the next test. */
    @After
    public void close() {
        viewer.destroy();
    }

    static StoryViewerActivity.PlaceholderFragment page(StoryViewerActivity story, int position) {
        // Pages are found by their "POSITION" argument rather than by list order, as the fragment
        // list holds only the pages the pager has added.
        for (Fragment fragment : story.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("POSITION") == position) return (StoryViewerActivity.PlaceholderFragment) fragment;
        }
        // Reached when the pager has not added that page.
        throw new AssertionError("no page " + position);
    }

    static void touch(View view, int action) {
        // Both times are now and the point is (5, 5) with no meta state, so the view's touch
        // handling sees a finger at that spot.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0));
    }

    @Test
    public void imageRingCountsToTheEndThenMovesOnAndTheLastPageCloses() throws Exception {
        File folder = Phone.statusFolder();
        Phone.image(folder, "a.jpg", Color.RED);
        Phone.image(folder, "b.jpg", Color.BLUE);
        // Taken before opening, so the measured time covers the whole of the first page.
        long start = System.currentTimeMillis();
        final StoryViewerActivity story = open(0);

        Phone.waitUntil(() -> story.viewPager.getCurrentItem() == 1);
        // 100 steps of 50, one every 50 ms, take at least five seconds.
        assertTrue(System.currentTimeMillis() - start >= 5000);
        // Moving to page 1 must not close the viewer while a page is left.
        assertFalse(story.isFinishing());
        Phone.waitUntil(story::isFinishing);
        // The last page's ring stands at its full count when the viewer closes.
        assertEquals(5000, page(story, 1).progressView.getProgress());
    }

    @Test
    public void tapMovesOnAtOnceAndClosesOnTheLastPage() throws Exception {
        File folder = Phone.statusFolder();
        Phone.image(folder, "a.jpg", Color.RED);
        Phone.image(folder, "b.jpg", Color.BLUE);
        StoryViewerActivity story = open(0);

        // Tapping moves on at once, without waiting for the ring.
        page(story, 0).getView().findViewById(R.id.RLClick).performClick();
        assertEquals(1, story.viewPager.getCurrentItem());
        assertFalse(story.isFinishing());
        // The same tap on the last page closes instead of moving on.
        page(story, 1).getView().findViewById(R.id.RLClick).performClick();
        assertTrue(story.isFinishing());
    }

    @Test
    public void longPressPausesAndHidesTheOverlaysAndLiftingResumes() throws Exception {
        Phone.image(Phone.statusFolder(), "a.jpg", Color.RED);
        StoryViewerActivity story = open(0);
        final StoryViewerActivity.PlaceholderFragment page = page(story, 0);
        View click = page.getView().findViewById(R.id.RLClick);
        // Waiting for a nonzero count lets a later restart from 0 be told apart from resuming.
        Phone.waitUntil(() -> page.progressView.getProgress() >= 500);

        touch(click, MotionEvent.ACTION_DOWN);
        // 1500 ms of looper time is longer than the long-press timeout, so the press counts as
        // long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, page.progressView.getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.LLBottom).getVisibility());
        final int paused = page.progressView.getProgress();
        // Real time passes and the looper then runs what was posted; an unchanged count shows the
        // ring is paused.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(paused, page.progressView.getProgress());

        touch(click, MotionEvent.ACTION_UP);
        // Lifting brings the overlays back at once.
        assertEquals(View.VISIBLE, page.progressView.getVisibility());
        Phone.waitUntil(() -> page.progressView.getProgress() > paused);
        // A restart would count from 0 again, below the paused value.
        assertTrue(page.progressView.getProgress() <= paused + 250);

        // A swipe that the pager takes and then snaps back cancels the touch, which resumes too.
        touch(click, MotionEvent.ACTION_DOWN);
        touch(click, MotionEvent.ACTION_CANCEL);
        final int cancelled = page.progressView.getProgress();
        // The count rising again shows that cancel resumes as lifting does.
        Phone.waitUntil(() -> page.progressView.getProgress() > cancelled);
    }

    @Test
    public void videoPlaysWithTheRingFollowingAndItsEndMovesOnOrClosesOnTheLastPage() throws Exception {
        File folder = Phone.statusFolder();
        // A 3000 ms and a 1000 ms video, so the ring's scale follows the video's length in
        // milliseconds.
        Phone.video(folder, "a.mp4", 3000);
        Phone.video(folder, "b.mp4", 1000);
        StoryViewerActivity story = open(0);
        StoryViewerActivity.PlaceholderFragment page = page(story, 0);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        int progress = page.progressView.getProgress();
        // After 1000 ms the ring has moved but not finished, as it tracks playback.
        assertTrue(String.valueOf(progress), progress > 0 && progress < 3000);
        assertEquals(0, story.viewPager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // By 3500 ms the first video has ended and the pager has moved on.
        assertEquals(1, story.viewPager.getCurrentItem());

        // Back on the finished video, it plays again.
        story.viewPager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The replay makes the ring count up again from the finished video.
        assertTrue(page.progressView.getProgress() > 0);
        story.viewPager.setCurrentItem(1);
        // 1500 ms covers the 1000 ms second video, whose end closes the viewer on the last page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(story.isFinishing());
    }

    @Test
    public void actionsRepostShareAndDownloadTheShownStatus() throws Exception {
        File image = Phone.image(Phone.statusFolder(), "a.jpg", Color.RED);
        StoryViewerActivity story = open(0);
        View root = page(story, 0).getView();

        root.findViewById(R.id.FLRepost).performClick();
        // Repost aims straight at the WhatsApp package with the status file as the stream.
        Intent repost = shadowOf(story).getNextStartedActivity();
        assertEquals("com.whatsapp", repost.getPackage());
        assertEquals(Uri.fromFile(image), repost.getParcelableExtra(Intent.EXTRA_STREAM));

        root.findViewById(R.id.FLShare).performClick();
        Intent chooser = shadowOf(story).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertEquals(Uri.fromFile(image), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // From here startActivity throws for an intent no activity resolves, so the repost that
        // follows fails and shows the error toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        root.findViewById(R.id.FLRepost).performClick();
        assertEquals(Phone.text(R.string.repost_error), ShadowToast.getTextOfLatestToast());

        root.findViewById(R.id.FLDownload).performClick();
        Phone.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        File saved = new File(Phone.saveFolder(), "a.jpg");
        // The saved copy matches the status byte for byte.
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(saved.toPath()));
        // The save is recorded in PathDatabase under the copy's path.
        assertEquals(saved.getPath(), new PathDatabase(story).getSavedPaths().get(0).getPath());
        assertEquals(Phone.text(R.string.photo_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadingAFileAlreadySavedKeepsItAndRecordsItOnce() throws Exception {
        Phone.image(Phone.statusFolder(), "a.jpg", Color.RED);
        File saved = new File(Phone.saveFolder(), "a.jpg");
        // Content different from the status shows whether the save overwrote the file.
        Files.write(saved.toPath(), "kept".getBytes());
        StoryViewerActivity story = open(0);
        View download = page(story, 0).getView().findViewById(R.id.FLDownload);

        // Two downloads of the same status check that a repeat adds nothing.
        for (int i = 0; i < 2; i++) {
            download.performClick();
            Phone.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        assertEquals("kept", new String(Files.readAllBytes(saved.toPath())));
        // Only one record exists after both downloads.
        assertEquals(1, new PathDatabase(story).getSavedPaths().size());
    }
}
