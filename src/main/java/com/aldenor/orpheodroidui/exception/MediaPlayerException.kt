/*
 * Wraps a MediaPlayer error as an exception, keeping the player and the what code; extra is
 * accepted but not stored.
 */
package com.aldenor.orpheodroidui.exception

import android.media.MediaPlayer

class MediaPlayerException(val mp: MediaPlayer, val what: Int, extra: Int) : Exception()
