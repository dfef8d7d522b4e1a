/*
 * Stand-in for the phone's documents provider of external storage (authority
 * com.android.externalstorage.documents), which Robolectric does not have. It serves one local
 * folder, external storage, under document ids "primary:" + the path relative to it, and answers
 * what DocumentFile asks: a document's id and name, a folder's children, creating and deleting a
 * document, and opening a document's file. Tests and the launcher register it with Robolectric.
 */
package com.android.externalstorage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ExternalStorageProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final String ROOT = "primary:";

    private static File file(Uri uri) {
        return new File(Environment.getExternalStorageDirectory(), DocumentsContract.getDocumentId(uri).substring(ROOT.length()));
    }

    private static String documentId(File file) {
        return ROOT + file.getPath().substring(Environment.getExternalStorageDirectory().getPath().length()).replaceFirst("^/", "");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        File file = file(uri);
        File[] files = "children".equals(uri.getLastPathSegment()) ? file.listFiles() : file.exists() ? new File[]{file} : null;
        if (files != null) {
            for (File row : files) {
                MatrixCursor.RowBuilder builder = cursor.newRow();
                builder.add(Document.COLUMN_DOCUMENT_ID, documentId(row));
                builder.add(Document.COLUMN_DISPLAY_NAME, row.getName());
            }
        }
        return cursor;
    }

    /**
     * DocumentsContract's createDocument and deleteDocument, which hand the document's Uri in the
     * extras under "uri".
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Uri uri = extras.getParcelable("uri");
        File file = file(uri);
        Bundle result = new Bundle();
        try {
            if ("android:createDocument".equals(method)) {
                File created = new File(file, extras.getString(Document.COLUMN_DISPLAY_NAME));
                boolean directory = Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE));
                if (!(directory ? created.mkdir() : created.createNewFile())) throw new IOException("exists: " + created);
                result.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(uri, documentId(created)));
            } else if ("android:deleteDocument".equals(method) && !file.delete()) {
                throw new IOException("not deleted: " + file);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
