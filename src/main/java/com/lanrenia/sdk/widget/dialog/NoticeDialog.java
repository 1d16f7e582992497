/*
 * Displays one bulletin in detail: an optional image, title, sender, send time and HTML body.
 * onCreate fills the views straight from the BulletinBean given to the constructor, so that bean
 * must be non-null when the dialog is shown. The dialog is not cancelable, but both the header
 * close button and the back key dismiss it.
 */
package com.lanrenia.sdk.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lanrenia.sdk.net.bean.BulletinBean;
import com.lanrenia.sdk.util2.ResourceUtils;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

public class NoticeDialog extends Dialog {

    private BulletinBean bulletin;
    private ImageView imageView;
    private TextView titleView;
    private TextView sourceView;
    private TextView timeView;
    private TextView contentView;

    public NoticeDialog(@NonNull Context context, BulletinBean item) {
        this(context, ResourceUtils.getStyleResId("SDK7477_Dialog"));
        this.bulletin = item;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtils.getLayoutResId("sdk7477_dialog_notice_detail"));
        setCancelable(false);

        findViewById(ResourceUtils.getIdResId("sdk_7477_head_close")).setOnClickListener((v) -> {
            dismiss();

        });
        ((TextView) findViewById(ResourceUtils.getIdResId("sdk_7477_head_title"))).setText("消息详情");

        titleView = (TextView) findViewById(ResourceUtils.getIdResId("title"));
        sourceView = (TextView) findViewById(ResourceUtils.getIdResId("source"));
        timeView = (TextView) findViewById(ResourceUtils.getIdResId("time"));
        contentView = (TextView) findViewById(ResourceUtils.getIdResId("content"));
        imageView = (ImageView) findViewById(ResourceUtils.getIdResId("img"));

        // The image view is revealed only when the bulletin has an image URL; Picasso loads the
        // image into it asynchronously.
        if (!TextUtils.isEmpty(bulletin.getTid_img())) {

            imageView.setVisibility(View.VISIBLE);
            Picasso.with(getContext()).load(bulletin.getTid_img()).into(imageView);
        }
        titleView.setText(bulletin.getTitle());
        // Without a sender, the source view keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(bulletin.getSender())) {

            sourceView.setText(bulletin.getSender() + " 发布");
        }

        timeView.setText(bulletin.getSendtime());
        // A very large line limit lets long bulletin bodies show in full rather than being cut.
        contentView.setMaxLines(9999);

        // Jsoup.clean keeps only the tags and attributes allowed by Whitelist.basic. Html.fromHtml
        // then turns what remains into styled text, so scripts and other tags in the body are
        // removed rather than rendered.
        contentView.setText(Html.fromHtml(Jsoup.clean(bulletin.getContent(), Whitelist.basic())));

    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {

        // Needed because setCancelable(false) would otherwise make back do nothing; the event
        // still goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            dismiss();

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Leaves bulletin null, and onCreate reads it, so a shown dialog needs the BulletinBean
     * constructor.
     */
    public NoticeDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {

        super.show();
    }
}
