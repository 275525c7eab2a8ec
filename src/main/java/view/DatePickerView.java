/*
 * Adds styling helpers to the inherited TimePickerView: recolouring its submit and cancel buttons,
 * docking its content container at the bottom, and setting side margins on the buttons. Each
 * button helper looks both buttons up again by id on every call.
 */
package view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.syletix.health.R;

import rensavik.view.TimePickerView;

/**
 * 日期选择扩展
 */

public class DatePickerView extends TimePickerView{
    private View btnSubmit, btnCancel;

    public DatePickerView(Context context, Type type) {
        super(context, type);
    }


    /**
     * 设置按钮背景色
     * @param colorString
     */
    public void setButtonBackgroundColor(String colorString)
    {
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a colour name and throws
        // IllegalArgumentException otherwise; both buttons get the same colour.
        btnSubmit.setBackgroundColor(Color.parseColor(colorString));
        btnCancel.setBackgroundColor(Color.parseColor(colorString));
    }

    public void setContentContainerSize(int width, int height)  {
        // Full width and content height, pinned to the bottom of its FrameLayout parent.
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        contentContainer.setLayoutParams(params1);
    }


    public void setBtnMargin(int value)
    {
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        //控件大小
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(value,0,value,0);
        btnSubmit.setLayoutParams(params);
        btnCancel.setLayoutParams(params);
    }
}
