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

/**
 * Stores each saved path as UTF-8 encoded with Base64, plus the isMdSelected value at save time as
 * "true" or "false" text.
 */
public class PathDatabase extends SQLiteOpenHelper {

    private String tableName = "tbl_paths";
    private Context context;

    public PathDatabase(Context context) {
        // Changing the version 11 runs onUpgrade, which drops the table and every recorded path.
        super(context, "DBInsta", null, 11);
        this.context = context;
    }

    public ArrayList<StatusItem> getSavedPaths() {
        ArrayList<StatusItem> arrayList = new ArrayList<>();
        String str = "select * from " + this.tableName;
        Cursor rawQuery = getReadableDatabase().rawQuery(str, null);
        if (rawQuery != null) {
            rawQuery.moveToFirst();
            while (!rawQuery.isAfterLast()) {
                String string = rawQuery.getString(rawQuery.getColumnIndex("location"));
                byte[] decodedBytes = Base64.decode(string, Base64.DEFAULT);
                try {
                    String decodedString = new String(decodedBytes, "UTF-8");
                    // Every item starts unselected. The permission flag is parsed from the
                    // stored text, and anything other than "true" reads as false.
                    arrayList.add(new StatusItem(decodedString, false, Boolean.parseBoolean(rawQuery.getString(rawQuery.getColumnIndex("permission")))));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                rawQuery.moveToNext();
            }
            rawQuery.close();
        }
        return arrayList;
    }

    public void insertPath(String str) {
        byte[] b = new byte[0];
        try {
            b = String.valueOf(str).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            // Base64.DEFAULT adds a trailing newline. deletePath finds rows by re-encoding with
            // the same flag, so both must stay identical.
            String ss = Base64.encodeToString(b, Base64.DEFAULT);
            SQLiteDatabase writableDatabase = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("location", ss);
            // This flag is stored per row. deleteAll later uses it to choose how to delete the
            // file.
            contentValues.put("permission", String.valueOf(new StorageHelper(context).isMdSelected()));
            writableDatabase.insert(this.tableName, null, contentValues);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void deleteAll() {
        ArrayList<StatusItem> savedPaths = getSavedPaths();
        for (int i = 0; i < savedPaths.size(); i++) {
            StatusItem statusItem = savedPaths.get(i);
            // Document-folder entries are deleted through their URI and others as plain files. In
            // both cases the row is removed and a rescan requested. Only .mp4 paths are rescanned
            // as video.
            if (statusItem.getPermission()) {
                DocumentFile.fromSingleUri(context, Uri.parse(statusItem.getPath())).delete();
            } else {
                new File(statusItem.getPath()).delete();
            }
            deletePath(statusItem.getPath());
            String str = "image/*";
            if (statusItem.getPath().endsWith(".mp4")) {
                str = "video/*";
            }
            MediaUtils.scanFileWithMimeType(context, new File(statusItem.getPath()), str);
        }
    }

    public void deletePath(String str) {
        SQLiteDatabase writableDatabase;
        try {
            byte[] b = new byte[0];
            try {
                b = String.valueOf(str).getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String encodedString = Base64.encodeToString(b, Base64.DEFAULT);
            writableDatabase = getWritableDatabase();
            String str2 = "SELECT location FROM " + tableName + " WHERE location=?";
            Cursor rawQuery = writableDatabase.rawQuery(str2, new String[]{encodedString});
            // The delete runs only when a matching row exists. With no match, nothing changes.
            if (rawQuery.getCount() > 0) {
                rawQuery.moveToFirst();
                writableDatabase.delete(tableName, "location=?", new String[]{encodedString});
            }
            rawQuery.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table " + this.tableName + " (id integer primary key autoincrement, location text not null unique, permission text not null);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {
        // Any version change wipes the saved-path history instead of migrating it.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + this.tableName);
        onCreate(sqLiteDatabase);
    }
}
