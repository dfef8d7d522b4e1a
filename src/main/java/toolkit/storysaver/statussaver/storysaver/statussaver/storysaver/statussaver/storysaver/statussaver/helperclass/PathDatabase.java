/*
 * Keeps a SQLite table of saved media locations, each stored as Base64 of its UTF-8 bytes beside a
 * text flag copied from StorageHelper.isMdSelected at insert time. getSavedPaths decodes rows back
 * into unselected StatusItem objects, and deletePath re-encodes a path the same way so the
 * equality match on location finds its row. deleteAll works from that decoded list. It deletes
 * each file, through DocumentFile when the flag is true or as a plain File otherwise, then drops
 * the row and asks MediaUtils to rescan. A newer schema version drops the table and every saved
 * record.
 */
package toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;
import android.util.Base64;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.model.StatusItem;

public class PathDatabase extends SQLiteOpenHelper {

    private String tableName = "tbl_paths";
    private Context context;

    public PathDatabase(Context context) {
        // Database name and schema version 11; opening an existing database with a lower version
        // number runs onUpgrade, which clears the table.
        super(context, "DBInsta", null, 11);
        this.context = context;
    }

    public ArrayList<StatusItem> getSavedPaths() {
        ArrayList<StatusItem> paths = new ArrayList<>();
        String query = "select * from " + this.tableName;
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        if (cursor != null) {
            // On an empty table moveToFirst finds no row and isAfterLast is already true, so the
            // loop is skipped and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String encodedPath = cursor.getString(cursor.getColumnIndex("location"));
                // Reverses insertPath. With Base64.DEFAULT the stored text ends in a newline, so
                // the path /x is stored as L3g= plus a newline.
                byte[] decodedBytes = Base64.decode(encodedPath, Base64.DEFAULT);
                try {
                    String decodedString = new String(decodedBytes, "UTF-8");
                    // Every item starts unselected. The permission flag is parsed from the
                    // stored text, and anything other than "true" reads as false.
                    paths.add(new StatusItem(decodedString, false, Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("permission")))));
                } catch (UnsupportedEncodingException e) {
                    // A row that fails to decode is left out, but the cursor still advances below.
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return paths;
    }

    public void insertPath(String path) {
        byte[] bytes = new byte[0];
        try {
            bytes = String.valueOf(path).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            String encodedPath = Base64.encodeToString(bytes, Base64.DEFAULT);
            SQLiteDatabase writableDatabase = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("location", encodedPath);
            // Records the storage mode at insert time, so deleteAll later knows whether the path
            // is a document URI or a file path.
            contentValues.put("permission", String.valueOf(new StorageHelper(context).isMdSelected()));
            // location is unique, so inserting a path already stored fails inside insert, which
            // returns -1 instead of throwing; the old row and its flag stay.
            writableDatabase.insert(this.tableName, null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAll() {
        // The rows are read into a list first, so deleting rows inside the loop does not disturb
        // the iteration.
        ArrayList<StatusItem> savedPaths = getSavedPaths();
        for (int i = 0; i < savedPaths.size(); i++) {
            StatusItem statusItem = savedPaths.get(i);
            if (statusItem.getPermission()) {
                DocumentFile.fromSingleUri(context, Uri.parse(statusItem.getPath())).delete();
            } else {
                new File(statusItem.getPath()).delete();
            }
            // The row is removed whatever the file deletion returned, since both delete results
            // are ignored.
            deletePath(statusItem.getPath());
            String mimeType = "image/*";
            if (statusItem.getPath().endsWith(".mp4")) {
                mimeType = "video/*";
            }
            MediaUtils.scanFileWithMimeType(context, new File(statusItem.getPath()), mimeType);
        }
    }

    public void deletePath(String path) {
        SQLiteDatabase writableDatabase;
        try {
            byte[] bytes = new byte[0];
            try {
                bytes = String.valueOf(path).getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Must use the same charset and Base64 flags as insertPath, or the encoded text would
            // not equal the stored location.
            String encodedString = Base64.encodeToString(bytes, Base64.DEFAULT);
            writableDatabase = getWritableDatabase();
            String query = "SELECT location FROM " + tableName + " WHERE location=?";
            Cursor cursor = writableDatabase.rawQuery(query, new String[]{encodedString});
            // The delete runs only when a matching row exists; moving to the first row has no part
            // in it.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                writableDatabase.delete(tableName, "location=?", new String[]{encodedString});
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // permission holds the text true or false, which getSavedPaths parses back.
        sqLiteDatabase.execSQL("create table " + this.tableName + " (id integer primary key autoincrement, location text not null unique, permission text not null);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Ignores oldVersion and newVersion, so every upgrade loses all saved rows.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + this.tableName);
        onCreate(sqLiteDatabase);
    }
}
