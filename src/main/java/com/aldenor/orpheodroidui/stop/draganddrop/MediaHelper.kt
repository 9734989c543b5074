/*
 * Turns callback-based lookups, asset downloads and MediaPlayer setup into RxJava sources.
 * getLoadSource and downloadAsset each bridge one handler callback into a Single.
 * createMediaPlayer builds, prepares and starts a player, then emits it. The player's disposal
 * goes through PlayerDisposable, and its error and completion events reach the emitter through the
 * player listeners.
 */
package com.aldenor.orpheodroidui.stop.draganddrop

import android.content.Context
import android.media.MediaPlayer

import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidmodel.SourceDB
import com.aldenor.orpheodroidmodel.tourml.Asset

import io.reactivex.Observable
import io.reactivex.Single

import java.io.IOException

class MediaHelper {

    companion object {

        /**
         * Only the first entry of asset.sourceList is looked up, so an empty list throws inside
         * create, which Single.create delivers as an error. No other handler callback is
         * overridden here, so onSuccessLoadSource is the only way this Single completes.
         */
        fun getLoadSource(dataPersistence: IDataPersistence, asset: Asset): Single<SourceDB> = Single.create<SourceDB> {
            val sourceURI = asset.sourceList[0]
            dataPersistence.getSourceByUri(sourceURI.uri, object: PersistenceHandler(){
                override fun onSuccessLoadSource(source: SourceDB) {
                    it.onSuccess(source)
                }
            })
        }

        /**
         * Succeeds once DownloadManager reports the asset as downloaded, or fails with the error that
         * it reports.
         */
        fun downloadAsset(context: Context, asset: Asset, dataPersistence: IDataPersistence): Single<DownloadAsset> =
                Single.create<DownloadAsset> {
                    DownloadManager.getInstance()
                            .downloadAsset(context, asset, dataPersistence, object : DownloadAssetHandler() {
                                override fun onDownloadedAsset(downloadAsset: DownloadAsset) {
                                    it.onSuccess(downloadAsset)
                                }

                                override fun onDownloadError(error: IOException) {
                                    it.onError(error)
                                }
                            })
                }

        /**
         * The default of -1 means play from the start; any other value is passed to
         * MediaPlayer.seekTo as a position in milliseconds.
         */
        fun createMediaPlayer(audioFilePath: String, previousPosition: Int = -1): Observable<MediaPlayer> {
            return Observable.create<MediaPlayer> {
                val mediaPlayer = MediaPlayer()

                // The disposable and both listeners are attached before setDataSource and prepare,
                // so they are in place even if preparation throws.
                it.setDisposable(PlayerDisposable(mediaPlayer))
                mediaPlayer.setOnErrorListener(PlayerErrorListener(it))
                mediaPlayer.setOnCompletionListener(PlayerCompletionListener(it))

                mediaPlayer.setDataSource(audioFilePath)
                // prepare is synchronous and blocks whichever thread subscribes; an exception here
                // reaches the subscriber as onError through Observable.create.
                mediaPlayer.prepare()
                if(previousPosition != -1){
                    mediaPlayer.seekTo(previousPosition)
                }
                mediaPlayer.start()
                // The player is emitted only after start, so subscribers receive one that is
                // already playing.
                it.onNext(mediaPlayer)
            }

        }
    }
}
