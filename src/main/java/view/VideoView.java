/*
 * Plays a live stream with AliVcMediaPlayer on a SurfaceView. The first surfaceCreated builds the
 * player through startToPlay, later surfaces are rebound to it, and surfaceDestroyed only detaches
 * it. Outside callers drive it with pausePlay, startPlay, reStart and stopPlay. stopPlay destroys
 * the player, so the next surface or reStart builds a new one. For a few error codes, the player's
 * errors become messages passed to report_error.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alivc.player.AliVcMediaPlayer;
import com.alivc.player.MediaPlayer;

public class VideoView extends SurfaceView implements SurfaceHolder.Callback
{
    /**
     * Null before the first surface is created and again after stopPlay.
     */
    private AliVcMediaPlayer player;
    private SurfaceHolder surfaceHolder;
    /**
     * startToPlay and reStart both read this, so setUrl has to be called before the surface is
     * created.
     */
    private String url = "";
    private Context context;

    public VideoView(Context context)
    {
        super(context);
        initView(context);
    }

    public VideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    void initView(Context context)
    {
        this.context = context;
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder)
    {
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
        //防止屏幕熄灭嘛
        surfaceHolder.setKeepScreenOn(true);

        // A recreated surface is reattached to the existing player instead of building another
        // one.
        if(player != null)
        {
            player.setVideoSurface(getHolder().getSurface());
        }else
        {
            startToPlay();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
    {
        if(player != null)
        {
            player.setSurfaceChanged();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // There is no player before the first surfaceCreated or after stopPlay.
        if (player != null) {
            player.releaseVideoSurface();
        }
    }

    public void startToPlay()
    {
        // Always builds a new player and overwrites any existing one; surfaceCreated and reStart
        // call it only when player is null.
        player = new AliVcMediaPlayer(context, this);
        player.setErrorListener(new VideoErrorListener());
        player.setStopedListener(new VideoStoppedListener());

        player.setDefaultDecoder(1);
        player.prepareAndPlay(url);

        player.setMediaType(MediaPlayer.MediaType.Live);
    }

    public void pausePlay()
    {
        if (player != null) {
            player.pause();
        }
    }
    public void startPlay()
    {
        if (player != null) {
            player.play();
        }
    }

    /**
     * It prepares the same url again and re-applies the live media type in the same order as
     * startToPlay; after stopPlay it builds a new player.
     */
    public void reStart()
    {
        if (player == null) {
            startToPlay();
            return;
        }
        player.prepareAndPlay(url);
        player.setMediaType(MediaPlayer.MediaType.Live);
        player.play();
    }

    /**
     * Teardown order is stop, detach surface, reset, destroy. The player is then gone, so a new
     * surface builds a new one.
     */
    public void stopPlay()
    {
        // Expects a live player: calling this before the first surface, or twice in a row,
        // dereferences null.
        player.stop();
        player.releaseVideoSurface();
        player.reset();
        player.destroy();
        player = null;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    private class VideoErrorListener implements MediaPlayer.MediaPlayerErrorListener
    {
        @Override
        public void onError(int what, int extra)
        {
            if (player != null) {
                // Codes 401 and 504 report the same waiting message and 502 a different one, all
                // flagged true; other codes are ignored.
                switch (player.getErrorCode()) {
                    case 401:
                        report_error("主播离开，请稍后", true);
                        break;
                    case 502:
                        report_error("主播未开始，请稍后", true);
                        break;
                    case 504:
                        report_error("主播离开，请稍后", true);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    void report_error(String err, boolean exception)
    {
    }

    private class VideoStoppedListener implements MediaPlayer.MediaPlayerStopedListener
    {
        @Override
        public void onStopped()
        {

        }
    }
}
