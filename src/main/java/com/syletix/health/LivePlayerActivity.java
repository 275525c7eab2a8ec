/*
 * Full-screen, screen-on player for the stream address in extra "url": playback starts in
 * onResume, pauses in onPause and stops in onDestroy.
 */
package com.syletix.health;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import view.VideoView;

/**
 * Plays the live stream of extra "url" full screen; it stops when the screen closes.
 */
public class LivePlayerActivity extends Activity {
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_live_player);
        videoView = (VideoView) findViewById(R.id.live_video);
        videoView.setUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pausePlay();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this call starts the first playback as well.
        videoView.startPlay();
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlay();
        super.onDestroy();
    }
}
