/*
 * Shows BulletinBean notices as rows with title, send time, HTML content, an unread dot and an
 * optional image. getView reuses rows via a NoticeViewHolder in the tag, caps the title at one
 * line and content at three, and loads any image URL with Picasso.
 */
package com.lanrenia.sdk.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lanrenia.sdk.net.bean.BulletinBean;
import com.lanrenia.sdk.util2.ResourceUtils;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {

    private List<BulletinBean> items;
    private Context context;

    public NoticeAdapter(List<BulletinBean> items, Context context) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoticeViewHolder holder;
        // Views are found once per inflated row and cached in the tag; later binds skip
        // findViewById.
        if (convertView == null) {
            holder = new NoticeViewHolder();
            convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutResId("sdk7477_item_notice"), null);
            holder.titleText = convertView.findViewById(ResourceUtils.getIdResId("sdk7477_item_notice_title"));
            holder.timeText = convertView.findViewById(ResourceUtils.getIdResId("sdk7477_item_notice_time"));
            holder.contentText = convertView.findViewById(ResourceUtils.getIdResId("sdk7477_item_notice_content"));
            holder.readDot = convertView.findViewById(ResourceUtils.getIdResId("sdk7477_item_notice_point"));
            holder.image = convertView.findViewById(ResourceUtils.getIdResId("sdk7477_item_notice_img"));
            convertView.setTag(holder);

        } else {
            holder = (NoticeViewHolder) convertView.getTag();
        }
        // Line limits are set on every bind, not only at inflation, so each row gets them whatever
        // the layout file says.
        holder.contentText.setMaxLines(3);
        holder.titleText.setMaxLines(1);
        BulletinBean item = (BulletinBean) getItem(position);
        holder.titleText.setText(item.getTitle());
        holder.timeText.setText(item.getSendtime());
        // The content string is rendered as HTML, so tags in it become styling rather than visible
        // text.
        holder.contentText.setText(Html.fromHtml(item.getContent()));
        // The dot is shown when isUnread() is true. Both branches set visibility, so a recycled row
        // never keeps the previous row's state.
        if (item.isUnread()) {
            holder.readDot.setVisibility(View.VISIBLE);
        } else {
            holder.readDot.setVisibility(View.GONE);
        }
        // An empty or null image URL hides the ImageView. Otherwise it is shown and capped at 183
        // by 115 pixels before Picasso fetches into it.
        if (!TextUtils.isEmpty(item.getTid_img())) {
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setMaxWidth(183);
            holder.image.setMaxHeight(115);
            // Picasso loads asynchronously and, for a recycled ImageView, replaces any pending
            // request for its previous row.
            Picasso.with(context).load(item.getTid_img()).into(holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
        }

        return convertView;
    }

    class NoticeViewHolder {
        TextView titleText;
        TextView timeText;
        TextView contentText;
        View readDot;
        ImageView image;
    }

}
