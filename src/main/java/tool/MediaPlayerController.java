/*
 * Wraps a single MediaPlayer for playback on a surface. init creates or resets the player and sets
 * this object as its error and prepared listener. setSource then prepares asynchronously.
 * onPrepared marks hasSource, starts playback when auto-play is on and reports the video size
 * through callback. stop releases the player, so init has to run again before setSource, start or
 * seekTo.
 */
package tool;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * mediaPlayer控制器
 */
public class MediaPlayerController implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    private MediaPlayer mediaPlayer;
    private boolean isAutoPlay = true;
    /**
     * Looping is applied only inside init, so setLoop takes effect at the next init.
     */
    private boolean isLoop = false;
    public boolean hasSource = false;

    public interface Callback{
        void calMediaSize(int width, int height);
    }

    public Callback callback;


    public void setLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    public void setAutoPlay(boolean isAutoPlay) {
        this.isAutoPlay = isAutoPlay;
    }

    public void init() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        mediaPlayer.reset();

        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setLooping(isLoop);
        hasSource = false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not go on to its
        // completion callback.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        hasSource = true;
        // With auto-play off, the prepared player waits for start, and the size callback is not
        // sent.
        if (isAutoPlay) {
            mp.start();
            if (callback != null){
                // For audio-only sources, both dimensions are 0.
                callback.calMediaSize(mp.getVideoWidth(),mp.getVideoHeight());
            }
        }
    }

    public void setSource(Context context, String uri) {
        try {
            mediaPlayer.setDataSource(context, Uri.parse(uri));
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
           e.printStackTrace();
        }
    }

    public void setVolume(float value) {
		mediaPlayer.setVolume(value, value);
    }

    public void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    public void start() {
        mediaPlayer.start();
    }

    public void stop() {
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
        hasSource = false;
    }

    public void seekTo(int value) {
        mediaPlayer.seekTo(value);
    }

    //重新开始播放
    public void restart() {
        // From a nonzero position it seeks to the spot it is already at before starting again. At
        // position 0 it just starts.
        if (mediaPlayer.getCurrentPosition() != 0) {
            seekTo(mediaPlayer.getCurrentPosition());
        }
        mediaPlayer.start();
    }


    public void setShowControlView(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(holder.getSurface());
        }
    }
}
