package com.aldenor.orpheodroidui.presenters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidutils.ImageFactory;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/** Gets assets' files and images: the first source is downloaded when it isn't stored yet. */
public class AssetPresenter {
    private static final String LOG_TAG = "AssetPresenter";

    public void getBitmapFromAsset(Context context, Asset asset, Consumer<Bitmap> callback) {
        getBitmapFromAsset(context, asset, new DataFilesPersistence(context), callback);
    }

    /** Loads the image off the main thread, then hands it to callback on the main thread; a failure is logged. */
    public void getBitmapFromAsset(Context context, Asset asset, IDataPersistence persistence, Consumer<Bitmap> callback) {
        Single.fromCallable(() -> getBitmap(context, asset, persistence))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback, e -> Log.w(LOG_TAG, "Failed to load the image of " + asset.getId(), e));
    }

    /** The decoded image of the asset, or null; this blocks while it downloads. */
    public Bitmap getBitmap(Context context, Asset asset, IDataPersistence persistence) {
        String path = getFilePath(context, asset, persistence);
        return path == null ? null : ImageFactory.createBitmapFromFilePath(context, path);
    }

    /** The path of the stored copy of the asset's first source, or null when it can't be had; this blocks while it downloads. */
    public String getFilePath(Context context, Asset asset, IDataPersistence persistence) {
        DownloadManager.getInstance().downloadAsset(context, asset, persistence, new DownloadAssetHandler());
        String[] path = {null};
        persistence.getSourceByUri(asset.getSourceList().get(0).getUri(), new PersistenceHandler() {
            @Override
            public void onSuccessLoadSource(SourceDB source) {
                path[0] = source == null ? null : source.getFilePath();
            }
        });
        return path[0];
    }
}
