/*
 * Shows the minor-protection mode notice with three actions. Entering the game and the close icon
 * both finish the host activity, while the real-name button swaps in the real-name verification
 * screen. In the notice text, the trailing title is styled as an orange link. That link opens a
 * full-screen web page in SDKActivity, with the fragment to show and the page address passed as
 * intent extras.
 */
package com.lanrenia.sdk.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrenia.sdk.ui.base.BaseActivity;
import com.lanrenia.sdk.ui.base.BaseFragment;
import com.lanrenia.sdk.ui.account.RealNameFragment;
import com.lanrenia.sdk.util2.ResourceUtils;

public class TeenagerFragment extends BaseFragment implements View.OnClickListener {

    private Button realNameButton;
    private ImageView closeView;

    public static TeenagerFragment newInstance() {
        Bundle bundle = new Bundle();
        TeenagerFragment fragment = new TeenagerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private TextView enterView, protocolText;

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResId("sdk7477_frag_teenager");
    }

    @Override
    protected void initViews() {
        enterView = (TextView) findView(ResourceUtils.getIdResId("sdk7477_teenager_enter"));
        realNameButton = (Button) findView(ResourceUtils.getIdResId("sdk7477_teenager_realname"));
        closeView = (ImageView) findView(ResourceUtils.getIdResId("sdk_7477_head_close"));
        closeView.setOnClickListener(this);
        enterView.setOnClickListener(this);
        realNameButton.setOnClickListener(this);
        protocolText = (TextView) findView(ResourceUtils.getIdResId("sdk7477_teenager_show"));
        // The span offsets below are character indices into this exact string. The bracketed title
        // runs from index 65 to 80, and the end offset 81 equals the string's length. Any edit to
        // the text must recompute both offsets, or setSpan marks the wrong characters or throws
        // IndexOutOfBoundsException.
        SpannableString spannableString = new SpannableString("为呵护青少年健康成长，Demo游戏推出儿童/青少年模式。该模式下游戏时长、充值功能会受到部分限制，成年用户完成实名认证可解除限制。《防止未成年人沉迷网络游戏说明》");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            @RequiresApi(api = 23)
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.bgColor = Color.parseColor("#FFFFFF");
            }
            @Override
            public void onClick(View widget) {
                // The extras name the fragment to open by tag and carry the full-screen theme and
                // the cancelable flag. putExtras merges the bundle holding the page address and
                // title into the same extras.
                Intent intent = new Intent(activity, SDKActivity.class);
                intent.putExtra("KEY_THEME", BaseActivity.THEME_FULL_SCREEN);
                intent.putExtra("KEY_CANCELABLE", false);
                intent.putExtra("KEY_FRAGMENT_TAG", "WebFragment");
                Bundle bundle = new Bundle();
                bundle.putString("KEY_FRAGMENT_WEB_URL", "https://game.sdk.example/Html/fcm/protocol.html");
                bundle.putString("KEY_FRAGMENT_WEB_TITLE", "儿童/青少年健康模式说明");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        };
        // Only the title, 65 to 81, opens the page.
        spannableString.setSpan(clickableSpan, 65, 81, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF6600"));
        spannableString.setSpan(colorSpan, 65,81 ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolText.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan, so
        // the title would look like a link but do nothing when tapped.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        // Entering and closing take the same path and finish the activity. Only the real-name
        // button keeps the user inside it.
        if (v.getId() == ResourceUtils.getIdResId("sdk7477_teenager_enter")) {
            activity.finish();
        } else if (v.getId() == ResourceUtils.getIdResId("sdk7477_teenager_realname")) {
            activity.showFragment(RealNameFragment.newInstance("teenager", false,
                    null,null,null,"",""), false);
        } else if (v.getId() == ResourceUtils.getIdResId("sdk_7477_head_close")) {
            activity.finish();
        }
    }
}
