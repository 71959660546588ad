/*
 * Sets the layout, attaches a media controller and starts playing the given path as soon as the
 * screen is created.
 */
package com.tellefen.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.tellefen.R;

/**
 * Plays the "video_path" extra: a local file path or a URL.
 */
public class VideoViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_view);
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        // The controller adds play, pause and seek controls over the VideoView.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("video_path"));
        // start may run before the video is prepared; VideoView begins playback once it is ready.
        videoView.start();
    }
}
