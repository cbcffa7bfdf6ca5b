// Part of the documents provider stand-in: Robolectric's content resolver calls a provider's pre-Android-O
// query forms, which DocumentsProvider refuses; this shadow hands them to its Bundle form, as the system does.
// Enabled for every test with shadows= in robolectric.properties.
package stubs;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.DocumentsProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(DocumentsProvider.class)
public class ShadowDocumentsProvider {
    @RealObject private DocumentsProvider provider;

    @Implementation
    protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return provider.query(uri, projection, new Bundle(), null);
    }

    @Implementation
    protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, CancellationSignal signal) {
        return provider.query(uri, projection, new Bundle(), signal);
    }
}
