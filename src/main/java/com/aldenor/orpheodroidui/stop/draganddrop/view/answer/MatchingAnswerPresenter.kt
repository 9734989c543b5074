/*
 * Loads a stop's answer for the drag-and-drop matching screen. It downloads the stop's audio
 * asset, finds the local file and plays it from a saved position. Separately, it downloads the
 * stop's assets and decodes the first image one into a Bitmap for the view. Callback-based
 * download and persistence calls are wrapped in Rx sources, and every subscription goes into one
 * CompositeDisposable. setView must run before loadAnswer, because both lateinit fields are set
 * there.
 */
package com.aldenor.orpheodroidui.stop.draganddrop.view.answer

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.util.Log

import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence
import com.aldenor.orpheodroidmodel.SourceDB
import com.aldenor.orpheodroidmodel.tourml.Asset
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidmodel.tourml.Tour
import com.aldenor.orpheodroidui.stop.draganddrop.Optional
import com.aldenor.orpheodroidutils.ImageFactory

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import java.io.IOException

class MatchingAnswerPresenter  {

    private lateinit var view: MatchingAnswerView
    private val compositeDisposable = CompositeDisposable()
    /**
     * Built in setView from the view's context and used by every download and source lookup below.
     */
    private lateinit var dataPersistence: DataFilesPersistence
    /**
     * Set only once the audio source is resolved, and read by createMediaPlayer when its
     * subscription starts.
     */
    private var audioFilePath: String? = null
    fun setView(view: MatchingAnswerView) {
        this.view = view
        dataPersistence = DataFilesPersistence(view.context())
    }
    /**
     * Disposing the composite also disposes each player subscription, which releases its
     * MediaPlayer; anything added to the composite afterwards is disposed at once.
     */
    fun destroy() {
        compositeDisposable.dispose()
    }
    /**
     * previousPosition is a playback offset in milliseconds for MediaPlayer.seekTo, where -1 means
     * start from the beginning; the image load runs whether or not an audio asset exists.
     */
    fun loadAnswer(mStop: Stop, mTour: Tour, previousPosition: Int){
        val asset = TourMLManager.getInstance().getAsset(mTour, mStop, view.getPropKey("audio"))
        if (asset != null) {
            val disposable = downloadAsset(view.context(), asset)
                .flatMap<SourceDB> { getLoadSource(dataPersistence, asset) }
                .subscribe({ sourceDB ->
                    audioFilePath = sourceDB.filePath
                    // The player is subscribed inside the outer callback, so it is created only
                    // after audioFilePath has been stored; completion is ignored and only errors
                    // are logged.
                    compositeDisposable.add(createMediaPlayer(previousPosition).subscribe({}, { error ->
                        Log.e("MatchingAnswerPresenter", "Audio playing error", error)
                    }))
                }, { error -> Log.e("MatchingAnswerPresenter", "Audio loading error", error) })
            compositeDisposable.add(disposable)
        }
        loadImage(mStop, mTour)
    }
    private fun loadImage(mStop: Stop, mTour: Tour){
        // Keeps the first downloaded asset whose usage equals the view's image key. If none
        // matches, the empty Maybe makes flatMapSingle signal an error, which AnswerObserver logs
        // instead of rendering.
        compositeDisposable.add(downloadAnswerAssets(view.context(), mTour, mStop)
            .filter { it.assetRef.usage == view.getPropKey("image") }
            .firstElement()
            .flatMapSingle{ asset -> getImageFromAsset(asset)}
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(AnswerObserver()))
    }
    fun downloadAnswerAssets(
        context: Context, mTour: Tour, mStop: Stop
    ): Observable<DownloadAsset> {
        // Emits each asset as the download manager reports it and completes once all stop assets
        // are reported, so firstElement sees a finite stream.
        return Observable.create { e: ObservableEmitter<DownloadAsset> ->
            DownloadManager.getInstance().downloadStopAssets(
                context, mTour, mStop, dataPersistence,
                object : DownloadAssetHandler() {
                    override fun onDownloadedAsset(downloadAsset: DownloadAsset) {
                        e.onNext(downloadAsset)
                    }

                    override fun onDownloadedAllAssets() {
                        e.onComplete()
                    }
                })
        }
    }
    /**
     * Resolves the asset's first source through persistence and decodes its file. A null source
     * list, a null first source or a null stored source each yield an empty Optional rather than
     * an error.
     */
    private fun getImageFromAsset(asset: DownloadAsset?): Single<Optional<Bitmap>> {
        return Single.create { e: SingleEmitter<Optional<Bitmap>> ->
            try {
                if (asset!!.asset.sourceList == null || asset.asset.sourceList[0] == null) {
                    e.onSuccess(Optional())
                    return@create
                }
                dataPersistence.getSourceByUri(
                    asset.asset.sourceList[0]!!.uri,
                    object : PersistenceHandler() {
                        override fun onSuccessLoadSource(source: SourceDB?) {
                            try {
                                if (source != null) {
                                    val imgBitmap = ImageFactory.createBitmapFromFilePath(
                                        view.context(),
                                        source.getFilePath()
                                    )
                                    e.onSuccess(Optional(imgBitmap))
                                } else {
                                    e.onSuccess(Optional())
                                }
                            } catch (exception: Throwable) {
                                // Exceptions thrown inside the persistence callback, such as from
                                // decoding, go to the Single instead of the handler's caller.
                                e.onError(exception)
                            }
                        }
                    })
            } catch (exception: Throwable) {
                e.onError(exception)
            }
        }
    }
    /**
     * Each subscription builds a new player, prepares audioFilePath synchronously on the
     * subscribing thread, starts it and then emits it; the stream completes when playback ends.
     */
    private fun createMediaPlayer(previousPosition: Int = -1): Observable<MediaPlayer> {
        return Observable.create { subscriber ->
            val mPlayer = MediaPlayer()
            // releases the player when the subscription is disposed
            subscriber.setDisposable(object : Disposable {
                private var disposed = false

                override fun dispose() {
                    mPlayer.release()
                    disposed = true
                }

                override fun isDisposed(): Boolean = disposed
            })

            mPlayer.setOnErrorListener(MediaPlayer.OnErrorListener { _, what, extra ->
                subscriber.onError(Exception("MediaPlayer error: $what, $extra"))
                // Returning true marks the error as handled, so the completion listener is not
                // also called after onError.
                true
            })
            mPlayer.setOnCompletionListener(MediaPlayer.OnCompletionListener {
                subscriber.onComplete()
            })

            mPlayer.setDataSource(audioFilePath)
            mPlayer.prepare()
            // For example, a saved position of 12000 seeks 12 seconds in before starting, while
            // the default -1 skips the seek.
            if (previousPosition != -1) {
                mPlayer.seekTo(previousPosition)
            }
            mPlayer.start()

            subscriber.onNext(mPlayer)
        }
    }
    /**
     * Looks up the stored source for the asset's first source uri and emits it through the success
     * callback, the only callback overridden here.
     */
    fun getLoadSource(dataPersistence: IDataPersistence, asset: Asset):  Single<SourceDB> {
        return Single.create { emitter: SingleEmitter<SourceDB> ->
            dataPersistence.getSourceByUri(
                asset.sourceList[0].uri,
                object : PersistenceHandler() {
                    override fun onSuccessLoadSource(source: SourceDB) {
                        emitter.onSuccess(source)
                    }
                })
        }
    }
    /**
     * Succeeds on the first downloaded-asset callback and fails with the IOException the manager
     * reports.
     */
    private fun downloadAsset(context: Context, asset: Asset?): Single<DownloadAsset> {
        return Single.create { emitter: SingleEmitter<DownloadAsset> ->
            DownloadManager.getInstance().downloadAsset(
                context, asset, dataPersistence,
                object : DownloadAssetHandler() {
                    override fun onDownloadedAsset(downloadAsset: DownloadAsset) {
                        emitter.onSuccess(downloadAsset)
                    }

                    override fun onDownloadError(error: IOException) {
                        emitter.onError(error)
                    }
                })
        }
    }
    /**
     * Passes the decoded image, present or empty, to the view; failures from download, lookup or
     * decoding are only logged.
     */
    inner class AnswerObserver : DisposableSingleObserver<Optional<Bitmap>>() {
        override fun onSuccess(optionBitmap: Optional<Bitmap>) {
            view.renderImage(optionBitmap)
        }
        override fun onError(e: Throwable) {
            Log.e("MatchingAnswerPresenter", "Image loading error", e)
        }
    }
}
