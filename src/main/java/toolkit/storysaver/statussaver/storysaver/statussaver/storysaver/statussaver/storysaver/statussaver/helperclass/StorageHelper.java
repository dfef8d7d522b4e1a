/*
 * Reads and writes two SharedPreferences files. MDSELECTED holds the flag that chooses
 * document-tree storage, and Main_Dir_Name holds the chosen root as a string. getSaveDirectory
 * treats that root as a file path and getDocumentFolder parses it as a tree URI, and each makes
 * sure a Status_Saver_By_Toolkit folder exists under it. With nothing stored, the root defaults to
 * the external storage directory.
 */
package toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.provider.DocumentFile;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageHelper {
    private Context context;
    /**
     * prefs and editor are reassigned on each call and carry no state between calls.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public StorageHelper(Context context) {
        this.context = context;
    }

    public Boolean isMdSelected() {
        // False until setMdSelected has stored a value.
        return context.getSharedPreferences("MDSELECTED", Context.MODE_PRIVATE).getBoolean("MD", false);
    }

    public void setMdSelected(Boolean permission) {
        prefs = context.getSharedPreferences("MDSELECTED", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putBoolean("MD", permission);
        // apply writes to disk in the background, but later reads in the same process see the new
        // value at once.
        editor.apply();
    }

    /**
     * The same key serves both storage modes, so the stored text must fit the mode isMdSelected
     * reports.
     */
    public void setMainDir(String uri) {
        prefs = context.getSharedPreferences("Main_Dir_Name", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putString("Main_Dir_Key", uri);
        editor.apply();
    }

    public String getSaveDirectory() {
        prefs = context.getSharedPreferences("Main_Dir_Name", Context.MODE_PRIVATE);
        File folder = new File(prefs.getString("Main_Dir_Key", String.valueOf(Environment.getExternalStorageDirectory())));
        if (!new File(folder + "/Status_Saver_By_Toolkit").exists()) {
            // mkdir creates only the last folder and its result is ignored, so the path is
            // returned even if creation failed.
            new File(folder + "/Status_Saver_By_Toolkit").mkdir();
        }
        return String.valueOf(new File(folder + "/Status_Saver_By_Toolkit"));
    }

    public DocumentFile getDocumentFolder() throws FileNotFoundException {
        prefs = context.getSharedPreferences("Main_Dir_Name", Context.MODE_PRIVATE);
        DocumentFile documentFile;

        String uriString = prefs.getString("Main_Dir_Key", String.valueOf(Environment.getExternalStorageDirectory()));

        Uri uri = Uri.parse(uriString);

        documentFile = DocumentFile.fromTreeUri(context, uri);
        try {
            // findFile returns null when the folder is absent, so exists() throws and the catch
            // creates it.
            documentFile.findFile("Status_Saver_By_Toolkit").exists();
        } catch (Exception e) {
            documentFile.createDirectory("Status_Saver_By_Toolkit");
        }
        // Looked up again so the existing or freshly created folder is returned; this is null if
        // no such folder can be found.
        DocumentFile appDirectory = documentFile.findFile("Status_Saver_By_Toolkit");

        return appDirectory;
    }
}
