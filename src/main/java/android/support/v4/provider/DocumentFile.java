/*
 * Wraps a document behind a content URI as a node that can be created, listed, searched by name,
 * queried and deleted. The two factories pick the concrete type by API level and return null below
 * it. Subclasses do the platform work, while findFile uses only listFiles and getName, so it works
 * for any subclass whose listFiles works.
 */
package android.support.v4.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.io.FileNotFoundException;

public abstract class DocumentFile
{
    /**
     * Parent node given at construction. Both factories pass null, and TreeDocumentFile passes
     * itself for each child it creates.
     */
    private final DocumentFile mParent;

    DocumentFile(DocumentFile parent)
    {
        this.mParent = parent;
    }

    public static DocumentFile fromSingleUri(Context context, Uri singleUri)
    {
        DocumentFile documentFile;
        // Below API 19 (KITKAT) the result is null, so callers must check for it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            documentFile = new RawDocumentFile(null, context, singleUri);
        else
            documentFile = null;

        return documentFile;
    }

    public static DocumentFile fromTreeUri(Context context, Uri treeUri)
    {
        DocumentFile documentFile;
        // Below API 21 (LOLLIPOP) the result is null. Otherwise the tree URI is first turned into
        // the document URI of the tree's root.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            documentFile = new TreeDocumentFile(null, context, TreeDocumentUtils.buildTreeDocumentUri(treeUri));
        else
            documentFile = null;

        return documentFile;
    }

    public abstract DocumentFile createDirectory(String displayName)
        throws FileNotFoundException;

    public abstract DocumentFile createFile(String mimeType, String displayName)
        throws FileNotFoundException;

    /**
     * Scans listFiles in order and returns the first child whose display name equals displayName,
     * or null if none does. displayName must be non-null, and if a subclass's listFiles throws,
     * this method throws too.
     */
    public DocumentFile findFile(String displayName)
    {
        DocumentFile children[];
        int len;
        int i;
        children = listFiles();
        len = children.length;
        i = 0;
        DocumentFile childFile;

        do
        {
            if(i >= len)
            {
                break;
            }

            childFile = children[i];
            if(displayName.equals(childFile.getName()))
            {
                return childFile;
            }

            i++;
        }
        while(true);

        return null;
    }

    public abstract boolean delete();

    public abstract boolean exists();

    public abstract String getName();

    public abstract Uri getUri();

    public abstract DocumentFile[] listFiles();
}
