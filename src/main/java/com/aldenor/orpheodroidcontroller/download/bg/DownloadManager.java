package com.aldenor.orpheodroidcontroller.download.bg;

import android.content.Context;
import android.util.Log;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.AssetRef;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Stores copies of the assets' first sources (any URL the platform opens: file:, http:, ...).
 * The work runs in the calling thread, so callers on the main thread move it off first; the
 * handler is called before the method returns.
 */
public class DownloadManager {
    private static final String LOG_TAG = "DownloadManager";
    private static final DownloadManager INSTANCE = new DownloadManager();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /** Stores the asset's source unless it is stored already, then reports it. A failure is logged and reported to onDownloadError. */
    public void downloadAsset(Context context, Asset asset, IDataPersistence persistence, DownloadAssetHandler handler) {
        download(asset, null, persistence, handler);
    }

    /** downloadAsset for each asset with a source that the stop references, then onDownloadedAllAssets. */
    public void downloadStopAssets(Context context, Tour tour, Stop stop, IDataPersistence persistence, DownloadAssetHandler handler) {
        for (AssetRef ref : stop.getAssetRefList()) {
            Asset asset = TourMLManager.getInstance().getAssetById(tour, ref.getId());
            if (asset != null && !asset.getSourceList().isEmpty()) {
                download(asset, ref, persistence, handler);
            }
        }
        handler.onDownloadedAllAssets();
    }

    private void download(Asset asset, AssetRef ref, IDataPersistence persistence, DownloadAssetHandler handler) {
        String uri = asset.getSourceList().get(0).getUri();
        boolean[] stored = {false};
        persistence.getSourceByUri(uri, new PersistenceHandler() {
            @Override
            public void onSuccessLoadSource(SourceDB source) {
                stored[0] = source != null;
            }
        });
        try {
            if (!stored[0]) {
                try (InputStream in = new URL(uri).openStream()) {
                    persistence.saveSource(uri, in);
                }
            }
        } catch (IOException e) {
            Log.w(LOG_TAG, "Failed to download " + uri, e);
            handler.onDownloadError(e);
            return;
        }
        handler.onDownloadedAsset(new DownloadAsset(asset, ref));
    }
}
