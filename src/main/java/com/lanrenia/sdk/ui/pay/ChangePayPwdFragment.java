/*
 * Lets the user change the pay password through one of two forms, chosen by whether the session's
 * user info holds a phone number. With a phone number on file, the form takes the phone, a
 * verification code and a new password; otherwise it takes two password fields. initViews looks up
 * every view by resource name at runtime, shows one form and wires the listeners. The code button
 * opens a captcha dialog that shares a lazily created countdown timer, each submit button sends
 * its fields to ServerApi, and a successful reply shows a toast and goes back.
 */
package com.lanrenia.sdk.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.http.listener.ResponseListener;
import com.lanrenia.sdk.http.listener.ServerApi;
import com.lanrenia.sdk.ui.SDKActivity;
import com.lanrenia.sdk.ui.base.BaseActivity;
import com.lanrenia.sdk.ui.base.BaseFragment;
import com.lanrenia.sdk.util2.ResourceUtils;
import com.lanrenia.sdk.util2.ToastUtils;
import com.lanrenia.sdk.widget.VerifyCodeTimer;
import com.lanrenia.sdk.widget.dialog.DialogManager;

public class ChangePayPwdFragment extends BaseFragment {

    private LinearLayout phoneLayout, pwdLayout;
    private TextView accountText, firstPwdEdit, secondPwdEdit;
    private EditText phoneEdit, codeEdit, payPwdEdit;
    private ImageView pwdEyeIcon, firstEyeIcon, secondEyeIcon;
    private Button updateButton, getCodeButton;
    /**
     * Null until the first valid code request; after that the same instance is kept, so repeated
     * requests reuse one timer already bound to the phone, code and button views.
     */
    private VerifyCodeTimer countDownTimer;

    /**
     * The arguments bundle is empty because everything the screen shows comes from SessionManager
     * when the views are set up.
     */
    public static ChangePayPwdFragment newInstance() {
        Bundle bundle = new Bundle();
        ChangePayPwdFragment fragment = new ChangePayPwdFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews() {
        // View ids are looked up by name through ResourceUtils, so these strings must match the
        // ids in the layout that getLayoutId names.
        findView(ResourceUtils.getIdResId("sdk_7477_head_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        ((TextView) findView(ResourceUtils.getIdResId("sdk_7477_head_title"))).setText("修改支付密码");

        phoneLayout = (LinearLayout) findView(ResourceUtils.getIdResId("layout_phone"));
        pwdLayout = (LinearLayout) findView(ResourceUtils.getIdResId("layout_pwd"));
        accountText = (TextView) findView(ResourceUtils.getIdResId("sdk7477_frag_pay_code_forget_account"));
        firstPwdEdit = (TextView) findView(ResourceUtils.getIdResId("sdk7477_frag_pay_code_forget_pay_code_first"));
        secondPwdEdit = (TextView) findView(ResourceUtils.getIdResId("sdk7477_frag_pay_code_forget_pay_code_second"));
        firstEyeIcon = (ImageView) findView(ResourceUtils.getIdResId("sdk7477_frag_pay_code_forget_pay_code_first_eye"));
        secondEyeIcon = (ImageView) findView(ResourceUtils.getIdResId("sdk7477_frag_pay_code_forget_pay_code_second_eye"));
        updateButton = (Button) findView(ResourceUtils.getIdResId("sdk7477_frag_pay_code_forget_update_pwd"));

        phoneEdit = (EditText) findView(ResourceUtils.getIdResId("sdk7477_frag_pay_code_forget_phone"));
        codeEdit = (EditText) findView(ResourceUtils.getIdResId("sdk7477_frag_pay_code_forget_code"));
        payPwdEdit = (EditText) findView(ResourceUtils.getIdResId("sdk7477_frag_pay_code_forget_pay_code"));
        getCodeButton = (Button) findView(ResourceUtils.getIdResId("sdk7477_frag_pay_code_forget_get_code"));
        pwdEyeIcon = (ImageView) findView(ResourceUtils.getIdResId("sdk7477_frag_pay_code_forget_pwd_eye"));

        // A non-empty stored phone selects the verification-code form and pre-fills its phone
        // field; an empty one hides that form and shows the two-password form instead.
        if (!SessionManager.getInstance().getUserInfo().getPhone().isEmpty()) {
            phoneEdit.setText(SessionManager.getInstance().getUserInfo().getPhone());
            phoneLayout.setVisibility(View.VISIBLE);
            pwdLayout.setVisibility(View.GONE);
        } else {
            phoneLayout.setVisibility(View.GONE);
            pwdLayout.setVisibility(View.VISIBLE);
        }
        // The account name is filled in whichever form is visible.
        accountText.setText(SessionManager.getInstance().getAccount());

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEdit.getText().toString().trim();
                // An empty trimmed phone stops here with a toast, before any timer is created or
                // dialog shown.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShortToast(activity, "请输入您的手机号码！");
                    return;
                }
                // The timer is built and bound only on the first successful tap; later taps skip
                // this and pass the existing instance on.
                if (countDownTimer == null) {
                    countDownTimer = new VerifyCodeTimer(60 * 1000, 1000);
                    countDownTimer.bind(activity, phoneEdit, codeEdit, getCodeButton);
                }
                // The captcha dialog gets the scene key "modifysecpwd", the shared timer and the
                // phone, so the code request goes through DialogManager and not through this
                // fragment.
                DialogManager.getInstance().showCaptcha(activity, "modifysecpwd", countDownTimer, phone);
            }
        });

        pwdEyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle flips between two input types. If the type equals the bare
                // password-variation flag, the icon becomes the closed eye and the type becomes
                // class-text plus the password variation. Any other value, including that combined
                // one, sets the open-eye icon and the bare flag again. Each tap alternates between
                // the two.
                if (payPwdEdit.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                    pwdEyeIcon.setImageResource(ResourceUtils.getDrawableResId("sdk7477_eye_close"));
                    payPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    pwdEyeIcon.setImageResource(ResourceUtils.getDrawableResId("sdk7477_eye_open"));
                    payPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        // Same two-state toggle as the one above, applied to the second password field and its own
        // eye icon.
        secondEyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (secondPwdEdit.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                    secondEyeIcon.setImageResource(ResourceUtils.getDrawableResId("sdk7477_eye_close"));
                    secondPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    secondEyeIcon.setImageResource(ResourceUtils.getDrawableResId("sdk7477_eye_open"));
                    secondPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        // Same two-state toggle again, for the first password field and its icon.
        firstEyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (firstPwdEdit.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                    firstEyeIcon.setImageResource(ResourceUtils.getDrawableResId("sdk7477_eye_close"));
                    firstPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    firstEyeIcon.setImageResource(ResourceUtils.getDrawableResId("sdk7477_eye_open"));
                    firstPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two-password form submits the trimmed text of the first and second fields;
                // the reply comes back through the listener below.
                ServerApi.getInstance().updateSecPassword(activity, firstPwdEdit.getText().toString().trim(), secondPwdEdit.getText().toString().trim(), new ResponseListener() {
                    @Override
                    public void onSuccess(Object o) {
                        // The success payload is cast to String, so a payload of any other type
                        // throws ClassCastException here.
                        handleSuccess((String) o);
                    }

                    public void handleSuccess(String msg) {
                        // The toast and the back navigation run inside a Runnable given to post,
                        // not directly in the network callback.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                showToast("修改成功");
                                activity.onBackPressed();
                            }
                        });

                    }

                    @Override
                    public void onError(String error) {
                        // The error string from the server is shown as the toast text as it
                        // arrives.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                showToast(error);
                            }
                        });
                    }
                });
            }
        });

        findView(ResourceUtils.getIdResId("sdk7477_frag_pay_code_forget_update")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone form submits the trimmed phone, verification code and new pay password
                // together to modifySecPassword.
                ServerApi.getInstance().modifySecPassword(activity, phoneEdit.getText().toString().trim(), codeEdit.getText().toString().trim(), payPwdEdit.getText().toString().trim(), new ResponseListener() {
                    @Override
                    public void onSuccess(Object o) {
                        handleSuccess((String) o);
                    }

                    public void handleSuccess(String msg) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // Success gives the same fixed toast and back navigation as the
                                // other form, whatever message the server sent.
                                showToast("修改成功");
                                activity.onBackPressed();
                            }
                        });

                    }

                    @Override
                    public void onError(String error) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                showToast(error);
                            }
                        });
                    }
                });

            }
        });

        // Both customer-service links build the same intent: SDKActivity with the full-screen
        // theme, not cancelable, hosting WebFragment with the app info's service URL and a fixed
        // title.
        findView(ResourceUtils.getIdResId("sdk7477_frag_pay_code_forget_custom")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SDKActivity.class);
                intent.putExtra("KEY_THEME", BaseActivity.THEME_FULL_SCREEN);
                intent.putExtra("KEY_CANCELABLE", false);
                intent.putExtra("KEY_FRAGMENT_TAG", "WebFragment");

                Bundle bundle = new Bundle();
                bundle.putString("KEY_FRAGMENT_WEB_URL", SessionManager.getInstance().getAppInfo().getKf_url());
                bundle.putString("KEY_FRAGMENT_WEB_TITLE", "客服中心");
                intent.putExtras(bundle);

                startActivity(intent);
            }
        });

        findView(ResourceUtils.getIdResId("sdk7477_frag_pay_code_forget_custom_pwd")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SDKActivity.class);
                intent.putExtra("KEY_THEME", BaseActivity.THEME_FULL_SCREEN);
                intent.putExtra("KEY_CANCELABLE", false);
                intent.putExtra("KEY_FRAGMENT_TAG", "WebFragment");

                Bundle bundle = new Bundle();
                bundle.putString("KEY_FRAGMENT_WEB_URL", SessionManager.getInstance().getAppInfo().getKf_url());
                bundle.putString("KEY_FRAGMENT_WEB_TITLE", "客服中心");
                intent.putExtras(bundle);

                startActivity(intent);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain every id looked up in initViews for both forms, because both
        // forms live in this one layout and are switched by visibility.
        return ResourceUtils.getLayoutResId("sdk7477_frag_pay_code_forget");
    }
}
