/*
 * Shows the account settings menu and sends each tap to the next screen, chosen from the logged-in
 * user's session data. initViews makes this fragment the click listener for every row. From the
 * same user info it picks which password row is visible and how the pay-code row is labelled.
 * onClick reads the user info again at tap time to choose between a setup screen and a management
 * screen. Every row opens its screen through showFragment from BaseFragment, except logout, which
 * ends the hosting activity.
 */
package com.lanrenia.sdk.ui.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanrenia.sdk.api.SDK7477;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.ui.base.BaseFragment;
import com.lanrenia.sdk.ui.pay.ChangePayPwdFragment;
import com.lanrenia.sdk.ui.pay.SetPayCodeFragment;
import com.lanrenia.sdk.util2.ResourceUtils;

public class AccountFragment extends BaseFragment implements View.OnClickListener {

    @Override
    protected void initViews() {
        initTitleBar();
        setTitle(ResourceUtils.getStringResId("sdk7477_account"));

        findView(ResourceUtils.getIdResId("sdk7477_account_upgrade")).setOnClickListener(this);
        findView(ResourceUtils.getIdResId("sdk7477_account_change_pwd")).setOnClickListener(this);
        findView(ResourceUtils.getIdResId("sdk7477_account_bind_phone")).setOnClickListener(this);
        findView(ResourceUtils.getIdResId("sdk7477_account_real_name")).setOnClickListener(this);
        findView(ResourceUtils.getIdResId("sdk7477_account_logout")).setOnClickListener(this);
        findView(ResourceUtils.getIdResId("sdk7477_account_set_pwd")).setOnClickListener(this);
        findView(ResourceUtils.getIdResId("sdk7477_account_set_pay_code")).setOnClickListener(this);

        // Exactly one of the change-password and set-password rows is visible. Both get a listener
        // above, but only the visible one can be tapped.
        if (SessionManager.getInstance().getUserInfo().ifSetPwd()) {
            findView(ResourceUtils.getIdResId("sdk7477_account_change_pwd")).setVisibility(View.VISIBLE);
            findView(ResourceUtils.getIdResId("sdk7477_account_set_pwd")).setVisibility(View.GONE);
        } else {
            findView(ResourceUtils.getIdResId("sdk7477_account_change_pwd")).setVisibility(View.GONE);
            findView(ResourceUtils.getIdResId("sdk7477_account_set_pwd")).setVisibility(View.VISIBLE);
        }

        // The label is set only when the views are built, so it does not follow later changes to
        // the flag. onClick reads the flag fresh on each tap.
        if (SessionManager.getInstance().getUserInfo().getCoin_sec_pwd()) {
            ((TextView) findView(ResourceUtils.getIdResId("sdk7477_account_set_pay_code"))).setText("修改支付密码");
        } else {
            ((TextView) findView(ResourceUtils.getIdResId("sdk7477_account_set_pay_code"))).setText("设置支付密码");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getIdResId("sdk7477_account_upgrade")) {
            showFragment(AccountUpgradeFragment.newInstance());
        } else if (v.getId() == ResourceUtils.getIdResId("sdk7477_account_change_pwd")) {
            // An account with a bound phone goes to the reset flow. An account without one goes to
            // the change flow.
            if (SessionManager.getInstance().getUserInfo().getPhone().isEmpty()) {
                showFragment(ChangePasswordFragment.newInstance());
            } else {
                showFragment(ResetPasswordFragment.newInstance());
            }

        } else if (v.getId() == ResourceUtils.getIdResId("sdk7477_account_bind_phone")) {
            if (TextUtils.isEmpty(SessionManager.getInstance().getUserInfo().getPhone())) {
                showFragment(BindPhoneFragment.newInstance());
            } else {
                showFragment(BoundPhoneFragment.newInstance());
            }
        } else if (v.getId() == ResourceUtils.getIdResId("sdk7477_account_real_name")) {
            if (TextUtils.isEmpty(SessionManager.getInstance().getUserInfo().getId_card())) {
                // With no ID card on record, the real-name form opens with empty or null
                // arguments. Otherwise the stored details are shown.
                showFragment(RealNameFragment.newInstance("", false, null, null, null, "", ""));
            } else {
                showFragment(RealNameInfoFragment.newInstance());
            }
        } else if (v.getId() == ResourceUtils.getIdResId("sdk7477_account_logout")) {
            // The SDK logout gets the still-live activity before the activity is finished, and no
            // other screen is opened afterwards.
            SDK7477.getInstance().logout(activity);
            activity.finish();
        } else if (v.getId() == ResourceUtils.getIdResId("sdk7477_account_set_pwd")) {
            showFragment(SetPasswordFragment.newInstance());
        } else if (v.getId() == ResourceUtils.getIdResId("sdk7477_account_set_pay_code")) {
            if (SessionManager.getInstance().getUserInfo().getCoin_sec_pwd()) {
                showFragment(ChangePayPwdFragment.newInstance());
            } else {
                showFragment(SetPayCodeFragment.newInstance());
            }
        }
    }

    /**
     * The argument bundle stays empty because the fragment reads everything it needs from
     * SessionManager.
     */
    public static AccountFragment newInstance() {

        Bundle args = new Bundle();

        AccountFragment fragment = new AccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        // The layout is looked up by name at runtime through ResourceUtils, like every view id and
        // string in this fragment.
        return ResourceUtils.getLayoutResId("sdk7477_frag_account");
    }
}
