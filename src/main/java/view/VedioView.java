/*
 * Keeps a SurfaceView's current surface and size together with a stream source address, and starts
 * a DataStatistics reporter once a listener is attached.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.HashMap;
import java.util.Map;

import tool.DataStatistics;

public class VedioView extends SurfaceView implements SurfaceHolder.Callback
{

    private SurfaceHolder holder;
    private Surface mPreviewSurface;
    private int mPreviewHeight;
    private int mPreviewWidth;
    private Map<String, Object> mConfigure = new HashMap<>();
    private String source = "rtmp://video-center.alivecdn.com/video/lcftest?vhost=live.broadcast.example";
    private Context context;
    /**
     * Built with a 1000L argument; only setListner starts it, and the surface callbacks never do.
     */
    private DataStatistics mDataStatistics = new DataStatistics(1000L);

    public VedioView(Context context)
    {
        super(context);
        initView(context);
        this.context = context;
    }

    public VedioView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public VedioView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    void initView(Context context)
    {
        holder = getHolder();
        init(context);
        holder.addCallback(this);
    }

    void init(Context context)
    {

    }

    public void setUrl(String url)
    {
        source = url;
    }

    /**
     * Sets the report listener first and then starts the statistics, so every call restarts it
     * with the listener in place.
     */
    public void setListner(DataStatistics.ReportListener listener)
    {
        mDataStatistics.setReportListener(listener);
        mDataStatistics.start();
    }

    /**
     * Caches the holder's surface and keeps the screen on while it exists; surfaceChanged then
     * records that surface's width and height.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder)
    {
        holder.setKeepScreenOn(true);
        mPreviewSurface = holder.getSurface();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
    {
        mPreviewWidth = width;
        mPreviewHeight = height;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder)
    {
    }

    public void start()
    {
    }

    public void stop()
    {
    }


}
