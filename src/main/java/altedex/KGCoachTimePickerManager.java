/*
 * Exposes a row of scrolling number columns to React Native as KGTimePickerMulti.
 * createViewInstance inflates the layout and prepares the content row and the column list. The
 * data prop then rebuilds one PickerScrollView per entry. The confirm command collects each
 * column's selected value in order and sends them to JavaScript as a confirmEvent. The context,
 * root view, row and columns live in fields, so each new instance replaces them and later commands
 * and events refer to the latest one.
 */
package altedex;

import android.view.View;
import android.widget.LinearLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.syletix.health.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import tool.DeviceTool;

import view.PickerScrollView;
import view.Pickers;

/**
 * 时间选择器管理
 */
public class KGCoachTimePickerManager extends SimpleViewManager<View> {

    private LinearLayout content;
    private ThemedReactContext reactContext;
    private View view;
    /**
     * Columns in left-to-right order; receiveCommand reads them in this order, so result[i]
     * belongs to the i-th data entry.
     */
    private List<PickerScrollView> components;
    /**
     * Command id registered under confirm in getCommandsMap and matched in receiveCommand.
     */
    private final int CONFIRM = 0;
    private final String CONFIRM_EVENT = "confirmEvent";

    @Override
    public String getName() {
        return "KGTimePickerMulti";
    }

    @Override
    protected View createViewInstance(ThemedReactContext reactContext) {
        this.reactContext = reactContext;
        view = View.inflate(reactContext, R.layout.multi_hour_picker, null);
        initView(view);
        return view;
    }

    @ReactProp(name = "data")
    public void initData(View v, ReadableArray data) {
        if (data == null) {
            return;
        }
        int marl = 0;
        // With exactly four columns the row is pulled 20 pixels toward the start, a raw pixel
        // value not converted from dp. After the columns exist, the second and third are each
        // pushed 15dp away from each other, leaving a 30dp gap between them.
        if (data.size() == 4) {
            marl = -20;
            LinearLayout.LayoutParams cp = (LinearLayout.LayoutParams) this.content.getLayoutParams();
            cp.setMarginStart(marl);
        }
        // New data replaces the columns that are shown.
        content.removeAllViews();
        components.clear();
        for (int i = 0; i < data.size(); i++) {
            // Each entry needs value (the unit text), default (the selection) and key (an int
            // array). Every int becomes a Pickers built from its decimal text and its index as
            // text, so key [6, 7] gives ("6","0") and ("7","1").
            ReadableMap rm = data.getMap(i);
            String unit = rm.getString("value");
            String def = rm.getString("default");
            ReadableArray rd = rm.getArray("key");
            List<Pickers> mlist = new ArrayList<>();
            for (int j = 0; j < rd.size(); j++) {
                mlist.add(new Pickers("" + rd.getInt(j), "" + j));
            }
            createPickerScorllView(mlist, unit, def);//创建pickerScrollView
        }
        // This second four-column step has to run after the loop, because components.get(1) and
        // get(2) exist only once the columns have been created.
        if (data.size() == 4) {
            PickerScrollView cetner = components.get(1);
            PickerScrollView right = components.get(2);
            LinearLayout.LayoutParams cp = (LinearLayout.LayoutParams) cetner.getLayoutParams();
            cp.setMarginEnd(DeviceTool.dip2px(reactContext, 15));
            LinearLayout.LayoutParams rp = (LinearLayout.LayoutParams) right.getLayoutParams();
            rp.setMarginStart(DeviceTool.dip2px(reactContext, 15));
        }
    }


    /**
     * Appends one column with weight 1 and full height, so columns share the width equally, then
     * fills it. addView comes first because the view has no LayoutParams until a LinearLayout adds
     * it and supplies its own type, which the cast relies on.
     */
    void createPickerScorllView(List<Pickers> data, String unit, String def) {
        PickerScrollView view = new PickerScrollView(reactContext);
        content.addView(view);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.weight = 1.0f;
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        view.setData(data);
        view.setUnit(unit);
        view.setSelected(def);
        components.add(view);
    }

    /**
     * Appends a black bar 10dp wide and 1dp tall to the row; it adds nothing when no context is
     * set yet or when size is 4.
     */
    void createLineView(int size, int margin) {
        if (reactContext == null) {
            return;
        }
        if (size == 4) {
            return;
        }
        View view = new View(reactContext);
        content.addView(view);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.height = DeviceTool.dip2px(reactContext, 1);
        params.width = DeviceTool.dip2px(reactContext, 10);
        params.setMarginStart(DeviceTool.dip2px(reactContext, size == 4 ? 25 : 0));
        view.setBackgroundColor(reactContext.getResources().getColor(R.color.black));
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of(
                "confirm",
                CONFIRM);
    }

    @Override
    public void receiveCommand(View root, int commandId, @Nullable ReadableArray args) {
        switch (commandId) {
            case CONFIRM:
                WritableMap map = Arguments.createMap();
                WritableArray array = Arguments.createArray();
                for (int i = 0; i < components.size(); i++) {
                    // Values are parsed with Integer.valueOf, so a column whose selected value is
                    // not a whole number throws NumberFormatException.
                    int v = Integer.valueOf(components.get(i).getSelectedValue());
                    array.pushInt(v);
                }
                map.putArray("result", array);

                // The event goes to the id of the stored view field, the latest instance created,
                // and carries the list under result.
                reactContext
                        .getJSModule(RCTEventEmitter.class)
                        .receiveEvent(view.getId(), CONFIRM_EVENT, map);
                break;
            default:
        }
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Registers confirmEvent as a direct event whose JavaScript prop name is also
        // confirmEvent.
        return MapBuilder.<String, Object>builder().put(
                CONFIRM_EVENT,
                MapBuilder.of("registrationName", CONFIRM_EVENT)
        ).build();
    }

    /***** 以下是添加的事件 *****/
    PickerScrollView.onSelectListener pickerLeftListener = new PickerScrollView.onSelectListener() {
        @Override
        public void onSelect(Pickers pickers) {
        }
    };

    PickerScrollView.onSelectListener pickerRightListener = new PickerScrollView.onSelectListener() {
        @Override
        public void onSelect(Pickers pickers) {
        }
    };

    PickerScrollView.onSelectListener pickerLeftListener2 = new PickerScrollView.onSelectListener() {
        @Override
        public void onSelect(Pickers pickers) {
        }
    };

    PickerScrollView.onSelectListener pickerRightListener2 = new PickerScrollView.onSelectListener() {
        @Override
        public void onSelect(Pickers pickers) {
        }
    };

    /**
     * 初始化view
     */
    private void initView(View view) {
        // Must run before initData, which clears and fills content and components;
        // createViewInstance calls it right after inflating.
        content = (LinearLayout) view.findViewById(R.id.content);
        components = new ArrayList<>();
    }

    /**
     * 初始化事件
     */
    private void initEvent() {

    }


}
