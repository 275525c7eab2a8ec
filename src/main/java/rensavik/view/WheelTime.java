/*
 * Binds five WheelViews to numbers and keeps the day wheel matched to the chosen year and month.
 * Month, hour and minute adapters are fixed in the constructor, while the year adapter is built
 * from startYear and endYear by setPicker or setRange; until then getYear falls back to startYear.
 * Wheel indexes are offsets from each adapter's first value, so the year index is year minus
 * startYear and the day index is day minus 1. Ending a drag on the year or month wheel rebuilds
 * the days.
 */
package rensavik.view;

import android.view.View;

import com.syletix.health.R;

import java.util.Calendar;

import rensavik.adapter.NumericWheelAdapter;
import rensavik.lib.WheelView;
import rensavik.listener.OnItemSelectedListener;

/**
 * The wheels of a time: year, month, day, hour and minute, as many as the type shows. The days
 * follow the chosen year and month.
 */
public class WheelTime {
    private final WheelView wvYear, wvMonth, wvDay, wvHours, wvMins;
    /**
     * Defaults until setRange: the year wheel covers 1990 to 2100, both included.
     */
    private int startYear = 1990;
    private int endYear = 2100;

    public WheelTime(View view, TimePickerView.Type type) {
        wvYear = (WheelView) view.findViewById(R.id.year);
        wvMonth = (WheelView) view.findViewById(R.id.month);
        wvDay = (WheelView) view.findViewById(R.id.day);
        wvHours = (WheelView) view.findViewById(R.id.hour);
        wvMins = (WheelView) view.findViewById(R.id.min);
        wvYear.setLabel("年");
        wvMonth.setLabel("月");
        wvDay.setLabel("日");
        wvHours.setLabel("时");
        wvMins.setLabel("分");
        wvMonth.setAdapter(new NumericWheelAdapter(1, 12));
        wvHours.setAdapter(new NumericWheelAdapter(0, 23));
        wvMins.setAdapter(new NumericWheelAdapter(0, 59));
        OnItemSelectedListener daysFollow = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                updateDays();
            }
        };
        wvYear.setOnItemSelectedListener(daysFollow);
        wvMonth.setOnItemSelectedListener(daysFollow);
        setType(type);
    }

    public void setType(TimePickerView.Type type) {
        boolean all = type == TimePickerView.Type.ALL;
        // ALL, YEAR_MONTH_DAY and YEAR_MONTH show the year; HOURS_MINS hides month and day;
        // YEAR_MONTH also hides the day.
        wvYear.setVisibility(all || type == TimePickerView.Type.YEAR_MONTH_DAY || type == TimePickerView.Type.YEAR_MONTH ? View.VISIBLE : View.GONE);
        wvMonth.setVisibility(type != TimePickerView.Type.HOURS_MINS ? View.VISIBLE : View.GONE);
        wvDay.setVisibility(type != TimePickerView.Type.HOURS_MINS && type != TimePickerView.Type.YEAR_MONTH ? View.VISIBLE : View.GONE);
        // Hours and minutes share one visibility, shown for ALL, HOURS_MINS and
        // MONTH_DAY_HOUR_MIN.
        int hours = all || type == TimePickerView.Type.HOURS_MINS || type == TimePickerView.Type.MONTH_DAY_HOUR_MIN ? View.VISIBLE : View.GONE;
        wvHours.setVisibility(hours);
        wvMins.setVisibility(hours);
    }

    //年份范围
    public void setRange(int startYear, int endYear) {
        // Read before the fields change, so the chosen year carries over: 2024 with a new start of
        // 2000 becomes index 24, and years outside the new range are clamped by setCurrentItem.
        int year = getYear();
        this.startYear = startYear;
        this.endYear = endYear;
        wvYear.setAdapter(new NumericWheelAdapter(startYear, endYear));
        wvYear.setCurrentItem(year - startYear);
        // Days are rebuilt because the year may have moved, e.g. off a leap year.
        updateDays();
    }

    public void setPicker(int year, int month, int day, int hour, int minute) {
        wvYear.setAdapter(new NumericWheelAdapter(startYear, endYear));
        wvYear.setCurrentItem(year - startYear);
        // month is 0-based, so index 0 shows 1.
        wvMonth.setCurrentItem(month);
        // Days are rebuilt before the day is set, so the day is clamped to that month's length.
        updateDays();
        wvDay.setCurrentItem(day - 1);
        wvHours.setCurrentItem(hour);
        wvMins.setCurrentItem(minute);
    }

    public void setCyclic(boolean cyclic) {
        wvYear.setCyclic(cyclic);
        wvMonth.setCyclic(cyclic);
        wvDay.setCyclic(cyclic);
        wvHours.setCyclic(cyclic);
        wvMins.setCyclic(cyclic);
    }

    private int getYear() {
        return wvYear.getAdapter() == null ? startYear : startYear + wvYear.getCurrentItem();
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // The month index is the 0-based Calendar month, and clear() drops the time fields so only
        // year and month count.
        calendar.set(getYear(), wvMonth.getCurrentItem(), 1);
        int day = wvDay.getCurrentItem();
        wvDay.setAdapter(new NumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        // Keeps the old day index, clamped to the new length: the 31st becomes the 28th when
        // moving to February 2023.
        wvDay.setCurrentItem(day);
    }
}
