/*
 * Changes the session account's password from the old one to a new one, and links to the
 * phone-code reset screen, which links back here. The two eye icons each toggle one password field
 * between hidden and visible. The clear icon empties the account label and both inputs. The commit
 * button sends the token with both trimmed passwords. Success toasts and goes back; an error
 * toasts the server message. Both paths dismiss loading inside a posted runnable.
 */
package com.lanrenia.sdk.ui.account;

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
import com.lanrenia.sdk.util2.CommonUtils;
import com.lanrenia.sdk.util2.ResourceUtils;

public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Filled from SessionManager.getAccount for display only. The request identifies the user by
     * session token, not by this text.
     */
    private TextView accountText;
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private ImageView clearAccountIcon;
    private ImageView oldPasswordEye;
    private ImageView newPasswordEye;

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResId("sdk7477_frag_change_pwd_1");
    }

    @Override
    protected void initViews() {
        initTitleBar();
        setTitle(ResourceUtils.getStringResId("sdk7477_change_pwd"));
        findView(ResourceUtils.getIdResId("sdk7477_change_pwd_to_phone")).setOnClickListener(this);
        accountText = (TextView) findView(ResourceUtils.getIdResId("sdk7477_change_pwd_1_account"));
        oldPasswordInput = (EditText) findView(ResourceUtils.getIdResId("sdk7477_change_pwd_1_old_pwd"));
        newPasswordInput = (EditText) findView(ResourceUtils.getIdResId("sdk7477_change_pwd_1_new_pwd"));
        clearAccountIcon = (ImageView) findView(ResourceUtils.getIdResId("sdk7477_change_pwd_1_account_clear"));
        oldPasswordEye = (ImageView) findView(ResourceUtils.getIdResId("sdk7477_change_pwd_1_old_pwd_eye"));
        newPasswordEye = (ImageView) findView(ResourceUtils.getIdResId("sdk7477_change_pwd_1_new_pwd_eye"));
        accountText.setText(SessionManager.getInstance().getAccount());
        clearAccountIcon.setOnClickListener(this);
        oldPasswordEye.setOnClickListener(this);
        newPasswordEye.setOnClickListener(this);
        findView(ResourceUtils.getIdResId("sdk7477_change_pwd_1_commit")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getIdResId("sdk7477_change_pwd_to_phone")) {
            // replaceFragment swaps this screen for the phone-code reset screen, whose own link
            // swaps back to a new instance of this one.
            replaceFragment(ResetPasswordFragment.newInstance());
        } else if (v.getId() == ResourceUtils.getIdResId("sdk7477_change_pwd_1_account_clear")) {
            // Clearing the account label has no effect on the request, because the commit sends
            // the token rather than this text.
            accountText.setText("");
            oldPasswordInput.setText("");
            newPasswordInput.setText("");
        } else if (v.getId() == ResourceUtils.getIdResId("sdk7477_change_pwd_1_old_pwd_eye")) {
            // The bare password variation shows the text; with the text class added it is hidden.
            if (oldPasswordInput.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                // Exact match on 0x80, which means visible. The hidden form is 0x81 (class 0x1
                // plus variation 0x80), so it falls to the else branch.
                oldPasswordEye.setImageResource(ResourceUtils.getDrawableResId("sdk7477_eye_close"));
                oldPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                oldPasswordEye.setImageResource(ResourceUtils.getDrawableResId("sdk7477_eye_open"));
                oldPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        } else if (v.getId() == ResourceUtils.getIdResId("sdk7477_change_pwd_1_new_pwd_eye")) {
            // Any input type other than the bare password variation, including the layout's initial
            // one, counts as hidden, so the first tap always switches to visible.
            if (newPasswordInput.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                newPasswordEye.setImageResource(ResourceUtils.getDrawableResId("sdk7477_eye_close"));
                newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                newPasswordEye.setImageResource(ResourceUtils.getDrawableResId("sdk7477_eye_open"));
                newPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        } else if (v.getId() == ResourceUtils.getIdResId("sdk7477_change_pwd_1_commit")) {
            // Only a tap that isClickAllowed lets through shows loading and sends the change
            // request.
            if (CommonUtils.isClickAllowed()) {
                showLoading();
                // Both passwords are trimmed, so leading or trailing spaces typed into them are
                // dropped. Empty fields are sent as empty strings, since there is no local check.
                ServerApi.getInstance().changePassword(activity, SessionManager.getInstance().getToken(),
                        oldPasswordInput.getText().toString().trim(),
                        newPasswordInput.getText().toString().trim(), new ResponseListener() {
                            @Override
                            public void onSuccess(Object obj) {
                                handleSuccess((String) obj);
                            }

                            @Override
                            public void onError(final String msg) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                        showToast(msg);
                                    }
                                });
                            }

                            // The payload is ignored. The session is not refreshed here, unlike
                            // the bind screens; the screen only toasts and pops itself.
                            public void handleSuccess(String data) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                        showToast("修改成功");
                                        activity.onBackPressed();
                                    }
                                });
                            }
                        });
            }
        }
    }

    public static ChangePasswordFragment newInstance() {
        Bundle args = new Bundle();
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
