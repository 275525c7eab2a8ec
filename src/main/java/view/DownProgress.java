/*
 * A progress indicator: onDraw paints a translucent dark disc, two faint white rings, and two
 * brighter arcs that both start at the top, the outer one sweeping clockwise and the inner one
 * counter-clockwise by the same angle. setProgress maps a 0 to 1 fraction onto that angle and
 * requests a redraw.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下载中
 */

public class DownProgress extends View {

    private Paint bgPaint;
    private Paint bigCirclePaintbg;
    private Paint smallCirclePaintbg;

    private Paint circlePaint;

    private int angle = 0;

    public DownProgress(Context context) {
        super(context);
        initPaint();
    }

    public DownProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    void initPaint()
    {
        bgPaint = new Paint();
        // setColor also sets alpha, so each setAlpha has to follow its setColor; this gives black
        // at alpha 125.
        bgPaint.setColor(0);
        bgPaint.setAlpha(125);
        bgPaint.setAntiAlias(true);


        bigCirclePaintbg = new Paint();
        smallCirclePaintbg = new Paint();

        // 0xFFFFFF carries alpha 0, so the ring would be invisible without the setAlpha(51) after
        // it.
        bigCirclePaintbg.setColor(0xFFFFFF);
        bigCirclePaintbg.setAlpha(51);
        bigCirclePaintbg.setStrokeWidth(4);


        smallCirclePaintbg.setColor(0xFFFFFF);
        smallCirclePaintbg.setAlpha(51);
        smallCirclePaintbg.setStrokeWidth(4);

        smallCirclePaintbg.setStyle(Paint.Style.STROKE);
        bigCirclePaintbg.setStyle(Paint.Style.STROKE);


        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(4);
        circlePaint.setColor(0xFFFFFF);
        circlePaint.setAlpha(153);
        circlePaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();

        // Size is the shorter side and the centre is (size/2, size/2), so in a non-square view the
        // drawing sits in the top-left square: 100x120 gives centre (50, 50) and radii 50, 40 and
        // 32.
        width = height > width ? width : height;

        int cx = width / 2;
        int cy = width / 2;
        int radius1 = width / 2 ;  //背景
        int radius2 = width /2 -10;  //大圆圈
        int radius3 = width /2 -18 ; //小圆圈


        canvas.drawCircle(cx, cy, radius1, bgPaint);
        canvas.drawCircle(cx, cy, radius2, bigCirclePaintbg);
        canvas.drawCircle(cx, cy, radius3, smallCirclePaintbg);


        // cx - radius1 + 10 equals cx - radius2, so oval1 is the square around the outer ring.
        int left = cx - radius1 + 10; //大圆圈
        int top = cy - radius2;
        int right = cx + radius2;
        int bottom = cy + radius2 ;
        RectF oval1 = new RectF(left, top, right, bottom);

        canvas.drawArc(oval1, 270, angle, false, circlePaint);



        int left2 = cx - radius3; //小圆圈
        int top2 = cy - radius3;
        int right2 = cx + radius3;
        int bottom2 = cy + radius3;
        RectF oval2 = new RectF(left2, top2, right2, bottom2);

        // The negative sweep runs counter-clockwise, mirroring the outer arc.
        canvas.drawArc(oval2, 270, -1 * angle , false,  circlePaint);

    }

    /**
     *
     * @param value 0~1
     */
    public void  setProgress(double value)
    {
        // 0.25 gives 90 degrees and 1 gives 360; the result is truncated to an int.
        angle =(int) (360 * value);
        invalidate();
    }
}
