/*
 * Stores each source's bytes in a "sources" folder under the app's files dir, naming the file by a
 * name-based UUID of its URI so that the same URI always maps to the same file; getSourceByUri
 * reports a copy only when that file exists.
 */
package com.aldenor.orpheodroidcontroller.persistence.files;

import android.content.Context;

import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Keeps each source's copy in the app's files dir, in a file named after its URI. */
public class DataFilesPersistence implements IDataPersistence {
    private final File dir;

    public DataFilesPersistence(Context context) {
        dir = new File(context.getFilesDir(), "sources");
    }

    @Override
    public void getSourceByUri(String uri, PersistenceHandler handler) {
        File file = fileFor(uri);
        // The handler is called before this method returns, which DownloadManager relies on when
        // it reads the result right after the call.
        handler.onSuccessLoadSource(file.isFile() ? new SourceDB(uri, file.getPath()) : null);
    }

    @Override
    public SourceDB saveSource(String uri, InputStream data) throws IOException {
        File file = fileFor(uri);
        // The folder doesn't exist before the first save, and FileOutputStream would fail without
        // it; mkdirs does nothing when it is already there.
        dir.mkdirs();
        // Opening the stream truncates an earlier copy, which gives the replacing rule of
        // IDataPersistence; data is left open for the caller to close.
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = data.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return new SourceDB(uri, file.getPath());
    }

    private File fileFor(String uri) {
        // nameUUIDFromBytes gives the same name for the same URI bytes, a fixed-length name made
        // only of hex digits and dashes, whatever slashes or colons the URI holds.
        return new File(dir, UUID.nameUUIDFromBytes(uri.getBytes(StandardCharsets.UTF_8)).toString());
    }
}
