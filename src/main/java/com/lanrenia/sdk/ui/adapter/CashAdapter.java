/*
 * Turns a list of CashBean entries into ListView rows, one per entry. getView inflates the item
 * layout only when no recycled view is offered, caches its four TextViews in a CashViewHolder
 * stored as the view's tag, and then fills them from the bean at that position. Layout and view
 * ids are looked up by name through ResourceUtils rather than through generated R constants.
 */
package com.lanrenia.sdk.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrenia.sdk.net.bean.CashBean;
import com.lanrenia.sdk.util2.ResourceUtils;

import java.util.List;

public class CashAdapter extends BaseAdapter {

    private List<CashBean> items;
    private Context context;

    public CashAdapter(List<CashBean> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable when the list changes.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CashViewHolder holder;
        CashBean item = (CashBean) getItem(position);
        // A null convertView means the list has no row to recycle; otherwise the holder saved in
        // the tag avoids repeated findViewById lookups.
        if (convertView == null) {
            holder = new CashViewHolder();
            convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutResId("sdk7477_item_cash"), null);
            holder.moneyText = convertView.findViewById(ResourceUtils.getIdResId("sdk7477_item_cash_money"));
            holder.conditionText = convertView.findViewById(ResourceUtils.getIdResId("sdk7477_item_cash_condition"));
            holder.titleText = convertView.findViewById(ResourceUtils.getIdResId("sdk7477_item_cash_title"));
            holder.validityText = convertView.findViewById(ResourceUtils.getIdResId("sdk7477_item_cash_validity"));
            convertView.setTag(holder);

        } else {
            holder = (CashViewHolder) convertView.getTag();
        }

        holder.moneyText.setText(item.getMoney());
        // The minimum pay amount is placed between fixed prefix and suffix text.
        holder.conditionText.setText("满" + item.getMinpaymoney() + "可用");
        holder.titleText.setText(item.getName());
        holder.validityText.setText(item.getExpiretitle());

        return convertView;
    }

    class CashViewHolder {
        TextView moneyText;
        TextView conditionText;
        TextView titleText;
        TextView validityText;
    }

}
