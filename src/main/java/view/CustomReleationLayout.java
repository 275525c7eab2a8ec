/*
 * Hosts a SurfaceView and a looping, auto-playing MediaPlayerController; setSource, start, pause,
 * stop and setVolume pass straight to the controller. When the controller reports the media size,
 * calVideoLocation fits the video into the size onMeasure last recorded, keeping its aspect ratio,
 * resizes the SurfaceView and reports the new size through Callback as a WritableMap. The
 * SurfaceHolder callbacks hand each new or changed surface to the controller and pause it when the
 * surface goes away.
 */
package view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.syletix.health.R;

import tool.DensityUtil;
import tool.MediaPlayerController;

/**
 * 播放自定义布局
 */

public class CustomReleationLayout extends RelativeLayout implements SurfaceHolder.Callback {

    private Context context;
    private SurfaceView mSurfaceView;
    private Handler mHandler;
    private Callback callback;
    /**
     * Layout size in pixels, recorded by onMeasure; it stays 0 until the first measure pass, and
     * calVideoLocation divides by it.
     */
    private float width = 0;
    private float height = 0;


    public interface Callback
    {
        void ContainChange(WritableMap writableMap);
    }

    private MediaPlayerController mediaPlayerController;

    public CustomReleationLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CustomReleationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public CustomReleationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    void init()
    {
        // initView finds the mSurfaceView that initEvent needs, and initData creates the
        // controller before initEvent registers the surface callbacks that call it.
        initView();
        initData();
        initEvent();
    }

    void initView()
    {
        View.inflate(context,R.layout.media_player, this);
        mSurfaceView = (SurfaceView) findViewById(R.id.mSurfaceView);
    }

    void initData()
    {

        mediaPlayerController = new MediaPlayerController();
        mediaPlayerController.setAutoPlay(true);
        mediaPlayerController.setLoop(true);

        // The controller's size report is the only path into calVideoLocation.
        mediaPlayerController.callback = new MediaPlayerController.Callback() {
            @Override
            public void calMediaSize(int mediaWidth, int mediaHeight) {
                 //计算视屏合适的width与height
                calVideoLocation(mediaWidth,mediaHeight);
            }
        };

        mediaPlayerController.init();
    }

    void initEvent()
    {
        mSurfaceView.getHolder().addCallback(this);
    }

    public void setSource(String path)
    {
        mediaPlayerController.setSource(context, path);
    }

    public void  start()
    {
        mediaPlayerController.start();
    }

    public void pause() {
        mediaPlayerController.pause();
    }

    public void stop() {
        mediaPlayerController.stop();
    }

    public void setVolume(float  f) {
        mediaPlayerController.setVolume(f);
    }

    void calVideoLocation(int mediaWidth,int medieHeigth)
    {
        float videoWidth = 0;
        float videoHeight = 0;
        ViewGroup.LayoutParams sv_paramters = mSurfaceView.getLayoutParams();
        // A zero media width or height skips everything, leaving the surface size and the callback
        // untouched.
        if (medieHeigth != 0 && mediaWidth != 0){

            // Both the shrink branch and the enlarge branch scale by the larger media-to-layout
            // ratio, so the video fits on both axes. Example: layout 1080x1920, video 1920x1080
            // gives a = 0.5625 and b about 1.78, so width becomes 1080 and height 1080 * 1080 /
            // 1920 = 607.5, cast to 607 below.
            if (medieHeigth > height || mediaWidth > width) {
                float a = medieHeigth / height;
                float b = mediaWidth / width;
                if (a > b) {
                    // 适应于高度
                    videoHeight = height;
                    videoWidth = height * mediaWidth / medieHeigth;
                } else {
                    // 适应于宽度
                    videoWidth = width;
                    videoHeight = width * medieHeigth / mediaWidth;
                }
            } else if (medieHeigth == height
                    && mediaWidth == width) {
                videoHeight = medieHeigth;
                videoWidth = mediaWidth;
            } else {
                float a = medieHeigth / height;
                float b = mediaWidth / width;
                if (a > b) {
                    videoHeight = height;
                    videoWidth = height * mediaWidth / medieHeigth;
                } else {
                    videoWidth = width;
                    videoHeight = width * medieHeigth / mediaWidth;
                }
            }


            sv_paramters.height = (int)videoHeight;
            sv_paramters.width =(int) videoWidth;
            // the surface takes its new size, centred by its layout rule
            mSurfaceView.setLayoutParams(sv_paramters);


            int marginTop = (int) ((height - videoHeight) / 2);
            int marginLeft = (int) ((width - videoWidth) / 2);
            if (callback!= null)
            {
                WritableMap writableMap = Arguments.createMap();
                //大小转化
                writableMap.putInt("width", DensityUtil.px2dip(context, (int)videoWidth));
                writableMap.putInt("height", DensityUtil.px2dip(context,(int)videoHeight));
                callback.ContainChange(writableMap);
            }
        }

    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }


    //大小确认
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize gives the spec size for EXACTLY and AT_MOST and 0 for UNSPECIFIED; the
        // size is read from these before RelativeLayout's own pass measures the children and sets
        // the final dimension.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));  //根据自己需求算宽高
        width = 1.0f * getMeasuredWidth();  // 获取宽
        height = 1.0f * getMeasuredHeight(); // 获取高
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 用来观察SurfaceView的变化情况
     * @param surfaceHolder
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The controller receives the new holder. If a source was already prepared, playback
        // restarts on this surface; one still preparing starts itself once prepared.
        mediaPlayerController.setShowControlView(surfaceHolder);
        if (mediaPlayerController.hasSource)
        {
            mediaPlayerController.restart();
            mediaPlayerController.setShowControlView(surfaceHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Each changed surface is handed to the controller again.
        mediaPlayerController.setShowControlView(surfaceHolder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The surface can no longer be drawn to, so playback is paused, if a player is left.
        mediaPlayerController.pause();
    }

}
