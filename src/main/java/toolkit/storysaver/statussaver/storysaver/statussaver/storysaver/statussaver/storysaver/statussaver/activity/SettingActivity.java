/*
 * Lets the user pick where statuses are saved and clear the saved list. The phone-storage button
 * turns the StorageHelper flag off and sets its main dir to the external storage root path. The
 * folder button opens the system document-tree picker, whose result is handled in
 * onActivityResult. Delete-all asks for confirmation before PathDatabase.deleteAll runs. After
 * each change to the flag, showSaveFolder rewrites the label from isMdSelected, so the label
 * follows the stored setting rather than the button last pressed.
 */
package toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.R;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.PathDatabase;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.StorageHelper;

/**
 * Chooses where statuses are saved, phone storage or a picked document folder, and deletes all
 * saved statuses.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code matched in onActivityResult, so only the folder picker's result changes the
     * setting.
     */
    private static final int REQUEST_FOLDER = 1;
    private StorageHelper storage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Created before showSaveFolder runs, since that method reads the flag from it.
        storage = new StorageHelper(this);
        findViewById(R.id.BTNPhoneStorage).setOnClickListener(this);
        findViewById(R.id.BTNPickFolder).setOnClickListener(this);
        findViewById(R.id.BTNDeleteAll).setOnClickListener(this);
        showSaveFolder();
    }

    private void showSaveFolder() {
        ((TextView) findViewById(R.id.TVSaveFolder)).setText(storage.isMdSelected() ? R.string.document_folder : R.string.phone_storage);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.BTNPhoneStorage:
                storage.setMdSelected(false);
                // String.valueOf on the File gives its path string, so the main dir becomes the
                // external storage root path.
                storage.setMainDir(String.valueOf(Environment.getExternalStorageDirectory()));
                showSaveFolder();
                break;
            case R.id.BTNPickFolder:
                startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_FOLDER);
                break;
            case R.id.BTNDeleteAll:
                new AlertDialog.Builder(this)
                        .setMessage(getResources().getString(R.string.delete_all_confirm))
                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs only on the positive button; the negative button has a null
                                // listener, so Cancel just dismisses the dialog.
                                new PathDatabase(getApplicationContext()).deleteAll();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancle), null)
                        .show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a result other than RESULT_OK, and then the stored folder and
        // the label stay as they were.
        if (requestCode == REQUEST_FOLDER && resultCode == RESULT_OK && data != null) {
            Uri treeUri = data.getData();
            // The grant lasts across restarts, so later saves can still write into the folder.
            getContentResolver().takePersistableUriPermission(treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Stores the tree Uri in string form, in the same field phone storage fills with a
            // plain path; the flag set next tells the two apart.
            storage.setMainDir(String.valueOf(treeUri));
            storage.setMdSelected(true);
            showSaveFolder();
        }
    }
}
