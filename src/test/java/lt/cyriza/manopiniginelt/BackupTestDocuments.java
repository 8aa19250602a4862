/*
 * Serves a single tree whose root is a directory on disk, with children addressed as "root/" plus
 * a file name. createDocument makes an empty file there and openDocument opens it in the asked
 * mode, or read-only when readOnly is set. queryDocument reports the id and file name, while roots
 * and child listings come back empty. folder and readOnly are static, so the test sets them before
 * the provider is used.
 */
package lt.cyriza.manopiniginelt;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Test stand-in for the system's document provider: one tree, "root", backed by {@link #folder}.
 * A child's document id is "root/" + its file name.
 */
public class BackupTestDocuments extends DocumentsProvider {
    /**
     * Must match the authority in the ProviderInfo the test registers, or picked URIs will not
     * reach this class.
     */
    static final String AUTHORITY = "lt.cyriza.manopiniginelt.test.documents";
    static File folder;
    /** When set, documents open for reading only, so writing them fails. */
    static boolean readOnly;

    /**
     * "root" maps to the folder itself; "root/a.bak" loses its first five characters and becomes
     * the file a.bak inside it.
     */
    private static File file(String documentId) {
        return documentId.equals("root") ? folder : new File(folder, documentId.substring(5));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        // Roots and children are listed as empty cursors.
        return new MatrixCursor(new String[]{"root_id"});
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) {
        MatrixCursor c = new MatrixCursor(new String[]{Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME});
        c.addRow(new Object[]{documentId, file(documentId).getName()});
        return c;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
        return new MatrixCursor(new String[]{Document.COLUMN_DOCUMENT_ID});
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        // "root/a.bak" is a child of "root" because it starts with "root/".
        return documentId.startsWith(parentDocumentId + "/");
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException {
        try {
            // An existing file is kept as is. A missing folder makes createNewFile throw, which is
            // rethrown as FileNotFoundException so the caller sees a failed create.
            new File(folder, displayName).createNewFile();
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return "root/" + displayName;
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        // readOnly overrides any requested mode, so a write through the descriptor fails while the
        // open itself succeeds.
        return ParcelFileDescriptor.open(file(documentId), readOnly ? ParcelFileDescriptor.MODE_READ_ONLY : ParcelFileDescriptor.parseMode(mode));
    }
}
