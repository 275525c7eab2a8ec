// Stand-in for the camera SDK (not served): the strip of filters, each its preview and name, the
// chosen one framed.
package com.camerasdk.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.camerasdk.model.Filter_Effect_Info;

import java.util.ArrayList;

/**
 * Shows each filter as a 56dp icon above its white title, building a new item per getView call;
 * the position last passed to setSelectItem, 0 at first, gets a yellow background.
 */
public class Filter_Effect_Adapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Filter_Effect_Info> effects;
    private int selectItem = 0;

    public Filter_Effect_Adapter(Context context, ArrayList<Filter_Effect_Info> effects) {
        this.context = context;
        this.effects = effects;
    }

    public void setSelectItem(int position) {
        selectItem = position;
    }

    @Override
    public int getCount() {
        return effects.size();
    }

    @Override
    public Filter_Effect_Info getItem(int position) {
        return effects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER);
        int pad = (int) (3 * density);
        item.setPadding(pad, pad, pad, pad);
        item.setBackgroundColor(position == selectItem ? 0xFFF6D914 : 0x00000000);
        ImageView icon = new ImageView(context);
        icon.setImageResource(effects.get(position).getIconId());
        item.addView(icon, new LinearLayout.LayoutParams((int) (56 * density), (int) (56 * density)));
        TextView name = new TextView(context);
        name.setText(effects.get(position).getTitle());
        name.setTextColor(0xFFFFFFFF);
        name.setTextSize(11);
        item.addView(name);
        return item;
    }
}
