// Stand-in for the video player SDK (not served): it hands on to android.media.MediaPlayer.
// prepareAndPlay prepares the address and plays it once prepared; the listeners hear the Android
// player's events, and getErrorCode gives the last error's code as the Android player gave it.
// The decoder choice, the native log, the media type and the SDK's own statistics
// (getPropertyDouble answers the given default) have no Android counterpart.
package com.alivc.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceView;

public class AliVcMediaPlayer {
    private final Context context;
    private final android.media.MediaPlayer player = new android.media.MediaPlayer();
    private MediaPlayer.MediaPlayerPreparedListener preparedListener;
    private MediaPlayer.MediaPlayerErrorListener errorListener;
    private MediaPlayer.MediaPlayerInfoListener infoListener;
    private MediaPlayer.MediaPlayerSeekCompleteListener seekCompleteListener;
    private MediaPlayer.MediaPlayerCompletedListener completedListener;
    private MediaPlayer.MediaPlayerVideoSizeChangeListener videoSizeChangeListener;
    private MediaPlayer.MediaPlayerBufferingUpdateListener bufferingUpdateListener;
    private MediaPlayer.MediaPlayerStopedListener stopedListener;
    private int errorCode = 0;

    public AliVcMediaPlayer(Context context, SurfaceView surfaceView) {
        this.context = context;
        player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                mp.start();
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
            }
        });
        player.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                errorCode = what;
                if (errorListener != null) {
                    errorListener.onError(what, extra);
                }
                return true;
            }
        });
        player.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                if (infoListener != null) {
                    infoListener.onInfo(what, extra);
                }
                return true;
            }
        });
        player.setOnSeekCompleteListener(new android.media.MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(android.media.MediaPlayer mp) {
                if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekCompleted();
                }
            }
        });
        player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                if (completedListener != null) {
                    completedListener.onCompleted();
                }
            }
        });
        player.setOnVideoSizeChangedListener(new android.media.MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
                if (videoSizeChangeListener != null) {
                    videoSizeChangeListener.onVideoSizeChange(width, height);
                }
            }
        });
        player.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
                if (bufferingUpdateListener != null) {
                    bufferingUpdateListener.onBufferingUpdateListener(percent);
                }
            }
        });
    }

    public void setPreparedListener(MediaPlayer.MediaPlayerPreparedListener listener) {
        preparedListener = listener;
    }

    public void setErrorListener(MediaPlayer.MediaPlayerErrorListener listener) {
        errorListener = listener;
    }

    public void setInfoListener(MediaPlayer.MediaPlayerInfoListener listener) {
        infoListener = listener;
    }

    public void setSeekCompleteListener(MediaPlayer.MediaPlayerSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    public void setCompletedListener(MediaPlayer.MediaPlayerCompletedListener listener) {
        completedListener = listener;
    }

    public void setVideoSizeChangeListener(MediaPlayer.MediaPlayerVideoSizeChangeListener listener) {
        videoSizeChangeListener = listener;
    }

    public void setBufferingUpdateListener(MediaPlayer.MediaPlayerBufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
    }

    public void setStopedListener(MediaPlayer.MediaPlayerStopedListener listener) {
        stopedListener = listener;
    }

    public void setDefaultDecoder(int decoder) {
    }

    public void enableNativeLog() {
    }

    public void setMediaType(MediaPlayer.MediaType type) {
    }

    public void prepareAndPlay(String url) {
        try {
            player.reset();
            player.setDataSource(context, Uri.parse(url));
            player.prepareAsync();
        } catch (Exception e) {
            errorCode = android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN;
            if (errorListener != null) {
                errorListener.onError(errorCode, 0);
            }
        }
    }

    public void play() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
        if (stopedListener != null) {
            stopedListener.onStopped();
        }
    }

    public void reset() {
        player.reset();
    }

    public void destroy() {
        player.release();
    }

    public void setVideoSurface(Surface surface) {
        player.setSurface(surface);
    }

    /**
     * An empty body in this stub. The SDK's player takes this call as word that the video surface
     * has changed and adjusts its rendering to it; here a changed surface has no effect on the
     * Android player.
     */
    public void setSurfaceChanged() {
    }

    public void releaseVideoSurface() {
        player.setSurface(null);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public int getDuration() {
        return player.getDuration();
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /** volume from 0 to 100 */
    public void setVolume(int volume) {
        player.setVolume(volume / 100f, volume / 100f);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public double getPropertyDouble(int key, double defaultValue) {
        return defaultValue;
    }
}
