/*
 * Draws a gray circle outline centred in the view, with a blue round-capped arc over it that
 * starts at the top and sweeps by the angle given to setAngle. onDraw rebuilds both paints on
 * every draw, so they exist whichever constructor ran.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 方向角
 */

public class AngleView extends View {

    private Paint backPaint;
    private Paint frontPaint;
    /**
     * Stroke width in pixels for both paints, also subtracted twice from the diameter so the
     * stroke stays inside the view.
     */
    private int paintWidth = 10;
    private int angle = 0;

    public AngleView(Context context) {
        super(context);
        iniPaint();
    }

    public AngleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AngleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    void iniPaint() {
        backPaint = new Paint();
        backPaint.setStrokeWidth(paintWidth);
        backPaint.setColor(0xFFB7B7B7);
        backPaint.setAntiAlias(true);

        frontPaint = new Paint();
        backPaint.setStyle(Paint.Style.STROKE);
        frontPaint.setColor(0xFF23AEEB);
        frontPaint.setStrokeWidth(paintWidth);
        frontPaint.setStyle(Paint.Style.STROKE);
        frontPaint.setStrokeCap(Paint.Cap.ROUND);
        frontPaint.setAntiAlias(true);
    }

    public void setAngle(int angle)
    {
        this.angle = angle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        iniPaint();
        int width = getWidth();
        int height = getHeight();
        int r;

        if (width > height)
        {
            // The diameter is the shorter side less two strokes: a 200x300 view gives r = 180,
            // radius 90, centred at (100, 150).
            r = height - paintWidth * 2;
        }
        else {
            r = width - paintWidth * 2;
        }
        int radius = r/2;

        int[] point = {width/2, height/2};
        RectF rect = new RectF(point[0] - radius, point[1] - radius,
                point[0] + radius, point[1] + radius);

        canvas.drawCircle(width/2, height/2, r/2, backPaint);
        // 270 degrees is the top; a positive angle sweeps clockwise, a negative one
        // counter-clockwise.
        canvas.drawArc(rect, 270, angle, false, frontPaint);

    }
}
