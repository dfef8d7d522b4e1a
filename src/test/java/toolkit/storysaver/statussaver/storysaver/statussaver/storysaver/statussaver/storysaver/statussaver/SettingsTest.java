/*
 * Robolectric tests of where saved statuses are written. The destination is either phone storage
 * or a folder chosen through the system tree picker. The test plays the picker itself: it
 * registers ExternalStorageProvider and feeds a tree Uri back as the activity result. After each
 * switch, the tests check the label on the settings screen, the copy written under
 * Status_Saver_By_Toolkit in the active location, the PathDatabase rows, and that delete-all
 * clears files in both locations.
 */
package toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.externalstorage.ExternalStorageProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.HomeActivity;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.SavedStatusActivity;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.SettingActivity;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.RecentStatusActivity;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.PathDatabase;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.model.StatusItem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void registerDocumentsProvider() {
        // Registered before each test so that tree and document Uris for this authority resolve to
        // real files under external storage.
        Robolectric.setupContentProvider(ExternalStorageProvider.class, ExternalStorageProvider.AUTHORITY);
    }

    static SettingActivity openSettings() {
        HomeActivity home = Phone.launch();
        home.findViewById(R.id.IBSetting).performClick();
        return Phone.follow(home, SettingActivity.class);
    }

    static String shown(SettingActivity setting) {
        return ((TextView) setting.findViewById(R.id.TVSaveFolder)).getText().toString();
    }

    /** Picks <external storage>/Picked in the system's folder picker, played here by the test. */
    static File pickFolder(SettingActivity setting) {
        // The folder is created before the Uri is handed back, so the provider can resolve it.
        File picked = new File(Environment.getExternalStorageDirectory(), "Picked");
        picked.mkdirs();
        setting.findViewById(R.id.BTNPickFolder).performClick();
        // Clicking the pick button must start an activity for result, and that request is answered
        // below.
        Intent request = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.getAction());
        // The document id "primary:Picked" names the Picked folder created above on primary
        // storage.
        Uri tree = DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, "primary:Picked");
        // Returning RESULT_OK with the tree Uri as data mirrors what the picker sends back.
        shadowOf(setting).receiveResult(request, Activity.RESULT_OK, new Intent().setData(tree));
        return picked;
    }

    @Test
    public void switchesTheSaveFolderAndDeletesAllSavedStatuses() throws Exception {
        // Red and blue images differ in content, so the byte comparison below proves the right
        // file was copied.
        File image = Phone.image(Phone.statusFolder(), "a.jpg", Color.RED);
        Phone.image(Phone.statusFolder(), "b.jpg", Color.BLUE);
        SettingActivity setting = openSettings();
        assertEquals(Phone.text(R.string.phone_storage), shown(setting));
        File picked = pickFolder(setting);
        assertEquals(Phone.text(R.string.document_folder), shown(setting));
        // The copy saved while the picked folder is active must match a.jpg byte for byte.
        StoryTest.download(0);
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(new File(picked, "Status_Saver_By_Toolkit/a.jpg").toPath()));

        // Switching back to phone storage routes the next save to Phone.saveFolder(). Both saves
        // are recorded, which gives two rows.
        setting.findViewById(R.id.BTNPhoneStorage).performClick();
        assertEquals(Phone.text(R.string.phone_storage), shown(setting));
        StoryTest.download(1);
        assertTrue(new File(Phone.saveFolder(), "b.jpg").exists());
        assertEquals(2, new PathDatabase(setting).getSavedPaths().size());

        // Delete-all removes the file in the picked folder, the file in phone storage and every
        // row.
        setting.findViewById(R.id.BTNDeleteAll).performClick();
        SavedTest.confirm(R.string.delete_all_confirm);
        assertTrue(new PathDatabase(setting).getSavedPaths().isEmpty());
        assertFalse(new File(picked, "Status_Saver_By_Toolkit/a.jpg").exists());
        assertFalse(new File(Phone.saveFolder(), "b.jpg").exists());
    }

    @Test
    public void savesIntoThePickedFolderThroughDocumentsAndDeletesFromThere() throws Exception {
        File folder = Phone.statusFolder();
        Phone.image(folder, "a.jpg", Color.RED);
        Phone.image(folder, "b.jpg", Color.BLUE);
        Phone.video(folder, "c.mp4", 1000);
        Phone.video(folder, "d.mp4", 1000);
        File picked = pickFolder(openSettings());
        // The subfolder is created only on the first save, not when the folder is picked.
        assertFalse(new File(picked, "Status_Saver_By_Toolkit").exists());
        StoryTest.download(0);
        RecentTest.openRecent();
        for (View recent : new View[]{RecentStatusActivity.StatusImageFragment.rootView, RecentStatusActivity.StatusVideoFragment.rootView}) {
            RecentTest.click(recent, R.id.FLSelectAll);
            // Each tab must show a dialog that then closes, and this wait needs a dialog to exist.
            RecentTest.click(recent, R.id.FLDownload);
            Phone.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        File a = new File(picked, "Status_Saver_By_Toolkit/a.jpg");
        File b = new File(picked, "Status_Saver_By_Toolkit/b.jpg");
        assertTrue(a.exists() && b.exists());
        List<StatusItem> paths = new PathDatabase(RuntimeEnvironment.getApplication()).getSavedPaths();
        // There are five save actions but only four rows, because saving a status again does not
        // add a second row.
        assertEquals(4, paths.size());
        for (StatusItem item : paths) {
            assertTrue(item.getPermission());
            // Each row in the picked folder is recorded as a content tree Uri with the permission
            // flag set, not as a file path.
            assertTrue(item.getPath().startsWith("content://" + ExternalStorageProvider.AUTHORITY + "/tree/"));
        }

        SavedStatusActivity saved = SavedTest.openSaved();
        View root = SavedStatusActivity.DownloadedImageFragment.rootView;
        RecyclerView grid = SavedTest.grid(root);
        assertEquals(2, grid.getChildCount());
        // Several items are shared by the content Uris recorded for them, on both tabs.
        for (int tab : new int[]{1, 0}) {
            ((ViewPager) saved.findViewById(R.id.container)).setCurrentItem(tab);
            View tabRoot = tab == 0 ? root : SavedStatusActivity.DownloadedVideoFragment.rootView;
            SavedTest.grid(tabRoot).getChildAt(0).findViewById(tab == 0 ? R.id.IVImageView : R.id.ivImage).performLongClick();
            RecentTest.click(SavedTest.grid(tabRoot).getChildAt(1), tab == 0 ? R.id.IVCheck : R.id.checkBox1);
            RecentTest.click(tabRoot, R.id.FLShare);
            Intent several = shadowOf(saved).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            for (Uri uri : several.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) assertEquals("content", uri.getScheme());
        }
        // Unticking one of the two leaves a single photo for the delete.
        RecentTest.click(grid.getChildAt(1), R.id.IVCheck);
        RecentTest.click(root, R.id.FLDelete);
        SavedTest.confirm(R.string.delete_photo);
        SavedTest.waitForDelete();
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(3, new PathDatabase(saved).getSavedPaths().size());
        // Exactly one of a.jpg and b.jpg must remain. The test does not fix which one, since it
        // depends on the grid order.
        assertTrue(a.exists() != b.exists());
    }
}
