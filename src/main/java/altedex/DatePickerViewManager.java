/*
 * Exposes a year/month/day picker to React Native as RCTDatePickerView. createViewInstance builds
 * the picker with defaults: a year range ending at the current year, today's date, cyclic
 * scrolling and cancelable. React props then overwrite type, range, time, cyclic and cancelable on
 * that same picker, and a true show prop opens it. One DatePickerView is kept in a field and
 * reused by every later createViewInstance call on this manager, so all such views share its
 * state.
 */
package altedex;

import android.support.annotation.Nullable;
import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import rensavik.view.TimePickerView;

import view.DatePickerView;

/**
 * 年月日选择
 */
public class DatePickerViewManager extends SimpleViewManager<View> {

    /**
     * Created lazily in createViewInstance; each prop setter does nothing while it is still null.
     */
    private DatePickerView datePicker = null;

    @Override
    public String getName() {
        return "RCTDatePickerView";
    }

    @Override
    protected View createViewInstance(final ThemedReactContext reactContext) {
        if (datePicker == null) {
            datePicker = new DatePickerView(reactContext, TimePickerView.Type.YEAR_MONTH_DAY);
            // The default range covers 80 years back to the current one: with current year Y, the
            // picker offers Y-80 through Y.
            Calendar calendar = Calendar.getInstance();
            //初始化可展示的年份范围
            datePicker.setRange(calendar.get(Calendar.YEAR) - 80, calendar.get(Calendar.YEAR));
            //初始化日期
            datePicker.setTime(new Date());
            //初始化是否可循环滚动
            datePicker.setCyclic(true);
            //初始化是否可取消
            datePicker.setCancelable(true);
        }
        return datePicker.getView();
    }

    @ReactProp(name = "type")
    public void setType(View view, @Nullable String type) {
        if (datePicker != null) {
            if (type != null) {
                datePicker.setType(getType(type));
            }
        }
    }

    @ReactProp(name = "range")
    public void setRange(View view, @Nullable ReadableMap range) {
        if (datePicker != null) {
            if (range != null) {
                // Both startYear and endYear are read as ints and passed as given, with no check
                // on their order.
                datePicker.setRange(range.getInt("startYear"), range.getInt("endYear"));
            }
        }
    }

    @ReactProp(name = "time")
    public void setTime(View view, @Nullable String time) {
        if (datePicker != null) {
            if (time != null) {
                datePicker.setTime(getTime(time));
            } else {
                datePicker.setTime(new Date());
            }
        }
    }

    @ReactProp(name = "cyclic")
    public void setCyclic(View view, @Nullable boolean cyclic) {
        if (datePicker != null) {
            if (cyclic) {
                datePicker.setCyclic(cyclic);
            } else {
                datePicker.setCyclic(cyclic);
            }
        }
    }

    @ReactProp(name = "cancelable")
    public void setCancelable(View view, @Nullable boolean cancelable) {
        if (datePicker != null) {
            if (cancelable) {
                datePicker.setCancelable(cancelable);
            } else {
                datePicker.setCancelable(cancelable);
            }
        }
    }


    @ReactProp(name = "show")
    public void setShow(View view, @Nullable boolean show) {
        if (datePicker != null) {
            // Only a true value opens the picker; false does not close an open one.
            if (show) {
                datePicker.show();
            }
        }
    }

    /**
     * 获取类型
     */
    public TimePickerView.Type getType(String type) {
        // Matches the exact upper-case names only; any other string, including a different case
        // such as all, falls back to YEAR_MONTH_DAY.
        TimePickerView.Type t;
        switch (type) {
            case "ALL":
                t = TimePickerView.Type.ALL;
                break;
            case "HOURS_MINS":
                t = TimePickerView.Type.HOURS_MINS;
                break;
            case "MONTH_DAY_HOUR_MIN":
                t = TimePickerView.Type.MONTH_DAY_HOUR_MIN;
                break;
            case "YEAR_MONTH":
                t = TimePickerView.Type.YEAR_MONTH;
                break;
            default:
                t = TimePickerView.Type.YEAR_MONTH_DAY;
        }
        return t;
    }

    /**
     * 字符串转时间
     */
    public Date getTime(String time) {
        // Tries slash-separated year/month/day first, then hyphen-separated; a string matching
        // neither yields the current date, so the result is never null. A hyphenated string fails
        // the first pattern at its first hyphen and is read by the second, and parse reads from
        // the start and ignores trailing text.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        Date date;
        try {
            date = format.parse(time);
        } catch (ParseException e) {
            format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                date = format.parse(time);
            } catch (ParseException el) {
                date = new Date();
            }
        }
        return date;
    }
}
