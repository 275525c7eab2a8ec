/*
 * A countdown dial: once initTime starts a Timer, its task posts a redraw every 50 ms, and each
 * onDraw advances angle by incAngle, draws a yellow arc from three o'clock to that angle with a
 * dot at its end, and shows value minus the share of value already swept. The callback's handler
 * runs each time the swept share grows by more than one unit, and finished runs, after the Timer
 * is cancelled, on any draw where the swept share equals value. With the default value of zero,
 * the first draw already reports finished.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import tool.Utils;

/**
 * 圆形进度
 */


public class CircleView extends View{

    public interface Callback
    {
        void handler();
        void finished();
    }

    private Callback callback;

    private Paint mPaint = new Paint();
    private Paint whitePaint = new Paint();
    private Paint coverPaint = new Paint();
    private Paint circlePaint = new Paint();

    private Paint textPaint;


    private int circleWidth = 15;

    /**
     * Sweep in degrees, grown by incAngle on every draw, whether a tick or any other redraw caused
     * it.
     */
    private float angle = 0;

    private Timer timer;
    /**
     * postInvalidate is used because Timer runs this task on its own background thread, not the UI
     * thread.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            postInvalidate();
        }
    };

    /**
     * Share of value at which handler last fired; the next call needs the share to pass it by more
     * than one.
     */
    private float lastVal = 0;//上一次值

    private float incAngle = 0;

    private int value = 0;

    public CircleView(Context context) {
        super(context);
        initPaint();
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    void initPaint()
    {
        mPaint.setColor(0xFFFFFF00);
        mPaint.setAntiAlias(true);

        whitePaint.setColor(0xFFFFFFFF);
        whitePaint.setStyle(Paint.Style.STROKE);
        whitePaint.setStrokeWidth(14);
        whitePaint.setAntiAlias(true);

        coverPaint.setColor(Color.rgb(246, 217, 20));
        coverPaint.setStrokeWidth(circleWidth);
        coverPaint.setStyle(Paint.Style.STROKE);
        coverPaint.setAntiAlias(true);

        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Color.rgb(246, 217, 20));
        circlePaint.setAntiAlias(true);

        textPaint = new TextPaint();
        textPaint.setColor(Color.rgb(246, 217, 20));
        textPaint.setTextSize(Utils.sp2px(getResources(), 55));
        textPaint.setAntiAlias(true);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        angle += incAngle;
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int r;

        if (width < height)
            r = width - 30;
        else
            r = height - 30;//圆弧

        // Example 300x300: r = 270, ring radius (270 - 15) / 2 + 1 = 128 with integer division,
        // matching the arc rect below, which is inset by half the stroke: left 15 + 7 = 22, right
        // 15 + 270 - 7 = 278.
        canvas.drawCircle(width/2, height/2, (r - circleWidth)/2 + 1, whitePaint);

        int left = (width-r)/2 + circleWidth / 2;
        int top = (height-r)/2 + circleWidth / 2;
        int right = (width-r)/2+r - circleWidth / 2;
        int bottom = (height-r)/2+r - circleWidth/ 2;
        RectF oval1 = new RectF(left, top, right, bottom);

        canvas.drawArc(oval1, 0, angle, false, coverPaint);

        int x0 = width/2;
        int y0 = height/2;
        // Degrees become radians using 3.14; the radius (r - circleWidth) / 2 is integer, and the
        // minus circleWidth here cancels the plus 15 below, so the dot centre sits on the arc end,
        // e.g. x = 150 + 127 at angle 0 in a 300x300 view.
        float x = (float)(x0 - circleWidth + ((r - circleWidth)/2 * Math.cos(angle* 3.14 / 180)));
        float y = (float)(y0 - circleWidth + ((r - circleWidth) / 2 * Math.sin(angle * 3.14 / 180)));


        float cx = x + 15;
        float cy = y + 15;

        //移动圆动画
        canvas.drawCircle(cx, cy, 20, circlePaint);

        // Swept share of value: angle 36 with value 10 gives mval 1.0, and the int cast truncates
        // it to val.
        float mval = angle /360 * value;
        int val = (int)mval;

        // The test is strictly greater than one, so with value 10 and incAngle 3.6 handler first
        // fires at mval 1.1 (angle 39.6), not at 1.0.
        if (mval - lastVal > 1)
        {
            lastVal = mval;

            if (callback != null)
                callback.handler();
        }

        String text = (value - val) + "";
        // The baseline puts the text's vertical middle at half the view's width, and x centres it
        // by its measured width.
        float baseline = (getWidth() - (textPaint.descent() + textPaint.ascent())) / 2;
        canvas.drawText(text, (getWidth() - textPaint.measureText(text)) / 2, baseline, textPaint);

        if (val == value)
        {
            cancelTimer();

            if (callback!= null)
                callback.finished();
        }
    }

    //启动定时刷新
    public void initTime()
    {
        timer = new Timer();
        // Schedules the single timerTask field with no delay, then every 50 ms.
        timer.schedule(timerTask, 0, 50);
    }


    //增量角度
    public void setIncAngle(float angle)
    {
        this.incAngle = angle;
    }

    public void setValue(int val)
    {
        this.value = val;
    }

    public void  cancelTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            // Timer.cancel discards its scheduled tasks; the task reference is then dropped as
            // well.
            timerTask = null;
        }
    }

}
