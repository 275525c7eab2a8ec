/*
 * Inflates a full-screen frame whose content container stays hidden until show() slides it in from
 * the bottom and dismiss() slides it out. The showing flag guards both calls, so a repeated show
 * or dismiss does nothing. Subclasses inflate their own layout into contentContainer, and
 * findViewById looks only inside it. The frame's touch listener consumes touches while showing
 * and, when cancelable, closes the picker on a press.
 */
package rensavik.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.syletix.health.R;

import rensavik.utils.PickerViewAnimateUtil;

/**
 * The frame of a picker: its content slides in at the bottom on show() and out on dismiss(), which
 * a tap outside it also does when it is cancelable. getView() is the frame to embed.
 */
public class BasePickerView {
    private final ViewGroup rootView;
    protected ViewGroup contentContainer;
    private final Animation inAnim;
    private final Animation outAnim;
    private boolean showing = false;
    private boolean cancelable = true;

    public BasePickerView(Context context) {
        // Inflated without a parent, so the layout params are set here to fill whatever holds the
        // frame.
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_basepickerview, null, false);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentContainer = (ViewGroup) rootView.findViewById(R.id.content_container);
        // Starts hidden; show() is the only place that makes it visible.
        contentContainer.setVisibility(View.GONE);
        inAnim = AnimationUtils.loadAnimation(context, PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true));
        outAnim = AnimationUtils.loadAnimation(context, PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, false));
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press dismisses, not the moves or release that follow, so one tap
                // closes it once.
                if (showing && cancelable && event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismiss();
                }
                // Consumes touches only while showing; when hidden they are left for views under
                // the frame.
                return showing;
            }
        });
    }

    public View getView() {
        return rootView;
    }

    public View findViewById(int id) {
        return contentContainer.findViewById(id);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        if (showing) {
            return;
        }
        showing = true;
        // Made visible before the animation starts so the slide-in is drawn.
        contentContainer.setVisibility(View.VISIBLE);
        contentContainer.startAnimation(inAnim);
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        contentContainer.startAnimation(outAnim);
        contentContainer.setVisibility(View.GONE);
    }
}
