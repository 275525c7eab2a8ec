/*
 * Holds one MediaPlayer at a time behind a TextureView that starts full size and centred.
 * setSource releases any old player and builds a new one with the stored loop and volume, then
 * prepares it asynchronously. The player gets its surface right away if the texture is already
 * available, or later in onSurfaceTextureAvailable. When preparation finishes, fit shrinks the
 * TextureView to the video's aspect ratio and reports its size, and the always flag starts
 * playback. Each transition goes to the controller as a STATE_* code through state, which does
 * nothing when there is no controller.
 */
package view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.RelativeLayout;

/**
 * Plays a video on a TextureView centred in this layout and fitted to it. The controller hears
 * the player's state (STATE_*) and the fitted size in pixels.
 */
public class TextureViewReleationLayout extends RelativeLayout implements TextureView.SurfaceTextureListener {
    public static final int STATE_PREPARED = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_COMPLETED = 3;
    public static final int STATE_ERROR = 5;

    private final TextureView textureView;
    private MediaPlayer player;
    private IMediaController controller;
    /**
     * play compares this with the new uri to decide whether to reload; it starts empty, so the
     * first play always builds a player.
     */
    private String source = "";
    /**
     * Guards pause, restart and play so they never touch the player before onPrepared has run.
     */
    private boolean prepared = false;
    private boolean loop = false;
    /**
     * play sets this to true and never clears it, so every later setSource also starts playing as
     * soon as it is prepared, unless setAlways(false) is called.
     */
    private boolean always = false;
    /**
     * Volume and loop are kept here so that each new player built in setSource picks them up.
     */
    private float volume = 1f;

    public TextureViewReleationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        // These MATCH_PARENT sizes stay until fit replaces them with the video's fitted size.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        addView(textureView, params);
    }

    public void setController(IMediaController controller) {
        this.controller = controller;
    }

    //设置视频源并准备，always时准备好即播放
    public void setSource(String uri) {
        source = uri;
        // Releasing first keeps at most one player alive.
        release();
        prepared = false;
        player = new MediaPlayer();
        player.setLooping(loop);
        player.setVolume(volume, volume);
        // If the texture is not ready yet, onSurfaceTextureAvailable attaches the surface later.
        if (textureView.isAvailable()) {
            player.setSurface(new Surface(textureView.getSurfaceTexture()));
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                state(STATE_PREPARED);
                fit(mp.getVideoWidth(), mp.getVideoHeight());
                if (always) {
                    start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                state(STATE_COMPLETED);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                state(STATE_ERROR);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and report STATE_COMPLETED.
                return true;
            }
        });
        try {
            player.setDataSource(getContext(), Uri.parse(uri));
            player.prepareAsync();
        } catch (Exception e) {
            state(STATE_ERROR);
        }
    }

    public void play(String uri) {
        // A different uri, or no player, reloads and autoplays. With the same uri, a prepared
        // player resumes from where it was. If the player is still preparing, this does nothing
        // here; it starts only because always is true.
        if (player == null || !uri.equals(source)) {
            always = true;
            setSource(uri);
        } else if (prepared) {
            start();
        }
    }

    private void start() {
        player.start();
        state(STATE_PLAYING);
    }

    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
            state(STATE_PAUSED);
        }
    }

    public void stop() {
        if (player != null) {
            // release sets player to null, so the next play, even with the same uri, builds a new
            // player.
            release();
            state(STATE_COMPLETED);
        }
    }

    public void restart() {
        if (prepared) {
            // Seeks back to 0 before start, so playback begins again from the beginning.
            player.seekTo(0);
            start();
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        if (player != null) {
            player.setLooping(loop);
        }
    }

    public void setAlways(boolean always) {
        this.always = always;
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    private void state(int state) {
        if (controller != null) {
            controller.setControllerState(state);
        }
    }

    //按视频宽高比缩放到布局内
    private void fit(int videoWidth, int videoHeight) {
        // Before layout the width and height are 0; fitting is skipped then, and the view keeps
        // its full size.
        if (videoWidth <= 0 || videoHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // For example, a 1080x1920 layout with a 1920x1080 video gives min(0.5625, 1.78) = 0.5625,
        // which makes the view 1080x607.
        float scale = Math.min((float) getWidth() / videoWidth, (float) getHeight() / videoHeight);
        LayoutParams params = (LayoutParams) textureView.getLayoutParams();
        params.width = (int) (videoWidth * scale);
        params.height = (int) (videoHeight * scale);
        textureView.setLayoutParams(params);
        if (controller != null) {
            controller.setMediaView(params.width, params.height);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (player != null) {
            player.setSurface(new Surface(surface));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
