package com.aldenor.orpheodroidcontroller.persistence;

import com.aldenor.orpheodroidmodel.SourceDB;

/** Callbacks of IDataPersistence; each does nothing until overridden. */
public class PersistenceHandler {
    public void onSuccessLoadSource(SourceDB source) {
    }
}
