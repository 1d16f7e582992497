/*
 * Read-only screen that shows the session user's real name and ID card number in masked form, with
 * a confirm button that goes back. Both values are read from the stored UserInfo when the view is
 * built, so the session must already hold one.
 */
package com.lanrenia.sdk.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.ui.base.BaseFragment;
import com.lanrenia.sdk.util2.MaskUtils;
import com.lanrenia.sdk.util2.ResourceUtils;

public class RealNameInfoFragment extends BaseFragment {

    private TextView nameText;
    private TextView idCardText;

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResId("sdk7477_frag_realed_name");
    }

    @Override
    protected void initViews() {
        initTitleBar();
        setTitle(ResourceUtils.getStringResId("sdk7477_realed_name"));
        nameText = (TextView) findView(ResourceUtils.getIdResId("sdk7477_realed_name"));
        idCardText = (TextView) findView(ResourceUtils.getIdResId("sdk7477_realed_idcard"));
        // The name and ID number pass through MaskUtils first, so only masked text reaches the
        // TextViews.
        nameText.setText("姓名：" + MaskUtils.maskName(SessionManager.getInstance().getUserInfo().getRealname()));
        idCardText.setText("身份证号：" + MaskUtils.maskIdCard(SessionManager.getInstance().getUserInfo().getId_card()));
        findView(ResourceUtils.getIdResId("sdk7477_real_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    public static RealNameInfoFragment newInstance() {
        Bundle args = new Bundle();
        RealNameInfoFragment fragment = new RealNameInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
