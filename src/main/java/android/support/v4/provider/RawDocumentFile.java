/*
 * Wraps one document URI that has no tree behind it. delete, exists and getName go through
 * DocumentFileQuery, while creating and listing children throw UnsupportedOperationException.
 */
package android.support.v4.provider;

import android.content.Context;
import android.net.Uri;

class RawDocumentFile extends DocumentFile
{
    /**
     * Used only to reach the content resolver for each query.
     */
    private Context mContext;
    private Uri mUri;

    RawDocumentFile(DocumentFile parent, Context context, Uri uri)
    {
        super(parent);
        this.mContext = context;
        this.mUri = uri;
    }

    public DocumentFile createDirectory(String displayName)
    {
        throw new UnsupportedOperationException();
    }

    public DocumentFile createFile(String mimeType, String displayName)
    {
        throw new UnsupportedOperationException();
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

    /**
     * Because this throws, the inherited findFile also throws UnsupportedOperationException.
     */
    public DocumentFile[] listFiles()
    {
        throw new UnsupportedOperationException();
    }
}
