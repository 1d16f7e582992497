/*
 * Lists CurrencyBean transactions, showing title, time, signed amount and balance per row.
 * setItems swaps in a new list and refreshes the view. getView reuses rows through a holder in the
 * view tag and picks the title and sign from isIfPurchase.
 */
package com.lanrenia.sdk.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrenia.sdk.net.bean.CurrencyBean;
import com.lanrenia.sdk.util2.CommonUtils;
import com.lanrenia.sdk.util2.ResourceUtils;

import java.util.List;

public class CurrencyAdapter extends BaseAdapter {

    private List<CurrencyBean> items;
    private Context context;

    public CurrencyAdapter(List<CurrencyBean> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * The list is replaced, not merged, and notifyDataSetChanged makes the ListView query getCount
     * and getView again.
     */
    public void setItems(List<CurrencyBean> items) {
        this.items = items;
        notifyDataSetChanged();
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
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CurrencyViewHolder holder;
        CurrencyBean item = (CurrencyBean) getItem(position);
        if (convertView == null) {
            holder = new CurrencyViewHolder();
            convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutResId("sdk7477_item_currency"), null);
            holder.titleText = convertView.findViewById(ResourceUtils.getIdResId("item_title"));
            holder.timeText = convertView.findViewById(ResourceUtils.getIdResId("item_time"));
            holder.consumeText = convertView.findViewById(ResourceUtils.getIdResId("item_consume"));
            holder.balanceText = convertView.findViewById(ResourceUtils.getIdResId("item_balance"));

            convertView.setTag(holder);

        } else {
            holder = (CurrencyViewHolder) convertView.getTag();
        }
        // Appending "000" multiplies the numeric time text by 1000, for example "1700000000"
        // becomes "1700000000000", before CommonUtils.formatDateTime formats it.
        holder.timeText.setText(CommonUtils.formatDateTime(item.getPay_time() + "000"));
        // Purchases get a plus sign and the pay_port field as title; anything else gets a minus
        // sign and the item name, on the same pay_really_money value.
        if (item.isIfPurchase()) {
            holder.consumeText.setText("+" + item.getPay_really_money());
            holder.titleText.setText(item.getPay_port());
        } else {
            holder.consumeText.setText("-" + item.getPay_really_money());
            holder.titleText.setText(item.getName());
        }

        // The balance is prefixed with a fixed label; the amount itself is shown as stored.
        holder.balanceText.setText("余额：" + item.getBalance());

        return convertView;
    }

    class CurrencyViewHolder {
        TextView titleText;
        TextView timeText;
        TextView consumeText;
        TextView balanceText;
    }

}
