package com.aldenor.orpheodroidcontroller.persistence;

import com.aldenor.orpheodroidmodel.SourceDB;

import java.io.IOException;
import java.io.InputStream;

/** Stored copies of the assets' sources, by source URI. */
public interface IDataPersistence {
    /** Calls handler.onSuccessLoadSource with the stored copy of uri, or with null when none is stored. */
    void getSourceByUri(String uri, PersistenceHandler handler);

    /** Stores data as the copy of uri, replacing any earlier one. */
    SourceDB saveSource(String uri, InputStream data) throws IOException;
}
