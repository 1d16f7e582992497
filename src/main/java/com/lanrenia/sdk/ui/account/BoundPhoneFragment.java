/*
 * Read-only screen that shows the session user's username and masked bound phone, with a confirm
 * button that goes back. Both values are read once from SessionManager in initViews, so the
 * session must already hold a UserInfo. Changes made after the view is built do not appear here.
 */
package com.lanrenia.sdk.ui.account;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.ui.base.BaseFragment;
import com.lanrenia.sdk.util2.MaskUtils;
import com.lanrenia.sdk.util2.ResourceUtils;

public class BoundPhoneFragment extends BaseFragment {

    private TextView accountText;
    private TextView phoneText;

    @SuppressLint("SetTextI18n")
    @Override
    protected void initViews() {
        initTitleBar();
        setTitle(ResourceUtils.getStringResId("sdk7477_binding_phone"));
        accountText = (TextView) findView(ResourceUtils.getIdResId("sdk7477_binding_account"));
        phoneText = (TextView) findView(ResourceUtils.getIdResId("sdk7477_binding_phone"));
        accountText.setText("账号：" + SessionManager.getInstance().getUserInfo().getUsername());
        // The phone passes through MaskUtils before display, so only its masked form reaches the
        // TextView.
        phoneText.setText("绑定手机：" + MaskUtils.maskPhone(SessionManager.getInstance().getUserInfo().getPhone()));
        findView(ResourceUtils.getIdResId("sdk7477_binding_phone_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResId("sdk7477_frag_binding_phone");
    }

    public static BoundPhoneFragment newInstance() {
        Bundle args = new Bundle();
        BoundPhoneFragment fragment = new BoundPhoneFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
