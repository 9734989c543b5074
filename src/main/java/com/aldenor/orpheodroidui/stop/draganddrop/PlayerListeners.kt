package com.aldenor.orpheodroidui.stop.draganddrop

import android.media.MediaPlayer

import com.aldenor.orpheodroidui.exception.MediaPlayerException

import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable

/** Releases the player when its stream is disposed. */
class PlayerDisposable(private val player: MediaPlayer) : Disposable {
    private var disposed = false

    override fun dispose() {
        player.release()
        disposed = true
    }

    override fun isDisposed() = disposed
}

/** Ends the player's stream with a MediaPlayerException. */
class PlayerErrorListener(private val emitter: ObservableEmitter<MediaPlayer>) : MediaPlayer.OnErrorListener {
    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        emitter.onError(MediaPlayerException(mp, what, extra))
        return true
    }
}

/** Completes the player's stream when the media has played to its end. */
class PlayerCompletionListener(private val emitter: ObservableEmitter<MediaPlayer>) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) {
        emitter.onComplete()
    }
}
