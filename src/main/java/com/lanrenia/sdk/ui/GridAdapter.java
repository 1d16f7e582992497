/*
 * Binds a list of ItemState entries to grid cells. Each cell shows an icon and a label, and two
 * marker views are shown or hidden from the item's flags. A new cell looks up its child views once
 * and stores them in a ViewHolder tag, so a recycled cell reuses them instead of searching again.
 */
package com.lanrenia.sdk.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrenia.sdk.ui.support.ItemState;
import com.lanrenia.sdk.util2.ResourceUtils;

import java.util.List;

public class GridAdapter extends BaseAdapter{
    private Context context;
    private List<ItemState> items;

    /**
     * The given list is kept as is, not copied, so getCount and getItem read whatever the list
     * holds when the grid asks.
     */
    public GridAdapter(Context context, List<ItemState> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled cell is available. Only then is the layout
        // inflated, its four children looked up, and the holder stored as the tag that the else
        // branch reads back.
        if (convertView == null) {
            convertView = View.inflate(context, ResourceUtils.getLayoutResId("sdk7477_item_grid"), null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(ResourceUtils.getIdResId("sdk7477_item_personal_grid_icon"));
            holder.title = (TextView) convertView.findViewById(ResourceUtils.getIdResId("sdk7477_item_personal_grid_title"));
            holder.pointView = convertView.findViewById(ResourceUtils.getIdResId("sdk7477_item_point"));
            holder.tipsView = convertView.findViewById(ResourceUtils.getIdResId("sdk7477_item_tips_new"));
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // iconResId is passed straight to setImageResource, so it must be a drawable resource id.
        holder.icon.setImageResource(getItem(position).iconResId);
        holder.title.setText(getItem(position).label);
        // Both markers are set on every bind, to VISIBLE or GONE, because a recycled cell keeps
        // whatever state it had for the item it showed last. GONE also frees the space the view
        // would take.
        if(getItem(position).showNewTip) {
            holder.tipsView.setVisibility(View.VISIBLE);
        }else {
            holder.tipsView.setVisibility(View.GONE);
        }
        if(getItem(position).showPoint) {
            holder.pointView.setVisibility(View.VISIBLE);
        }else {
            holder.pointView.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ItemState getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    class ViewHolder {
        public ImageView icon;
        public TextView title;
        public View tipsView;
        public View pointView;
    }
}
