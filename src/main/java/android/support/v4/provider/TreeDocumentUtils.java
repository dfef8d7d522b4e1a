/*
 * Wraps the DocumentsContract calls used on document trees. They create a document or directory
 * under a parent, convert a granted tree URI into the URI of its root document, and list a
 * document's children. Each child URI is rebuilt on the same tree URI, so it can be queried and
 * listed again the same way.
 */
package android.support.v4.provider;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.util.Log;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class TreeDocumentUtils
{
    /**
     * A directory is a document with the directory MIME type, so this calls createDocument with
     * that type.
     */
    public static Uri createDirectory(Context context, Uri parentDocumentUri, String displayName)
            throws FileNotFoundException
    {
        return createDocument(context, parentDocumentUri,
                Document.MIME_TYPE_DIR, displayName);
    }

    public static Uri createDocument(Context context, Uri parentDocumentUri, String mimeType,
                                     String displayName) throws FileNotFoundException
    {
        return DocumentsContract.createDocument(context.getContentResolver(),
                parentDocumentUri, mimeType, displayName);
    }

    /**
     * Takes the tree's document ID from the tree URI and builds the URI of that document within
     * the tree, which is the form the other methods here expect.
     */
    public static Uri buildTreeDocumentUri(Uri treeUri)
    {
        return DocumentsContract.buildDocumentUriUsingTree(treeUri,
                DocumentsContract.getTreeDocumentId(treeUri));
    }

    /**
     * Same rules as in DocumentFileQuery: null is skipped, runtime exceptions pass through and
     * checked ones are dropped.
     */
    private static void closeQuietly(AutoCloseable closeable)
    {
        if (closeable == null)
        {
            return;
        }

        try
        {
            closeable.close();
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception ignored)
        {
            //ignored
        }
    }

    /**
     * Queries the children of self by self's own document ID and builds a tree document URI from
     * each row's ID. If an exception occurs partway through the cursor, it is logged and the URIs
     * gathered before it are still returned. A failure therefore yields an empty or partial array
     * rather than throwing.
     */
    public static Uri[] listChildren(Context context, Uri self)
    {
        ContentResolver resolver = context.getContentResolver();

        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(self,
                DocumentsContract.getDocumentId(self));

        List<Uri> uris = new ArrayList<Uri>();
        Cursor c = null;

        try
        {
            c = resolver.query(childrenUri, new String[]
                {
                    DocumentsContract.Document.COLUMN_DOCUMENT_ID
                }, null, null, null);

            while (c.moveToNext())
            {
                final String wholeID = c.getString(0);
                final Uri withAppendedID = DocumentsContract.buildDocumentUriUsingTree(self,
                        wholeID);

                uris.add(withAppendedID);
            }
        }
        catch (Exception e)
        {
            Log.w("DocumentFile", "Failed query: " + e);
        }
        finally
        {
            closeQuietly(c);
        }

        return uris.toArray(new Uri[uris.size()]);
    }
}
