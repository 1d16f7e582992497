/*
 * Collects the pay password in a PasswordEditText and checks it with ServerApi.checkSecPassword
 * once the widget reports that input is complete. On success the password is returned to the
 * caller through setResult under code 7477 and the screen closes. On failure the server's error
 * text appears inline. The forget link opens ChangePayPwdFragment.
 */
package com.lanrenia.sdk.ui.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanrenia.sdk.http.listener.ResponseListener;
import com.lanrenia.sdk.http.listener.ServerApi;
import com.lanrenia.sdk.ui.base.BaseFragment;
import com.lanrenia.sdk.util2.ResourceUtils;
import com.lanrenia.sdk.widget.PasswordEditText;

public class PayPwdInputFragment extends BaseFragment implements View.OnClickListener {
    private PasswordEditText payCodeEdit;
    private TextView errorTip;

    @Override
    public void onClick(View v) {
        // Ids are resolved by name at each click and compared with the clicked view's id; clicks
        // from any other view do nothing.
        if (v.getId() == ResourceUtils.getIdResId("sdk7477_frag_pay_code_other_type")) {
            showToast("跳转支付页面");
        } else if (v.getId() == ResourceUtils.getIdResId("sdk7477_frag_pay_code_forget")) {
            showFragment(ChangePayPwdFragment.newInstance());
        }
    }
	
	public static PayPwdInputFragment newInstance() {
		Bundle bundle = new Bundle();
		PayPwdInputFragment fragment = new PayPwdInputFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

    @Override
    protected void initViews() {
        findView(ResourceUtils.getIdResId("sdk_7477_head_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        ((TextView) findView(ResourceUtils.getIdResId("sdk_7477_head_title"))).setText("输入支付密码");
        payCodeEdit = (PasswordEditText) findView(ResourceUtils.getIdResId("sdk7477_frag_pay_code_code"));
        payCodeEdit.setOnTextChangeListener(new PasswordEditText.OnTextChangeListener() {
            @Override
            public void onTextChanged(String text, boolean done) {
                // Only a change that the widget flags as complete triggers verification, so each
                // finished entry makes one server call and partial input makes none.
                if (done) {
                    verifyPayCode(text);
                }
            }
        });
        errorTip = (TextView) findView(ResourceUtils.getIdResId("sdk7477_frag_pay_code_error_tip"));

        findView(ResourceUtils.getIdResId("sdk7477_frag_pay_code_other_type")).setOnClickListener(this);
        findView(ResourceUtils.getIdResId("sdk7477_frag_pay_code_forget")).setOnClickListener(this);
    }

    private void verifyPayCode(final String password) {
        ServerApi.getInstance().checkSecPassword(activity, password, new ResponseListener() {
            @Override
            public void onSuccess(Object o) {
                handleSuccess((String) o);
            }

            public void handleSuccess(String msg) {// 服务器验证成功
                Bundle bundle = new Bundle();
                // The verified password itself goes back under key FLAG_BACK, with 7477 as the
                // code a receiver has to match, before the screen is popped.
                bundle.putString("FLAG_BACK", password);
                setResult(7477, bundle);

                activity.onBackPressed();
            }

            @Override
            public void onError(String error) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The tip is made visible on the first failure and stays visible, with its
                        // text replaced by each later error.
                        errorTip.setVisibility(View.VISIBLE);
                        errorTip.setText(error);
                    }
                });
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResId("sdk7477_frag_pay_code");
    }
}
