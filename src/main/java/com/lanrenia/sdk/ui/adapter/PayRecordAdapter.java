/*
 * Lists PayRecordDetailBean payment records and lets the user open feedback for failed ones.
 * setItems replaces the list and refreshes. getView binds title, formatted time and a signed
 * amount. For records where isPaySuccess is false it shows a feedback entry whose click is passed
 * by position to the FeedbackListener set through setOnFeedbackListener.
 */
package com.lanrenia.sdk.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrenia.sdk.net.bean.PayRecordDetailBean;
import com.lanrenia.sdk.util2.CommonUtils;
import com.lanrenia.sdk.util2.ResourceUtils;

import java.util.List;

public class PayRecordAdapter extends BaseAdapter {

    private List<PayRecordDetailBean> items;
    private Context context;
    /**
     * Read at click time, so it has to be set before a feedback entry can be tapped.
     */
    private FeedbackListener listener;

    public PayRecordAdapter(List<PayRecordDetailBean> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * Swaps in a whole new list; notifyDataSetChanged makes the ListView rebind from it.
     */
    public void setItems(List<PayRecordDetailBean> items) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        PayRecordViewHolder holder;
        PayRecordDetailBean item = (PayRecordDetailBean) getItem(position);
        if (convertView == null) {
            holder = new PayRecordViewHolder();
            convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutResId("sdk7477_item_pay_record_detail"), null);
            holder.titleText = convertView.findViewById(ResourceUtils.getIdResId("item_title"));
            holder.timeText = convertView.findViewById(ResourceUtils.getIdResId("item_time"));
            holder.amountText = convertView.findViewById(ResourceUtils.getIdResId("item_consume"));
            holder.feedbackText = convertView.findViewById(ResourceUtils.getIdResId("item_feedback"));

            convertView.setTag(holder);

        } else {
            holder = (PayRecordViewHolder) convertView.getTag();
        }

        holder.titleText.setText(item.getPayname());
        // Appending "000" multiplies the time text by 1000, e.g. "1700000000" to "1700000000000",
        // before CommonUtils.formatDateTime formats it.
        holder.timeText.setText(CommonUtils.formatDateTime(item.getPay_time() + "000"));
        // Successful payments show a plus sign and hide the feedback entry with INVISIBLE, which
        // keeps its space so the row layout stays the same. Failed ones show a minus sign on the
        // same pay_money.
        if (item.isPaySuccess()) {
            holder.feedbackText.setVisibility(View.INVISIBLE);
            holder.amountText.setText("+" + item.getPay_money());
        } else {
            holder.amountText.setText("-" + item.getPay_money());
            // A recycled row may have hidden the feedback entry
            holder.feedbackText.setVisibility(View.VISIBLE);
            holder.feedbackText.setText("反馈");
            // Set on each bind so the click reports this row's position, not one from an earlier
            // use of the view.
            holder.feedbackText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onFeedback(position);
                }
            });
        }

        return convertView;
    }

    public void setOnFeedbackListener(FeedbackListener listener) {
        this.listener = listener;
    }


    class PayRecordViewHolder {
        TextView titleText;
        TextView timeText;
        TextView amountText;
        TextView feedbackText;
    }

    public interface FeedbackListener {
        void onFeedback(int position);
    }

}
