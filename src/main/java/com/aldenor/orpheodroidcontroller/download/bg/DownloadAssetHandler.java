package com.aldenor.orpheodroidcontroller.download.bg;

/** Callbacks of DownloadManager; each does nothing until overridden. */
public class DownloadAssetHandler {
    public void onDownloadedAsset(DownloadAsset downloadAsset) {
    }

    public void onDownloadedAllAssets() {
    }
}
