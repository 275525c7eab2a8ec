/*
 * Draws a vertical list of adapter items around a middle slot and turns finger drags into item
 * steps. A drag builds up a pixel offset; each full item height of offset moves currentItem one
 * step, and on release the rest snaps to the nearest item and the listener gets the index. indexAt
 * does all index mapping, wrapping when cyclic and returning -1 past either end otherwise, and
 * both drawing and stepping rely on it. Item height is twice the text size, which sets the
 * preferred view height.
 */
package rensavik.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import rensavik.adapter.WheelAdapter;
import rensavik.listener.OnItemSelectedListener;

/**
 * A wheel of items that scrolls up and down; the item in the middle is the current one, and a drag
 * snaps to the nearest item when it ends. A cyclic wheel runs on past its last item to the first.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private boolean cyclic = false;
    private String label = "";
    private int currentItem = 0;
    /**
     * Pixels dragged past the current item, positive towards later items, held within one item
     * height either way.
     */
    private float offset = 0;
    /**
     * Y of the previous touch event; set at the end of every event, so each move is measured from
     * the event before it.
     */
    private float lastY;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final float itemHeight;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 18 scaled pixels, so the text follows the user's font size setting.
        float textSize = 18 * context.getResources().getDisplayMetrics().scaledDensity;
        textPaint.setTextSize(textSize);
        textPaint.setColor(0xFFAAAAAA);
        textPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setTextSize(textSize);
        centerPaint.setColor(Color.BLACK);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFD5D5D5);
        // E.g. at a scaled density of 3 the text is 54 px and each item 108 px.
        itemHeight = textSize * 2;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Re-clamps the current item to the new adapter's item count.
        setCurrentItem(currentItem);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        // Takes effect on the next drag or draw; currentItem is left as it is.
        this.cyclic = cyclic;
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void setCurrentItem(int item) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // Clamped into the item range; with no adapter or no items, count is 0, min gives -1 and
        // max turns it into 0.
        currentItem = Math.max(0, Math.min(item, count - 1));
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Preferred height is five items, e.g. 540 px at 108 px per item, limited by the parent's
        // spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // Runs i from -3 to 3: one extra item on each side of the five visible, so items sliding
        // in during a drag are already drawn.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = indexAt(currentItem + i);
            // A non-cyclic wheel leaves the slots past its ends blank.
            if (index < 0) {
                continue;
            }
            // Subtracting offset moves every row up as the finger drags up.
            float y = centerY + i * itemHeight - offset;
            String text = String.valueOf(adapter.getItem(index));
            boolean center = i == 0;
            Paint paint = center ? centerPaint : textPaint;
            // Shifting the baseline by half of descent plus ascent centres the text on y; only the
            // middle item gets the label and the dark paint.
            canvas.drawText(center ? text + label : text, centerX, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
        // The two lines frame the middle slot, half an item above and below the centre.
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
    }

    //第n项在列表中的位置，不循环时越界返回-1
    private int indexAt(int n) {
        int count = adapter.getItemsCount();
        if (cyclic) {
            // Adding count before the second modulo keeps negative positions in range: with 12
            // items, -1 gives 11 and 12 gives 0.
            return (n % count + count) % count;
        }
        return n >= 0 && n < count ? n : -1;
    }

    private boolean step(int direction) {
        int next = indexAt(currentItem + direction);
        // At a non-cyclic end the step is refused and currentItem stays.
        if (next < 0) {
            return false;
        }
        currentItem = next;
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps scrolling parents from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging up makes the offset grow, towards later items.
                offset += lastY - event.getY();
                // Steps while a whole item of offset is left and the wheel can move; at a
                // non-cyclic end the loop stops with the offset unspent.
                while (offset >= itemHeight && step(1)) {
                    offset -= itemHeight;
                }
                while (offset <= -itemHeight && step(-1)) {
                    offset += itemHeight;
                }
                // Limits overscroll at an end to one item: at the last item, a drag up of 2.5
                // items leaves the offset at one item height.
                offset = Math.max(-itemHeight, Math.min(itemHeight, offset));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // More than half an item snaps forward or back; at a refused end the item stays
                // and the offset is dropped all the same.
                if (Math.abs(offset) > itemHeight / 2) {
                    step(offset > 0 ? 1 : -1);
                }
                offset = 0;
                invalidate();
                if (onItemSelectedListener != null) {
                    // Reported on every release or cancel, even when the item did not change.
                    onItemSelectedListener.onItemSelected(currentItem);
                }
                break;
            default:
        }
        lastY = event.getY();
        return true;
    }
}
