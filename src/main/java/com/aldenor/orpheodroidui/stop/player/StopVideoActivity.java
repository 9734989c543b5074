package com.aldenor.orpheodroidui.stop.player;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.aldenor.orpheodroidui.stop.StopActivity;

/** A stop's "video_media" asset, played with the platform's controls; the screen closes when it ends. */
public class StopVideoActivity extends StopActivity {

    @Override
    protected void initStopActivity(Bundle savedInstanceState) {
        VideoView video = new VideoView(this);
        setContentView(video);
        String path = loadFilePath("video_media");
        if (path != null) {
            video.setMediaController(new MediaController(this));
            video.setOnCompletionListener(mp -> finish());
            video.setVideoPath(path);
            video.start();
        }
    }
}
