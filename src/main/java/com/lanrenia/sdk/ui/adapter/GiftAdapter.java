/*
 * Renders CardBean gift cards in one of three layouts chosen by the type given at construction.
 * Type 290 and type 292 show a claim button, remaining count and expiry date, and 292 also shows a
 * VIP panel of balance, required points and VIP level. Any other type shows a read-only card. Card
 * content is passed through Jsoup.clean with the basic whitelist and then Html.fromHtml. Claim
 * clicks are forwarded by position to a GiftClickListener registered through
 * setOnGiftClickListener.
 */
package com.lanrenia.sdk.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrenia.sdk.net.bean.CardBean;
import com.lanrenia.sdk.util2.CommonUtils;
import com.lanrenia.sdk.util2.ResourceUtils;

import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

public class GiftAdapter extends BaseAdapter {

    private List<CardBean> items;
    private Context context;
    /**
     * Fixed for the adapter's lifetime, so every row uses the same branch in getView.
     */
    private int type;
    /**
     * Read only when a claim button is clicked, so setOnGiftClickListener must be called before
     * the user can tap one.
     */
    private GiftClickListener listener;

    public GiftAdapter(List<CardBean> items, Context context, int type) {
        this.items = items;
        this.context = context;
        this.type = type;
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
        GiftViewHolder holder;
        CardBean item = (CardBean) getItem(position);
        // All twelve views are looked up once per inflated row; each branch below then sets only
        // the views it uses.
        if (convertView == null) {
            holder = new GiftViewHolder();
            convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutResId("sdk7477_item_gift"), null);
            holder.photoImage = convertView.findViewById(ResourceUtils.getIdResId("sdk7477_item_gift_photo"));
            holder.titleText = convertView.findViewById(ResourceUtils.getIdResId("sdk7477_item_gift_title"));
            holder.contentText = convertView.findViewById(ResourceUtils.getIdResId("sdk7477_item_gift_content"));
            holder.timeText = convertView.findViewById(ResourceUtils.getIdResId("sdk7477_item_gift_time"));
            holder.numText = convertView.findViewById(ResourceUtils.getIdResId("sdk7477_item_gift_num"));
            holder.getButton = convertView.findViewById(ResourceUtils.getIdResId("sdk7477_item_gift_get"));
            holder.getOverText = convertView.findViewById(ResourceUtils.getIdResId("sdk7477_item_gift_get_over"));
            holder.normalLayout = convertView.findViewById(ResourceUtils.getIdResId("normal_layout"));
            holder.vipLayout = convertView.findViewById(ResourceUtils.getIdResId("vip_layout"));
            holder.balanceText = convertView.findViewById(ResourceUtils.getIdResId("balance"));
            holder.needScoreText = convertView.findViewById(ResourceUtils.getIdResId("need_score"));
            holder.vipLevelText = convertView.findViewById(ResourceUtils.getIdResId("vip_level"));
            convertView.setTag(holder);

        } else {
            holder = (GiftViewHolder) convertView.getTag();
        }

        // Type 290 uses the app's own icon and the normal layout, hiding the VIP panel.
        if (290 == type) {

            holder.photoImage.setImageBitmap(CommonUtils.getAppIcon(context));
            holder.titleText.setText(item.getCard_name());
            // Jsoup.clean keeps only the tags its basic whitelist allows, and Html.fromHtml turns
            // the remainder into styled text.
            holder.contentText.setText(Html.fromHtml(Jsoup.clean(item.getCard_content(), Whitelist.basic())));
            holder.numText.setText(String.format("剩余量：%s", item.getRemain()));
            // Appending "000" multiplies the expiry text by 1000, e.g. "1700000000" to
            // "1700000000000", before CommonUtils.formatDate reads it. With no expiry the field is
            // cleared so a recycled row shows no stale date.
            if (item.getExpired_time() != null) {
                holder.timeText.setText("截止时间：" + CommonUtils.formatDate(item.getExpired_time() + "000"));
            } else {
                holder.timeText.setText("");
            }

            // Only the exact string "0" counts as none left; then the claim button is swapped for
            // the sold-out text. Both branches set both views, so recycled rows are reset.
            if ("0".equals(item.getRemain())) {
                holder.getButton.setVisibility(View.GONE);
                holder.getOverText.setVisibility(View.VISIBLE);
            } else {
                holder.getButton.setVisibility(View.VISIBLE);
                holder.getOverText.setVisibility(View.GONE);
            }
            // A new listener per bind captures this row's final position, replacing any listener
            // left from the row's previous use.
            holder.getButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onGiftGet(position);
                }
            });
            holder.vipLayout.setVisibility(View.GONE);
            holder.normalLayout.setVisibility(View.VISIBLE);
        } else if (292 == type) {
            holder.photoImage.setImageResource(ResourceUtils.getDrawableResId("sdk7477_vip_gift"));
            holder.titleText.setText(item.getCard_name());
            Spanned spanned = Html.fromHtml(Jsoup.clean(item.getCard_content(), Whitelist.basic()));
            // Html.fromHtml output can end in two newlines; dropping the last character leaves
            // one, so "abc\n\n" becomes "abc\n".
            if (spanned.toString().endsWith("\n\n")) {
                holder.contentText.setText(spanned.toString().substring(0, spanned.toString().length() - 1));
            } else {
                holder.contentText.setText(spanned);
            }
            holder.numText.setText(String.format("剩余量：%s", item.getRemain()));
            // The remaining count appears twice: in numText and, with a different label, in the
            // VIP panel's balance field.
            holder.balanceText.setText(String.format("剩余：%s", item.getRemain()));
            holder.needScoreText.setText(String.format("所需积分：%s", item.getPrice()));
            holder.vipLevelText.setText(String.format("平台VIP等级：VIP%s", item.getVip()));
            if (item.getExpired_time() != null) {
                holder.timeText.setText("截止时间：" + CommonUtils.formatDate(item.getExpired_time() + "000"));
            } else {
                holder.timeText.setText("");
            }

            if ("0".equals(item.getRemain())) {
                holder.getButton.setVisibility(View.GONE);
                holder.getOverText.setVisibility(View.VISIBLE);
            } else {
                holder.getButton.setVisibility(View.VISIBLE);
                holder.getOverText.setVisibility(View.GONE);
            }
            holder.getButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onGiftGet(position);
                }
            });
            holder.vipLayout.setVisibility(View.VISIBLE);
            holder.normalLayout.setVisibility(View.GONE);
        } else {
            if (!"vip".equals(item.getType())) {//游戏
                holder.photoImage.setImageBitmap(CommonUtils.getAppIcon(context));
            } else {//vip
                holder.photoImage.setImageResource(ResourceUtils.getDrawableResId("sdk7477_vip_gift"));
            }
            holder.vipLayout.setVisibility(View.GONE);
            holder.normalLayout.setVisibility(View.VISIBLE);
            holder.getButton.setVisibility(View.GONE);
            holder.getOverText.setVisibility(View.GONE);
            holder.numText.setVisibility(View.GONE);
            if (item.getExpired_time() != null) {
                // This branch labels the date as a validity period rather than a deadline, using
                // the same "000" conversion.
                holder.timeText.setText("有效期：" + CommonUtils.formatDate(item.getExpired_time() + "000"));
            } else {
                holder.timeText.setText("");
            }
            holder.titleText.setText(item.getCard_name());
            Spanned spanned = Html.fromHtml(Jsoup.clean(item.getCard_content(), Whitelist.basic()));
            if (spanned.toString().endsWith("\n\n")) {
                holder.contentText.setText(spanned.toString().substring(0, spanned.toString().length() - 1));
            } else {
                holder.contentText.setText(spanned);
            }
        }

        return convertView;
    }

    /**
     * Replaces any earlier listener; clicks already bound read the field when they fire, so they
     * use the new one.
     */
    public void setOnGiftClickListener(GiftClickListener listener) {
        this.listener = listener;
    }

    class GiftViewHolder {
        ImageView photoImage;
        TextView titleText;
        TextView contentText;
        TextView timeText;
        TextView numText;
        TextView getButton;
        TextView getOverText;
        LinearLayout vipLayout;
        RelativeLayout normalLayout;
        TextView balanceText;
        TextView needScoreText;
        TextView vipLevelText;
    }

    /**
     * Receives the adapter position of the row whose claim button was tapped, valid against the
     * list this adapter holds.
     */
    public interface GiftClickListener {
        void onGiftGet(int position);
    }

}
