/*
 * Wraps a document inside a granted document tree, so it can create and list children as well as
 * answer the same queries as a single document. Each child is a new TreeDocumentFile that shares
 * this context and takes this node as its parent.
 */
package android.support.v4.provider;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;

class TreeDocumentFile extends DocumentFile
{
    private Context mContext;
    private Uri mUri;

    TreeDocumentFile(DocumentFile parent, Context context, Uri uri)
    {
        super(parent);
        this.mContext = context;
        this.mUri = uri;
    }

    public DocumentFile createDirectory(String displayName)
            throws FileNotFoundException
    {
        // When the provider returns a null URI, this returns null instead of a child object.
        Uri result = TreeDocumentUtils.createDirectory(mContext, mUri, displayName);

        if (result != null)
        {
            return new TreeDocumentFile(this, mContext, result);
        }

        return null;
    }

    public DocumentFile createFile(String mimeType, String displayName)
            throws FileNotFoundException
    {
        Uri result = TreeDocumentUtils.createDocument(mContext, mUri, mimeType, displayName);

        if (result != null)
        {
            return new TreeDocumentFile(this, mContext, result);
        }

        return null;
    }

    // Deletes the document and reports whether that succeeded
    public boolean delete()
    {
        return DocumentFileQuery.delete(mContext, mUri);
    }

    public boolean exists()
    {
        return DocumentFileQuery.exists(mContext, mUri);
    }

    public String getName()
    {
        return DocumentFileQuery.getName(mContext, mUri);
    }

    public Uri getUri()
    {
        return mUri;
    }

    public DocumentFile[] listFiles()
    {
        // Builds one child wrapper per URI, in the order the query returned them. A failed query
        // gives an empty or partial array rather than an exception.
        Uri[] result = TreeDocumentUtils.listChildren(mContext, mUri);
        DocumentFile[] resultFiles = new DocumentFile[result.length];

        for (int i = 0; i < result.length; i++)
        {
            resultFiles[i] = new TreeDocumentFile(this, mContext, result[i]);
        }

        return resultFiles;
    }
}
