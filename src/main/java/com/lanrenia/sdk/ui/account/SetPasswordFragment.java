/*
 * Shows the signed-in account and two password fields, and sends the new password to the server.
 * initViews binds the views by resource name, fills the account label from SessionManager and
 * routes both eye icons and the commit button to onClick. onClick toggles each field's input type
 * and icon on its own, and the commit button leads to commit. commit reads the token and uid from
 * SessionManager, shows the loading indicator and calls ServerApi.setPassword. On success the
 * session's cached user info is marked as having a password and the hosting activity is finished;
 * on error only the returned message is shown.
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

public class SetPasswordFragment extends BaseFragment implements View.OnClickListener {
    private TextView accountText;
    private EditText passwordEdit, passwordAgainEdit;
    private ImageView eyeButton, eyeAgainButton;

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResId("sdk7477_frag_set_pwd");
    }

    @Override
    protected void initViews() {
        initTitleBar();
        setTitle(ResourceUtils.getStringResId("sdk7477_set_password"));
        accountText = (TextView) findView(ResourceUtils.getIdResId("sdk7477_frag_set_pwd_account"));
        passwordEdit = (EditText) findView(ResourceUtils.getIdResId("sdk7477_frag_set_pwd_pwd"));
        passwordAgainEdit = (EditText) findView(ResourceUtils.getIdResId("sdk7477_frag_set_pwd_pwd_again"));
        eyeButton = (ImageView) findView(ResourceUtils.getIdResId("sdk7477_frag_set_pwd_pwd_eye"));
        eyeAgainButton = (ImageView) findView(ResourceUtils.getIdResId("sdk7477_frag_set_pwd_pwd_again_eye"));

        // The account is read from the session once, when the views are built; nothing in this
        // class updates the label afterwards.
        accountText.setText(SessionManager.getInstance().getAccount());
        eyeButton.setOnClickListener(this);
        eyeAgainButton.setOnClickListener(this);
        findView(ResourceUtils.getIdResId("sdk7477_frag_set_pwd_commit")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // 切换密码明文/密文显示
        if (v.getId() == ResourceUtils.getIdResId("sdk7477_frag_set_pwd_pwd_eye")) {
            // The toggle tests for an exact match with the bare TYPE_TEXT_VARIATION_PASSWORD
            // value. On a match the field gets TYPE_CLASS_TEXT combined with that variation and
            // the closed-eye icon. Any other value, including the combined one just set, puts it
            // back to the bare value with the open-eye icon, so each tap alternates between the
            // two states.
            if (passwordEdit.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                eyeButton.setImageResource(ResourceUtils.getDrawableResId("sdk7477_eye_close"));
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                eyeButton.setImageResource(ResourceUtils.getDrawableResId("sdk7477_eye_open"));
                passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        } else if (v.getId() == ResourceUtils.getIdResId("sdk7477_frag_set_pwd_pwd_again_eye")) {
            // The same two-state toggle for the confirmation field, kept separate so each field
            // holds its own state.
            if (passwordAgainEdit.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                eyeAgainButton.setImageResource(ResourceUtils.getDrawableResId("sdk7477_eye_close"));
                passwordAgainEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                eyeAgainButton.setImageResource(ResourceUtils.getDrawableResId("sdk7477_eye_open"));
                passwordAgainEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        } else if (v.getId() == ResourceUtils.getIdResId("sdk7477_frag_set_pwd_commit")) {
            // commit runs only when CommonUtils.isClickAllowed returns true; a rejected tap is
            // dropped without feedback.
            if (CommonUtils.isClickAllowed())
                commit();
        }
    }

    private void commit() {
        // Both callbacks call dismissLoading, so every outcome clears this indicator.
        showLoading();
        // Both entries are trimmed before they are sent, so " abc " goes out as "abc". The two
        // values are not compared in this class; both are passed to setPassword as they are.
        ServerApi.getInstance().setPassword(activity, SessionManager.getInstance().getToken(), SessionManager.getInstance().getUserInfo().getUid(), passwordEdit.getText().toString().trim(),
                passwordAgainEdit.getText().toString().trim(), new ResponseListener<String>() {
                    @Override
                    public void onSuccess(String responseEntity) {
                        // The callbacks post their view work to the main thread rather than touching
                        // views directly.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                showToast("设置成功");
                                // Sets pwd_status to 1 on the session's cached user info, so later
                                // reads of it see the password as set, before the activity is
                                // finished.
                                SessionManager.getInstance().getUserInfo().setPwd_status(1);
                                activity.finish();
                            }
                        });
                    }

                    @Override
                    public void onError(final String msg) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                // The error path keeps the screen and the typed passwords, so the
                                // user can edit them and submit again.
                                showToast(msg);
                            }
                        });
                    }
                });
    }

    /**
     * The arguments bundle is empty, because everything the fragment needs is read from
     * SessionManager.
     */
    public static SetPasswordFragment newInstance() {
        Bundle args = new Bundle();
        SetPasswordFragment fragment = new SetPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
