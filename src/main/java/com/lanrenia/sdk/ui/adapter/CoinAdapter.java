/*
 * Shows a list of CoinBean options as selectable rows and marks one as chosen. The selected index
 * lives in selectedPosition; setSelectedPosition stores it and calls notifyDataSetChanged so the
 * visible rows are rebound, and getView compares each row's position with it to pick the checked
 * or unchecked styling. Rows are recycled through a CoinViewHolder kept in the view tag.
 */
package com.lanrenia.sdk.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrenia.sdk.net.bean.CoinBean;
import com.lanrenia.sdk.util2.ResourceUtils;

import java.util.List;

public class CoinAdapter extends BaseAdapter {

    private List<CoinBean> coins;
    private Context context;
    /**
     * Defaults to 0, so the first row is shown as selected until setSelectedPosition is called.
     */
    private int selectedPosition;

    public CoinAdapter(Context context, List<CoinBean> coins) {
        this.context = context;
        this.coins = coins;
    }

    @Override
    public int getCount() {
        return coins.size();
    }

    @Override
    public Object getItem(int position) {
        return coins.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Without this refresh the old row would keep its check mark until it was next bound.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CoinViewHolder holder;
        if (convertView == null) {
            holder = new CoinViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    ResourceUtils.getLayoutResId("sdk7477_item_currency_recharge"), null);
            holder.numberText =  convertView.findViewById(ResourceUtils.getIdResId("sdk7477_item_recharge_num"));
            holder.checkImage =  convertView.findViewById(ResourceUtils.getIdResId("sdk7477_item_recharge_img"));
            convertView.setTag(holder);
        } else {
            holder = (CoinViewHolder) convertView.getTag();
        }

        holder.numberText.setText(coins.get(position).getName());
        // Each branch sets visibility, text colour and background, so a recycled row never keeps
        // the previous row's selected look.
        if (selectedPosition == position) {
            holder.checkImage.setVisibility(View.VISIBLE);
            holder.numberText.setTextColor(context.getResources().getColor(ResourceUtils.getColorResId("sdk7477_theme_text_color")));
            convertView.setBackgroundResource(ResourceUtils.getDrawableResId("sdk7477_line_bg_orange_5"));
        } else {
            // Unselected rows use a fixed grey instead of a themed colour resource.
            holder.numberText.setTextColor(Color.parseColor("#999999"));
            holder.checkImage.setVisibility(View.GONE);
            convertView.setBackgroundResource(ResourceUtils.getDrawableResId("sdk7477_line_bg_gray_5"));
        }

        return convertView;
    }

    class CoinViewHolder {
        TextView numberText;
        ImageView checkImage;
    }

}
