/*
 * Runs the DocumentsContract calls that both document types share: delete, an existence check and
 * a display-name lookup. Each query opens a cursor on the document URI with one column, reads at
 * most its first row and closes it in a finally block through closeQuietly. A failed query is
 * logged and turned into a default result, while a failed delete is rethrown unchecked.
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

@TargetApi(Build.VERSION_CODES.KITKAT)
class DocumentFileQuery
{
    public static boolean delete(Context context, Uri documentUri)
    {
        try
        {
            return DocumentsContract.deleteDocument(context.getContentResolver(), documentUri);
        } catch (FileNotFoundException e)
        {
            // Passed on unchecked, as the callers declare no checked exceptions
            throw DocumentFileQuery.<RuntimeException>rethrowUnchecked(e);
        }
    }

    /**
     * True when the query returns at least one row. Any exception is logged and gives false,
     * including a NullPointerException when the cursor is null.
     */
    public static boolean exists(Context context, Uri documentUri)
    {
        ContentResolver resolver = context.getContentResolver();
        Cursor c = null;
        boolean exists;

        try
        {
            c = resolver.query(documentUri, new String[]
                {
                    Document.COLUMN_DOCUMENT_ID
                }, null, null, null);

            if (c.getCount() > 0)
            {
                exists = true;
            } else
            {
                exists = false;
            }
        } catch (Exception e)
        {
            Log.w("DocumentFile", "Failed query: " + e);
            exists = false;
        } finally
        {
            closeQuietly(c);
        }

        return exists;
    }

    public static String getName(Context context, Uri self)
    {
        return queryName(context, self, Document.COLUMN_DISPLAY_NAME, null);
    }

    /**
     * Returns the first row's value of column. It returns defaultValue instead when there is no
     * row, the value is SQL NULL or the query fails; getName passes null as that default.
     */
    private static String queryName(Context context, Uri self, String column, String defaultValue)
    {
        ContentResolver resolver = context.getContentResolver();
        Cursor c = null;

        try
        {
            c = resolver.query(self, new String[]
                {
                    column
                }, null, null, null);

            if (c.moveToFirst() && !c.isNull(0))
            {
                defaultValue = c.getString(0);
            }
        } catch (Exception e)
        {
            Log.w("DocumentFile", "Failed query: " + e);
        } finally
        {
            closeQuietly(c);
        }

        return defaultValue;
    }

    /**
     * Closes a nullable resource, letting runtime exceptions through and discarding checked ones.
     */
    private static void closeQuietly(AutoCloseable closeable)
    {
        if (closeable == null)
            return;

        try
        {
            closeable.close();
        } catch (RuntimeException e)
        {
            throw e;
        } catch (Exception ignored)
        {
            //ignored
        }
    }

    /**
     * T is inferred as RuntimeException at the call site, so the compiler asks for no throws
     * clause. The erased cast leaves the original checked exception to propagate unchanged. The
     * RuntimeException return type lets callers write throw, so the compiler sees that the call
     * never completes normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
