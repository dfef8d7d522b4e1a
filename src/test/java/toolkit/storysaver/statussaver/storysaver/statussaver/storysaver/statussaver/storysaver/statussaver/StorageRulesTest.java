/*
 * Robolectric checks of the storage building blocks. PathDatabase keeps each path whole, stores it
 * once and deletes only an exact match. StorageHelper builds the Status_Saver_By_Toolkit folder
 * under external storage by default, or under a chosen directory, and creates that folder.
 * DocumentFile.findFile, through ExternalStorageProvider, matches a child name exactly and
 * case-sensitively.
 */
package toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;

import com.android.externalstorage.ExternalStorageProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.PathDatabase;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.StorageHelper;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.model.StatusItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (StatusItem item : new PathDatabase(context).getSavedPaths()) paths.add(item.getPath());
        return paths;
    }

    @Test
    public void pathDatabaseKeepsPathsWholeOncePerLocationAndDeletesOnlyTheExactOne() {
        PathDatabase db = new PathDatabase(context);
        // The accented letters and the space check that the path is stored and returned unchanged.
        String path = "/storage/Status_Saver_By_Toolkit/été 1.jpg";
        db.insertPath(path);
        // The repeat insert adds no row, while the ".bak" path shares the prefix but gets its own
        // row.
        db.insertPath(path);
        db.insertPath(path + ".bak");
        assertEquals("[" + path + ", " + path + ".bak]", paths().toString());

        // Deleting a mere prefix of a stored path removes nothing. The exact delete then removes
        // only the original and keeps ".bak".
        db.deletePath("/storage/Status_Saver_By_Toolkit/été");
        db.deletePath(path);
        assertEquals("[" + path + ".bak]", paths().toString());
    }

    @Test
    public void saveDirectoryIsMadeUnderTheChosenFolderAndDefaultsToExternalStorage() {
        StorageHelper storage = new StorageHelper(context);
        File external = new File(Environment.getExternalStorageDirectory(), "Status_Saver_By_Toolkit");
        // With no folder chosen, the directory is external storage plus Status_Saver_By_Toolkit,
        // and asking for it creates it.
        assertEquals(external.getPath(), storage.getSaveDirectory());
        assertTrue(external.isDirectory());

        File chosen = new File(context.getFilesDir(), "chosen");
        chosen.mkdirs();
        // After setMainDir, the same subfolder is returned and created under the chosen directory.
        storage.setMainDir(chosen.getPath());
        assertEquals(chosen + "/Status_Saver_By_Toolkit", storage.getSaveDirectory());
        assertTrue(new File(chosen, "Status_Saver_By_Toolkit").isDirectory());
    }

    @Test
    public void findFileReturnsTheChildOfExactlyThatNameOrNull() throws Exception {
        Robolectric.setupContentProvider(ExternalStorageProvider.class, ExternalStorageProvider.AUTHORITY);
        File folder = new File(Environment.getExternalStorageDirectory(), "Picked");
        folder.mkdirs();
        // a.jpg.bak is created first as a near miss that findFile must not return.
        new File(folder, "a.jpg.bak").createNewFile();
        new File(folder, "a.jpg").createNewFile();
        Uri tree = DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, "primary:Picked");
        DocumentFile root = DocumentFile.fromTreeUri(context, tree);

        assertEquals("a.jpg", root.findFile("a.jpg").getName());
        // A prefix ("a") and a different case ("A.JPG") both return null.
        assertNull(root.findFile("a"));
        assertNull(root.findFile("A.JPG"));
    }
}
