package com.aldenor.orpheodroidcontroller.download.bg;

import java.io.IOException;

/** Callbacks of DownloadManager; each does nothing until overridden. */
public class DownloadAssetHandler {
    public void onDownloadedAsset(DownloadAsset downloadAsset) {
    }

    public void onDownloadedAllAssets() {
    }

    public void onDownloadError(IOException error) {
    }
}
