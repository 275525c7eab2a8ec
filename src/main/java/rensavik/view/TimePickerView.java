/*
 * Builds a picker on the base frame with a time layout, and forwards type, year range, time and
 * cyclic settings to a WheelTime on the layout's timepicker view. It opens on the current date and
 * time. Both buttons only dismiss the picker; nothing in the class reads the chosen time back.
 */
package rensavik.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.syletix.health.R;

import java.util.Calendar;
import java.util.Date;

/**
 * The time picker: wheels of the date and time parts that its Type shows, with cancel and submit
 * buttons that close it.
 */
public class TimePickerView extends BasePickerView implements View.OnClickListener {

    public enum Type {
        ALL, YEAR_MONTH_DAY, HOURS_MINS, MONTH_DAY_HOUR_MIN, YEAR_MONTH
    }

    private final WheelTime wheelTime;

    public TimePickerView(Context context, Type type) {
        super(context);
        // Inflated into the base class container, so the base show and dismiss animate it.
        LayoutInflater.from(context).inflate(R.layout.pickerview_time, contentContainer);
        findViewById(R.id.btnSubmit).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        wheelTime = new WheelTime(findViewById(R.id.timepicker), type);
        // Opens on the current moment; this is also where the year wheel first gets its adapter.
        setTime(new Date());
    }

    public void setType(Type type) {
        wheelTime.setType(type);
    }

    public void setRange(int startYear, int endYear) {
        wheelTime.setRange(startYear, endYear);
    }

    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar months are 0-based, matching the month wheel's index: March is 2 and shows as
        // 3.
        wheelTime.setPicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    public void setCyclic(boolean cyclic) {
        wheelTime.setCyclic(cyclic);
    }

    @Override
    public void onClick(View v) {
        // Submit and cancel do the same thing here.
        dismiss();
    }
}
