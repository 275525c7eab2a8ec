/*
 * Wraps a list of Pickers in a WheelAdapter for the inherited wheel, and maps between the wheel's
 * current index and each item's shown text. The adapter and the selection methods all read the one
 * stored list, so setData must come before setSelected or getSelectedValue.
 */
package view;

import android.content.Context;

import java.util.List;

import rensavik.adapter.WheelAdapter;
import rensavik.lib.WheelView;
import rensavik.listener.OnItemSelectedListener;

/**
 * A scrolling column of Pickers with its unit; the item in the middle is the selected one.
 */
public class PickerScrollView extends WheelView {

    public interface onSelectListener {
        void onSelect(Pickers pickers);
    }

    private List<Pickers> data;

    public PickerScrollView(Context context) {
        super(context);
    }

    public void setData(final List<Pickers> data) {
        this.data = data;
        // The adapter captures the same list reference that is kept in the data field, so it is
        // not copied.
        setAdapter(new WheelAdapter<Pickers>() {
            @Override
            public int getItemsCount() {
                return data.size();
            }

            @Override
            public Pickers getItem(int index) {
                return data.get(index);
            }

            @Override
            public int indexOf(Pickers o) {
                return data.indexOf(o);
            }
        });
    }

    public void setUnit(String unit) {
        setLabel(unit);
    }

    //选中显示内容为value的项
    public void setSelected(String value) {
        // The loop does not stop at the first match, so if two items have the same text the last
        // one is selected; if nothing matches, the current item stays as it was.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getShowContent().equals(value)) {
                setCurrentItem(i);
            }
        }
    }

    public String getSelectedValue() {
        // On an empty list this throws IndexOutOfBoundsException, because getCurrentItem is used
        // directly as an index.
        return data.get(getCurrentItem()).getShowContent();
    }
}
