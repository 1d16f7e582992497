/*
 * Displays one bulletin passed in as a serialized argument: its title, its HTML content, and an
 * empty-state label when the content is empty. The bulletin type decides whether the daily "save"
 * checkbox is shown and how closing behaves. Only type 1 uses the checkbox, which stores today's
 * date in preferences when checked and removes it when unchecked. Closing a type 1 bulletin whose
 * count is 0 completes SDK initialisation and finishes the activity. Clicks on the header image or
 * on images inside the HTML open the bulletin URL in a full-screen SDKActivity hosting the web
 * screen.
 */
package com.lanrenia.sdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanrenia.sdk.data.PrefsUtils;
import com.lanrenia.sdk.helper.SDKInitializer;
import com.lanrenia.sdk.net.bean.BulletinBean;
import com.lanrenia.sdk.ui.base.BaseActivity;
import com.lanrenia.sdk.ui.base.BaseFragment;
import com.lanrenia.sdk.util2.ResourceUtils;
import com.lanrenia.sdk.widget.HtmlView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BulletinFragment extends BaseFragment {
    /**
     * Read once in onCreate from the KEY_BULLETIN argument that newInstance sets, and used by
     * every view and listener below.
     */
    private BulletinBean bulletin;
    private ImageView imageView;
    private HtmlView htmlView;
    private TextView emptyView;
    private View checkBoxLayout;
    private CheckBox saveCheckBox;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The assert is only checked when assertions are enabled; without arguments the next line
        // calls getArguments() on null.
        assert (getArguments() != null);
        bulletin = (BulletinBean) getArguments().getSerializable("KEY_BULLETIN");
    }

    private void onCloseClicked() {
        // Type 1 with count 0 reports init success, calls prepareFinish and finishes the activity.
        // Every other case is a plain back press.
        if (bulletin.BulletinType == 1) {
            if (bulletin.count == 0) {
                SDKInitializer.getInstance().onInitSuccess(activity);
                activity.prepareFinish();
                activity.finish();
            } else {
                activity.onBackPressed();
            }
        } else {
            activity.onBackPressed();
        }
    }

    @Override
    protected void initViews() {
        emptyView = (TextView) findView(ResourceUtils.getIdResId("sdk7477_tv_empty"));
        checkBoxLayout = findView(ResourceUtils.getIdResId("sdk7477_bulletin_cb_layout"));

        // titleView and closeView are not declared in this class and are assigned here.
        titleView = (TextView) findView(ResourceUtils.getIdResId("sdk_7477_head_title"));
        closeView = (ImageView) findView(ResourceUtils.getIdResId("sdk_7477_head_close"));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
            }
        });

        // The empty label starts hidden and is shown again further down only when the bulletin
        // content is empty.
        emptyView.setVisibility(View.GONE);
        htmlView = (HtmlView) findView(ResourceUtils.getIdResId("sdk7477_bulletin_text"));
        imageView = (ImageView) findView(ResourceUtils.getIdResId("sdk7477_bulletin_img"));
        ScrollView scrollView = (ScrollView) findView(ResourceUtils.getIdResId("sdk7477_bulletin_img_scroll"));
        saveCheckBox = (CheckBox) findView(ResourceUtils.getIdResId("sdk7477_login_account_save_psd"));
        // Opens SDKActivity full screen and not cancelable with the WebFragment tag; SDKActivity
        // turns the url and title extras into a WebViewFragment, whose order and role info stay
        // null because none are sent here.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SDKActivity.class);
                intent.putExtra("KEY_THEME", BaseActivity.THEME_FULL_SCREEN);
                intent.putExtra("KEY_CANCELABLE", false);
                intent.putExtra("KEY_FRAGMENT_TAG", "WebFragment");
                Bundle bundle = new Bundle();
                bundle.putString("KEY_FRAGMENT_WEB_URL", bulletin.getUrl());
                bundle.putString("KEY_FRAGMENT_WEB_TITLE", bulletin.getTitle());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        saveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only type 1 bulletins persist the choice; for types 2 and 3 the checkbox layout
                // is hidden and the listener does nothing.
                if (bulletin.BulletinType == 1) {
                    if (isChecked) {
                        // The stored value is the current day in dd/MM/yyyy form, using the
                        // device's default locale and time zone.
                        DateFormat fmtDateAndTime = new SimpleDateFormat("dd/MM/yyyy");
                        String dateText = fmtDateAndTime.format(new Date());
                        PrefsUtils.putString(activity, "IS_BULLETIN_SHOW", dateText);
                    } else {
                        PrefsUtils.remove(activity, new String[]{"IS_BULLETIN_SHOW"});
                    }
                }
            }
        });

        titleView.setText(bulletin.getTitle());
        // Types 1 to 3 all render the HTML content and differ only in checkbox visibility; any
        // other type leaves the HTML view and checkbox layout as the layout file defines them.
        switch (bulletin.BulletinType) {
            case 1:
                htmlView.setHtml(bulletin.getContent());
                checkBoxLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                htmlView.setHtml(bulletin.getContent());
                checkBoxLayout.setVisibility(View.GONE);
                break;
            case 3:
                checkBoxLayout.setVisibility(View.GONE);
                htmlView.setHtml(bulletin.getContent());
                break;
        }
        // TextUtils.isEmpty treats null and "" alike, so either shows the empty label on top of
        // whatever was rendered.
        if (TextUtils.isEmpty(bulletin.getContent())) {
            emptyView.setVisibility(View.VISIBLE);
        }

        htmlView.setOnImageClickListener(new HtmlView.OnImageClickListener() {
            @Override
            public void onImageClick(List<String> urls, int position) {
                // Unlike the header image, this path opens the page only when the bulletin is set
                // and has a non-empty URL.
                if (bulletin != null && !TextUtils.isEmpty(bulletin.getUrl())) {
                    Intent intent = new Intent(activity, SDKActivity.class);
                    intent.putExtra("KEY_THEME", BaseActivity.THEME_FULL_SCREEN);
                    intent.putExtra("KEY_CANCELABLE", false);
                    intent.putExtra("KEY_FRAGMENT_TAG", "WebFragment");
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_FRAGMENT_WEB_URL", bulletin.getUrl());
                    bundle.putString("KEY_FRAGMENT_WEB_TITLE", bulletin.getTitle());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResId("sdk7477_frag_bulletin");
    }

    /**
     * The bulletin travels as a Serializable under KEY_BULLETIN, which onCreate reads back.
     */
    public static BulletinFragment newInstance(BulletinBean bulletin) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_BULLETIN", bulletin);
        BulletinFragment fragment = new BulletinFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
