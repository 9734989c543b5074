/*
 * Plays an audio stop through StopActivity's lifecycle hooks. initStopActivity loads the images
 * and the audio file, prepares a MediaPlayer synchronously and places a StopMediaController in the
 * anchor view. resume restarts the audio if it was playing at the last pause (or on first show)
 * and arms the page timer. pause disarms the timer and remembers whether the audio was playing,
 * and finishActivity releases the player. The controller reads mediaPlayerController and
 * mDescription from this activity, so both are set before the controller is built.
 */
package com.aldenor.orpheodroidui.stop.player;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopActivity;
import com.aldenor.orpheodroidutils.slideshow.ImagePagerAdapter;
import com.aldenor.orpheodroidutils.slideshow.PageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An "audio" stop: its "image" assets in a pager whose pages turn by themselves while
 * switchImageRunning, its "audio_media" asset played from the start with a controller, and its
 * transcription, the "audio_transcription" property.
 */
public class StopAudioActivity extends StopActivity {
    /**
     * Delay both between automatic page turns and before the first turn after each resume.
     */
    private static final long SWITCH_IMAGE_DELAY_MS = 5000;

    protected List<Bitmap> images;
    protected ImagePagerAdapter imagePagerAdapter;
    protected ViewGroup mLayout;
    protected ViewPager mViewPager;
    protected PageIndicator mIndicator;
    protected View arrowLeft;
    protected View arrowRight;
    protected boolean switchImageRunning;
    protected StopMediaController mediaController;
    protected MediaPlayer mediaPlayerController;
    protected String mDescription;

    /**
     * Starts true, so the first resume starts the audio with no tap; after that it holds the state
     * seen at the last pause.
     */
    private boolean wasPlaying = true;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable switchImage = new Runnable() {
        @Override
        public void run() {
            if (switchImageRunning) {
                turnPage(1);
            }
            // Reposts itself even when switchImageRunning is false, so the loop keeps ticking
            // without turning pages; only removeCallbacks in pause or finishActivity ends it.
            handler.postDelayed(this, SWITCH_IMAGE_DELAY_MS);
        }
    };

    @Override
    protected void initStopActivity(Bundle savedInstanceState) {
        setContentView(R.layout.stop_audio);
        mLayout = findViewById(R.id.stop_audio_layout);
        mViewPager = findViewById(R.id.stop_audio_pager);
        mIndicator = findViewById(R.id.stop_audio_indicator);
        arrowLeft = findViewById(R.id.stop_audio_arrow_left);
        arrowRight = findViewById(R.id.stop_audio_arrow_right);
        arrowLeft.setOnClickListener(v -> turnPage(-1));
        arrowRight.setOnClickListener(v -> turnPage(1));

        // The pager gets its own list, so pages added before the images leave images as it is.
        images = loadImages("image");
        imagePagerAdapter = new ImagePagerAdapter(new ArrayList<>(images));
        mViewPager.setAdapter(imagePagerAdapter);
        mIndicator.setViewPager(mViewPager);

        mDescription = TourMLManager.getInstance().getProperty(mStop, "audio_transcription");
        String audioPath = loadFilePath("audio_media");
        // With no audio file, both the player and the controller stay null, and every later use of
        // the player checks for null first.
        if (audioPath != null) {
            mediaPlayerController = new MediaPlayer();
            try {
                mediaPlayerController.setDataSource(audioPath);
                mediaPlayerController.prepare();
                mediaPlayerController.setOnCompletionListener(mp -> onMediaCompletion());
                mediaController = new StopMediaController(this);
                mediaController.setAnchorView(findViewById(R.id.stop_audio_mediacontroller));
            } catch (IOException e) {
                Log.w("StopAudioActivity", "Failed to play " + audioPath, e);
                mediaPlayerController.release();
                mediaPlayerController = null;
            }
        }
        actionBar.initMenuPlus(TourMLManager.getInstance().getCurrentApplication(), mTour, mStop);
    }

    @Override
    protected void resume() {
        // Whenever the player is non-null, mediaController is non-null too, because both are set
        // in the same try block.
        if (mediaPlayerController != null && wasPlaying) {
            mediaPlayerController.start();
            mediaController.updateStates();
        }
        handler.postDelayed(switchImage, SWITCH_IMAGE_DELAY_MS);
    }

    @Override
    protected void pause() {
        handler.removeCallbacks(switchImage);
        if (mediaPlayerController != null) {
            // Recorded before pausing, so audio the user had paused stays paused after the screen
            // comes back.
            wasPlaying = mediaPlayerController.isPlaying();
            if (wasPlaying) {
                mediaPlayerController.pause();
            }
        }
    }

    @Override
    protected void finishActivity() {
        // Removes the pending timer so no page turn is posted after the screen is left.
        handler.removeCallbacks(switchImage);
        if (mediaPlayerController != null) {
            mediaPlayerController.release();
            mediaPlayerController = null;
        }
    }

    /** True when the stop has a transcription for the controller to offer. */
    public boolean hasDescription() {
        return mDescription != null;
    }

    /** Called when the audio has played to its end. */
    public void onMediaCompletion() {
        mediaController.updateStates();
    }

    public void seekTo(int positionMs) {
        if (mediaPlayerController != null) {
            mediaPlayerController.seekTo(positionMs);
            mediaController.updateStates();
        }
    }

    private void turnPage(int delta) {
        int count = imagePagerAdapter.getCount();
        // With zero or one page there is nothing to turn to. Adding count keeps the index
        // non-negative: with 3 pages, page 0 and delta -1 give (0-1+3)%3 = 2, and page 2 and delta
        // 1 give 3%3 = 0.
        if (count > 1) {
            mViewPager.setCurrentItem((mViewPager.getCurrentItem() + delta + count) % count);
        }
    }
}
