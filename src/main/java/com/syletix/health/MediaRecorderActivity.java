/*
 * Runs one recording per screen visit: the record button calls start while no recorder exists and
 * stop while one does, so recorder doubles as the is-recording flag. start opens the camera, hands
 * it to a MediaRecorder and writes to a new timestamped mp4; stop finishes the file, releases
 * both, reports path and fileName through KGImagePicker.recordCallback and closes the screen.
 * release is shared by stop, a failed start and onDestroy.
 */
package com.syletix.health;

import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.io.File;

import modulenew.KGImagePicker;
import tool.FileUtils;

/**
 * Records a clip with the camera and the microphone; stopping hands the clip's path to
 * KGImagePicker.recordCallback.
 */
public class MediaRecorderActivity extends Activity {

    private SurfaceView surfaceView;
    private TextView btnRecord;
    private Camera camera;
    private MediaRecorder recorder;
    private File video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_media_recorder);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        btnRecord = (TextView) findViewById(R.id.btn_record);
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder == null) {
                    start();
                } else {
                    stop();
                }
            }
        });
        findViewById(R.id.btn_backpress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    void start() {
        try {
            FileUtils fileUtils = new FileUtils("video");
            fileUtils.createSDDir();
            // Example: record_<current millis>.mp4 inside the folder FileUtils made for "video",
            // so each press gets a new name.
            video = new File(fileUtils.getFilePath() + "record_" + System.currentTimeMillis() + ".mp4");
            camera = Camera.open();
            camera.setDisplayOrientation(90);
            // The camera must be unlocked before MediaRecorder.setCamera can take it over.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            // MediaRecorder needs this order: sources, then output format, then encoders and size,
            // then output file and preview, then prepare and start; setting them out of order
            // throws IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoSize(1280, 720);
            // Rotates playback by the same 90 degrees the preview is turned.
            recorder.setOrientationHint(90);
            recorder.setOutputFile(video.getPath());
            recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            recorder.prepare();
            recorder.start();
            btnRecord.setText(R.string.stop);
        } catch (Exception e) {
            // Any failure releases whatever was opened and leaves recorder null, so the button
            // stays a start button and the next tap tries again.
            release();
        }
    }

    void stop() {
        recorder.stop();
        release();
        WritableMap map = Arguments.createMap();
        map.putString("path", video.getPath());
        map.putString("fileName", video.getName());
        if (KGImagePicker.recordCallback != null) {
            KGImagePicker.recordCallback.invoke(map);
        }
        finish();
    }

    void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            // Relocked before release, the reverse of the unlock in start.
            camera.lock();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        release();
        super.onDestroy();
    }
}
