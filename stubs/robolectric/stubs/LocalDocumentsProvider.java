// Stand-in for the system's documents provider behind ACTION_OPEN_DOCUMENT_TREE (the external storage
// provider), which the Robolectric host lacks: it serves one local folder under the same authority and
// "primary:" + relative path document ids, and really lists, creates, opens and deletes its files.
// Register(folder) installs it for the running test and returns the tree Uri the picker hands back.
package stubs;

import android.Manifest;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;
import android.webkit.MimeTypeMap;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class LocalDocumentsProvider extends DocumentsProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final String ROOT_ID = "primary:";
    private static final String[] DOCUMENT_COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE,
            Document.COLUMN_DISPLAY_NAME, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS, Document.COLUMN_SIZE};
    private static File served;

    public static Uri Register(File folder) {
        served = folder;
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(LocalDocumentsProvider.class).create(info);
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, ROOT_ID);
    }

    private static File GetFile(String documentId) {
        return new File(served, documentId.substring(ROOT_ID.length()));
    }

    private static String GetDocumentId(File file) {
        return ROOT_ID + file.getAbsolutePath().substring(served.getAbsolutePath().length()).replaceFirst("^/", "");
    }

    private static void AddRow(MatrixCursor cursor, File file) {
        String name = file.getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        int flags = Document.FLAG_SUPPORTS_DELETE | (file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE);
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, GetDocumentId(file)).add(Document.COLUMN_DISPLAY_NAME, name)
                .add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : type == null ? "application/octet-stream" : type)
                .add(Document.COLUMN_LAST_MODIFIED, file.lastModified()).add(Document.COLUMN_FLAGS, flags).add(Document.COLUMN_SIZE, file.length());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        MatrixCursor cursor = new MatrixCursor(new String[] {Root.COLUMN_ROOT_ID, Root.COLUMN_DOCUMENT_ID, Root.COLUMN_TITLE, Root.COLUMN_FLAGS});
        cursor.newRow().add("primary").add(ROOT_ID).add(served.getName()).add(Root.FLAG_SUPPORTS_CREATE | Root.FLAG_SUPPORTS_IS_CHILD);
        return cursor;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
        File file = GetFile(documentId);
        // A missing file gives an empty cursor here, whereas the system's external storage
        // provider throws FileNotFoundException.
        if (file.exists()) AddRow(cursor, file);
        return cursor;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
        File[] children = GetFile(parentDocumentId).listFiles();
        if (children != null) {
            for (File child : children) AddRow(cursor, child);
        }
        return cursor;
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        // A plain prefix test, so "primary:Pic" counts as the parent of "primary:Pictures"; the
        // system provider checks real path containment.
        return documentId.startsWith(parentDocumentId);
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        return ParcelFileDescriptor.open(GetFile(documentId), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException {
        File file = new File(GetFile(parentDocumentId), displayName);
        try {
            // A name that is already taken throws here; the system provider instead picks a unique
            // name.
            if (Document.MIME_TYPE_DIR.equals(mimeType) ? !file.mkdir() : !file.createNewFile()) throw new FileNotFoundException("cannot create " + file);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return GetDocumentId(file);
    }

    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        Delete(GetFile(documentId));
    }

    private static void Delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) Delete(child);
        }
        file.delete();
    }
}
