/*
 * Robolectric tests of the home screen. Each test starts from the launcher through Phone.launch,
 * so the splash screen reads the status files written just before. They check the status row's
 * contents and video marks, the intents its buttons start, and the back handling around the
 * how-to-use panel.
 */
package toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.HomeActivity;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.RecentStatusActivity;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.SavedStatusActivity;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.SettingActivity;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.StoryViewerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void startShowsEveryStatusInTheHomeRow() throws Exception {
        File folder = Phone.statusFolder();
        Phone.image(folder, "a.jpg", Color.RED);
        Phone.image(folder, "b.jpg", Color.BLUE);
        Phone.video(folder, "c.mp4", 3000);

        // Files must exist before launch, because the splash screen reads the folder once, in
        // onCreate.
        HomeActivity home = Phone.launch();
        RecyclerView row = (RecyclerView) home.findViewById(R.id.RVStatusList);
        assertEquals(3, row.getAdapter().getItemCount());
        // A child count equal to the item count shows all three cells were actually laid out, not
        // just counted.
        assertEquals(3, row.getChildCount());
    }

    @Test
    public void rowMarksVideosAndOpensTheTappedStory() throws Exception {
        File folder = Phone.statusFolder();
        Phone.image(folder, "a.jpg", Color.RED);
        // Sorted by name, the video b.mp4 sits at index 1.
        Phone.video(folder, "b.mp4", 3000);

        HomeActivity home = Phone.launch();
        RecyclerView row = (RecyclerView) home.findViewById(R.id.RVStatusList);
        // IVPlay marks videos: it is hidden for the image at 0 and shown for the video at 1.
        assertEquals(View.GONE, row.getChildAt(0).findViewById(R.id.IVPlay).getVisibility());
        assertEquals(View.VISIBLE, row.getChildAt(1).findViewById(R.id.IVPlay).getVisibility());

        row.getChildAt(1).findViewById(R.id.ivStoryImage).performClick();
        Intent story = shadowOf(home).getNextStartedActivity();
        assertEquals(StoryViewerActivity.class.getName(), story.getComponent().getClassName());
        // The tapped cell's index travels as the POSITION extra; -1 would mean the extra was
        // missing.
        assertEquals(1, story.getIntExtra("POSITION", -1));
    }

    @Test
    public void buttonsShareTheAppAndOpenTheScreens() {
        HomeActivity home = Phone.launch();
        home.findViewById(R.id.IBShare).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped as the chooser's EXTRA_INTENT, so the text is read from
        // inside it.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Checks only the ending, the store id built from the package name, not the resource text
        // before it.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + home.getPackageName()));

        home.findViewById(R.id.IBRecent_Stories).performClick();
        // getNextStartedActivity removes the intent it returns, so each check sees the intent from
        // the click just before it.
        assertEquals(RecentStatusActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.IBSavedStories).performClick();
        assertEquals(SavedStatusActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.IBSetting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void howToUseClosesWithItsButtonOrBackBeforeBackLeaves() {
        HomeActivity home = Phone.launch();
        View panel = home.findViewById(R.id.LLHow_To_Use);
        home.findViewById(R.id.IBHow_To_Use).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        home.findViewById(R.id.BTNClose).performClick();
        // Advances the main looper clock so the panel's posted hide completes before its
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, panel.getVisibility());

        home.findViewById(R.id.IBHow_To_Use).performClick();
        // The first back only closes the open panel; the activity must stay alive.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        // With the panel closed, back falls through to finishing the activity.
        assertTrue(home.isFinishing());
    }
}
