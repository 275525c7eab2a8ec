/*
 * Setters replace the series, colours or width and call invalidate, and onDraw rebuilds both paths
 * from those fields each time. Values are scaled against the largest one, at least 1, and a strip
 * as tall as the stroke width is left free at the top.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A line chart of a series: the line in its colour over a shade that fades through three colours
 * to the bottom. The points spread over the width that setWidth gives (in dp), or the view's.
 */
public class HomeDiagram extends View {
    private List<Integer> source = new ArrayList<>();
    private int lineColor = 0xFFFFFFFF;
    private int[] shadeColors = {0x64FFFFFF, 0x2DFFFFFF, 0x0AFFFFFF};
    private float widthDp = 0;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HomeDiagram(Context context) {
        super(context);
        linePaint.setStyle(Paint.Style.STROKE);
        // The stroke is 3 dp. Its pixel width also sets the top margin used in onDraw.
        linePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setColor(int lineColor, int[] shadeColors) {
        this.lineColor = lineColor;
        // The array is kept as given and passed to LinearGradient with null positions, so the
        // colours are spaced evenly. It needs at least two entries.
        this.shadeColors = shadeColors;
        invalidate();
    }

    public void setWidth(float widthDp) {
        this.widthDp = widthDp;
        invalidate();
    }

    public void setSource(List<Integer> source) {
        // The list is kept by reference, so changes made to it later appear on the next draw.
        this.source = source;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (source.isEmpty()) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        // A positive widthDp overrides the view's width: 300 dp at density 2 spreads the points
        // over 600 px.
        float width = widthDp > 0 ? widthDp * density : getWidth();
        float top = linePaint.getStrokeWidth();
        float height = getHeight() - top;
        // Starting at 1 keeps an all-zero series from dividing by zero. Negative values are not
        // clamped and plot below the bottom.
        int max = 1;
        for (int value : source) {
            max = Math.max(max, value);
        }
        // A single value gives step 0 and one point at x 0. Five values over 600 px are placed 150
        // px apart.
        float step = source.size() > 1 ? width / (source.size() - 1) : 0;
        Path line = new Path();
        for (int i = 0; i < source.size(); i++) {
            float x = i * step;
            // Height 100 with a 6 px top margin, max 50 and value 25 gives y = 6 + 100 - 50 = 56.
            float y = top + height - height * source.get(i) / max;
            if (i == 0) {
                line.moveTo(x, y);
            } else {
                line.lineTo(x, y);
            }
        }
        Path shade = new Path(line);
        // The shade drops from the last point to the view's bottom, runs back to x 0 and closes,
        // so the fill lies under the line.
        shade.lineTo((source.size() - 1) * step, getHeight());
        shade.lineTo(0, getHeight());
        shade.close();
        // The gradient spans from the top margin to the bottom edge, and CLAMP holds the end
        // colours outside that span.
        shadePaint.setShader(new LinearGradient(0, top, 0, getHeight(), shadeColors, null, Shader.TileMode.CLAMP));
        canvas.drawPath(shade, shadePaint);
        linePaint.setColor(lineColor);
        canvas.drawPath(line, linePaint);
    }
}
