/*
 * Builds a strip of two buttons that act directly on StopAudioActivity's mediaPlayerController and
 * mDescription. The constructor calls updateStates, so the activity's player must already be
 * non-null when this is created.
 */
package com.aldenor.orpheodroidui.stop.player;

import android.app.AlertDialog;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.aldenor.orpheodroidui.R;

/** The controls of a stop's audio: play/pause, and the transcription when the screen offers it. */
public class StopMediaController extends LinearLayout {
    private final StopAudioActivity activity;
    private final Button playPause;
    private final Button transcription;

    public StopMediaController(StopAudioActivity activity) {
        super(activity);
        this.activity = activity;
        playPause = new Button(activity);
        // Toggles according to the player's current state, then relabels the button through
        // updateStates.
        playPause.setOnClickListener(v -> {
            if (activity.mediaPlayerController.isPlaying()) {
                activity.mediaPlayerController.pause();
            } else {
                activity.mediaPlayerController.start();
            }
            updateStates();
        });
        transcription = new Button(activity);
        transcription.setText(R.string.ui_transcription);
        transcription.setOnClickListener(v -> new AlertDialog.Builder(activity)
                .setMessage(Html.fromHtml(activity.mDescription))
                .show());
        addView(playPause);
        addView(transcription);
        updateStates();
    }

    /** Moves the controls into the anchor. */
    public void setAnchorView(ViewGroup anchor) {
        // Leaves any former parent first, since a view can have only one parent and addView would
        // otherwise throw.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        anchor.addView(this);
    }

    /** Keeps the controls shown. */
    public void forceKeepDisplaying() {
        setVisibility(VISIBLE);
    }

    public void updateStates() {
        playPause.setText(activity.mediaPlayerController.isPlaying() ? R.string.ui_pause : R.string.ui_play);
        // Hidden when the stop has no "audio_transcription" property.
        transcription.setVisibility(activity.hasDescription() ? VISIBLE : GONE);
    }
}
