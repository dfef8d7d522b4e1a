/*
 * Copies one file, named by filePath, into the app's save folder on a background thread. It then
 * passes the saved location to PathDatabase and asks MediaUtils to scan it, and on the UI thread
 * dismisses the caller's dialog and shows a toast. StorageHelper.isMdSelected picks the target:
 * either a document in the tree folder from getDocumentFolder, or a plain file under
 * getSaveDirectory. A target that already exists is not overwritten, yet its location is still
 * passed on and scanned. saveFile returns null or error text, and showResult turns that into the
 * toast.
 */
package toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.provider.DocumentFile;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.R;

/**
 * Raw AsyncTask: the result travels as Object and is cast back to String in onPostExecute.
 */
public class SaveMediaTask extends AsyncTask {

    private Activity activity;
    private String filePath;
    private StorageHelper storage;
    /**
     * Supplied by the caller; this class never shows it, but dismisses it first in each branch of
     * showResult.
     */
    private ProgressDialog dialog;

    public SaveMediaTask(ProgressDialog dialog, Activity activity, String filePath) {
        this.filePath = filePath;
        this.dialog = dialog;
        this.activity = activity;
        this.storage = new StorageHelper(activity);
    }

    /**
     * The varargs data is ignored and the source is always filePath. Every exception is caught and
     * logged; the result is null after a save and the exception's text after a failure.
     */
    protected String saveFile(String... data) {
        try {
            File fileLocation = new File(filePath);
            InputStream inputStream = new FileInputStream(fileLocation);
            OutputStream outputStream = null;
            File file = null;
            DocumentFile documentFile = null;
            // stays true while the target already exists, so nothing gets copied
            boolean fileExists = true;

            if (storage.isMdSelected()) {
                try {
                    // findFile returns null when no file of that name exists, so the exists() call
                    // below throws and the catch creates the document; the exists() result itself
                    // is unused.
                    documentFile = storage.getDocumentFolder().findFile(fileLocation.getName());
                    documentFile.exists();
                } catch (Exception e) {
                    if (MediaUtils.isVideo(String.valueOf(fileLocation))) {
                        documentFile = storage.getDocumentFolder().createFile(activity.getResources().getString(R.string.type_video), fileLocation.getName());
                    } else {
                        documentFile = storage.getDocumentFolder().createFile(activity.getResources().getString(R.string.type_image), fileLocation.getName());
                    }
                    outputStream = activity.getContentResolver().openOutputStream(documentFile.getUri());
                    // Only a newly created target clears the flag and gets copied into.
                    fileExists = false;
                }
            } else {
                // If a file of that name is already in the save folder, outputStream stays null
                // and nothing is copied.
                file = new File(storage.getSaveDirectory() + "/" + fileLocation.getName());
                if (!file.exists()) {
                    outputStream = new FileOutputStream(file);
                    fileExists = false;
                }
            }

            if (!fileExists) {
                // Copies in 1024-byte chunks until read returns -1, so a 2500-byte file is written
                // as 1024, 1024 and 452 bytes.
                byte buffer[] = new byte[1024];
                int length;
                if (outputStream != null)
                    while ((length = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, length);
                    }
                if (outputStream != null)
                    outputStream.close();
            }
            inputStream.close();

            PathDatabase pathDatabase = new PathDatabase(activity);

            // Reached for new and existing targets alike; for an existing one a duplicate insert
            // is refused by the unique location column.
            if (storage.isMdSelected()) {
                if (documentFile != null)
                    MediaUtils.scanFile(activity, String.valueOf(documentFile.getUri()));
                if (documentFile != null)
                    pathDatabase.insertPath(String.valueOf(documentFile.getUri()));
            } else {
                // file is always set in this branch, and String.valueOf gives its path text.
                pathDatabase.insertPath(String.valueOf(file));
                MediaUtils.scanFile(activity, String.valueOf(file));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return String.valueOf(e);
        }
        return null;
    }

    /**
     * A failure from saveFile gets the save_failed toast; otherwise the text depends on filePath's
     * type. Any exception here is ignored.
     */
    protected void showResult(String data) {
        try {
            if (data != null) {
                dialog.dismiss();
                Toast.makeText(activity, activity.getResources().getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
            } else if (MediaUtils.isVideo(filePath)) {
                dialog.dismiss();
                Toast.makeText(activity, activity.getResources().getString(R.string.video_saved), Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                Toast.makeText(activity, activity.getResources().getString(R.string.photo_saved), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The callers run execute() with no arguments, which passes an Object[], so the params are
        // not handed on: saveFile ignores them and always copies filePath.
        return saveFile();
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast holds because saveFile returns only a String or null.
        showResult((String) result);
    }

    @Override
    protected void onPreExecute() {
        // Does nothing beyond the base call; showing the dialog is left to the caller.
        super.onPreExecute();
    }
}
