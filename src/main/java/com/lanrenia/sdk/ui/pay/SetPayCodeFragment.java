/*
 * Lets the user set a payment password. The current value is prefilled from the session into a
 * text view, and the new password is entered twice in separate fields. Each field has an eye icon
 * that toggles its input type. On submit, the two trimmed entries are compared. If they match, the
 * new value is sent with ServerApi.setSecPassword, and on success the session user info is marked
 * as having a pay password and the screen goes back.
 */
package com.lanrenia.sdk.ui.pay;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.http.listener.ResponseListener;
import com.lanrenia.sdk.http.listener.ServerApi;
import com.lanrenia.sdk.ui.base.BaseFragment;
import com.lanrenia.sdk.util2.ResourceUtils;

public class SetPayCodeFragment extends BaseFragment {

    /**
     * Prefilled with the pay password held by SessionManager.
     */
    private TextView payPwdText;
    private EditText pwdInput1;
    private EditText pwdInput2;

    private ImageView payPwdEyeIcon;
    private ImageView pwdEyeIcon1;
    private ImageView pwdEyeIcon2;

    private String firstPwd;
    private String secondPwd;

    /**
     * Takes no arguments; the empty Bundle only gives the fragment an arguments object.
     */
    public static SetPayCodeFragment newInstance() {

        Bundle args = new Bundle();
        SetPayCodeFragment fragment = new SetPayCodeFragment();
        fragment.setArguments(args);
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

        TextView titleText = (TextView) findView(ResourceUtils.getIdResId("sdk_7477_head_title"));
        titleText.setText("设置支付密码");

        payPwdText = (TextView) findView(ResourceUtils.getIdResId("sdk7477_frag_set_pay_code_psd"));
        pwdInput1 = (EditText) findView(ResourceUtils.getIdResId("sdk7477_frag_set_pay_code_1"));
        pwdInput2 = (EditText) findView(ResourceUtils.getIdResId("sdk7477_frag_set_pay_code_2"));
        payPwdEyeIcon = (ImageView) findView(ResourceUtils.getIdResId("sdk7477_frag_set_pay_code_psd_eye"));
        pwdEyeIcon1 = (ImageView) findView(ResourceUtils.getIdResId("sdk7477_frag_set_pay_code_1_eye"));
        pwdEyeIcon2 = (ImageView) findView(ResourceUtils.getIdResId("sdk7477_frag_set_pay_code_2_eye"));

        // The text comes straight from the in-memory session, not from a server request.
        payPwdText.setText(SessionManager.getInstance().getPayPwd());

        payPwdEyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click switches between two exact values. Bare TYPE_TEXT_VARIATION_PASSWORD
                // shows the open-eye icon, and TYPE_CLASS_TEXT combined with that variation shows
                // the closed-eye icon. Because the test is exact equality, any other starting type
                // goes to the bare value on the first click.
                if (payPwdText.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                    payPwdEyeIcon.setImageResource(ResourceUtils.getDrawableResId("sdk7477_eye_close"));
                    payPwdText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    payPwdEyeIcon.setImageResource(ResourceUtils.getDrawableResId("sdk7477_eye_open"));
                    payPwdText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        pwdEyeIcon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle rule as the first icon, applied to the first new-password field.
                if (pwdInput1.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                    pwdEyeIcon1.setImageResource(ResourceUtils.getDrawableResId("sdk7477_eye_close"));
                    pwdInput1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    pwdEyeIcon1.setImageResource(ResourceUtils.getDrawableResId("sdk7477_eye_open"));
                    pwdInput1.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        pwdEyeIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle rule, applied to the confirmation field.
                if (pwdInput2.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                    pwdEyeIcon2.setImageResource(ResourceUtils.getDrawableResId("sdk7477_eye_close"));
                    pwdInput2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    pwdEyeIcon2.setImageResource(ResourceUtils.getDrawableResId("sdk7477_eye_open"));
                    pwdInput2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        findView(ResourceUtils.getIdResId("sdk7477_frag_set_pay_code_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstPwd = payPwdText.getText().toString().trim();
                String newPwd = pwdInput1.getText().toString().trim();
                String confirmPwd = pwdInput2.getText().toString().trim();
                // Both values are trimmed before the comparison, so "1234 " and "1234" match. Two
                // empty fields also match and are sent as an empty password.
                if (newPwd.equals(confirmPwd)) {
                    // Re-reads the first field, so the value sent equals newPwd.
                    secondPwd = pwdInput1.getText().toString().trim();
                        ServerApi.getInstance().setSecPassword(activity, secondPwd, new ResponseListener<String>() {
                            @Override
                            public void onSuccess(String s) {
                                // Delegates to the helper below, which posts the UI updates.
                                onSetSuccess(s);
                            }

                            @Override
                            public void onError(final String msg) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(msg);
                                    }
                                });
                            }


                            // A plain method on the anonymous listener, not part of
                            // ResponseListener; only onSuccess calls it.
                            public void onSetSuccess(String s) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast("设置成功");
                                        // Records in the in-memory user info that a pay password
                                        // now exists, before the screen is closed.
                                        SessionManager.getInstance().getUserInfo().setCoin_sec_pwd(1);
                                        activity.onBackPressed();
                                    }
                                });
                            }

                        });
                } else {
                    // No request is sent when the two entries differ.
                    showToast("两次输入支付密码不一致！");
                }
            }
        });
    }



    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResId("sdk7477_frag_set_pay_code");
    }
}
