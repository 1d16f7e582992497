/*
 * Shows the customer-service screen: normal and VIP support web pages, a QQ group entry, a
 * copyable official-account name, and a QR code image downloaded from the app config. onClick
 * handles the text entries. It opens SDKActivity with WebFragment as the target, launches QQ, or
 * writes to the clipboard. initViews wires all views, starts the QR download and sets VIP
 * visibility. It also adds a long-press save on the QR image and a hidden tap sequence on the
 * version label. All texts and URLs come from SessionManager's app info.
 */
package com.lanrenia.sdk.ui.support;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrenia.sdk.data.CacheHelper;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.http.listener.ResponseListener;
import com.lanrenia.sdk.http.listener.ServerApi;
import com.lanrenia.sdk.ui.SDKActivity;
import com.lanrenia.sdk.ui.base.BaseActivity;
import com.lanrenia.sdk.ui.base.BaseFragment;
import com.lanrenia.sdk.util2.ClipboardUtils;
import com.lanrenia.sdk.util2.ImageStorage;
import com.lanrenia.sdk.util2.LogUtils;
import com.lanrenia.sdk.util2.ResourceUtils;
import com.lanrenia.sdk.util2.ToastUtils;

public class KefuFragment extends BaseFragment implements View.OnClickListener {

    private ImageView qrCodeImage;
    private View divider;
    private TextView vipKefuView;


    private boolean openQq(String key) {
        Intent intent = new Intent();
        // The group key is appended to an already-encoded query. Any exception from startActivity,
        // such as QQ being absent, is caught and turned into a toast.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            ToastUtils.showShortToast(activity, "未安装手Q或安装的版本不支持");
            return false;
        }
    }

    private void updateVipViews() {
        // Only the value 1 shows the VIP divider and entry. Any other value hides both.
        if (SessionManager.getInstance().getUserInfo().getIs_reach_vip() == 1) {
            divider.setVisibility(View.VISIBLE);
            vipKefuView.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
            vipKefuView.setVisibility(View.GONE);
        }
    }

    private void saveQrCode() {
        // Saves the bitmap currently shown. A false result is reported to the user as a permission
        // failure.
        Bitmap bitmap = ((BitmapDrawable) qrCodeImage.getDrawable()).getBitmap();
        if (ImageStorage.saveImage(activity, bitmap)) {
            ToastUtils.showShortToast(activity, "二维码图片保存成功");
        } else {
            ToastUtils.showShortToast(activity, "权限获取失败，二维码图片无法保存，请赋予权限后保存图片");
        }
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == ResourceUtils.getIdResId("sdk7477_kefu_kefu")) {
            // Both support entries start a full-screen, non-cancelable SDKActivity that shows
            // WebFragment. The URL and title travel in the extras under the KEY_FRAGMENT_WEB keys.
            Intent intent = new Intent(activity, SDKActivity.class);
            intent.putExtra("KEY_THEME", BaseActivity.THEME_FULL_SCREEN);
            intent.putExtra("KEY_CANCELABLE", false);
            intent.putExtra("KEY_FRAGMENT_TAG", "WebFragment");

            Bundle bundle = new Bundle();
            bundle.putString("KEY_FRAGMENT_WEB_URL", SessionManager.getInstance().getAppInfo().getKf_url());
            bundle.putString("KEY_FRAGMENT_WEB_TITLE", "客服中心");
            intent.putExtras(bundle);

            startActivity(intent);
        } else if (v.getId() == ResourceUtils.getIdResId("sdk7477_vip_kefu")) {
            Intent intent = new Intent(activity, SDKActivity.class);
            intent.putExtra("KEY_THEME", BaseActivity.THEME_FULL_SCREEN);
            intent.putExtra("KEY_CANCELABLE", false);
            intent.putExtra("KEY_FRAGMENT_TAG", "WebFragment");

            Bundle bundle = new Bundle();
            bundle.putString("KEY_FRAGMENT_WEB_URL", SessionManager.getInstance().getAppInfo().getKf_vip_url());
            bundle.putString("KEY_FRAGMENT_WEB_TITLE", "VIP客服");
            intent.putExtras(bundle);

            startActivity(intent);
        } else if (v.getId() == ResourceUtils.getIdResId("sdk7477_kefu_qq_group")) {
            // A value without the separator makes index 1 throw, and a null value throws too. Both
            // are caught and only logged, so the tap does nothing.
            try {
                // the QQ url holds the group name and the group key separated by "&&&"
                String key = SessionManager.getInstance().getAppInfo().getQq_url().split("&&&")[1];
                openQq(key);
            } catch (Exception e) {
                LogUtils.logError("Q群" + e.getMessage());
            }
        } else if (v.getId() == ResourceUtils.getIdResId("sdk7477_kefu_gzh")) {
            // Copies a fixed name, not a value from the config.
            ClipboardUtils.copyToClipboard(activity, "示例手游");
            ToastUtils.showShortToast(activity, "公众号复制成功");
        }
    }

    private void loadQrCode() {
        LogUtils.logDebug(String.valueOf(SessionManager.getInstance().getAppInfo().getQrcode_url()));
        // No request is made when the config is missing or the QR URL is empty, so the image keeps
        // its layout default.
        if (SessionManager.getInstance().getConfig() == null
                || TextUtils.isEmpty(SessionManager.getInstance().getAppInfo().getQrcode_url())) {
            return;
        }
        ServerApi.getInstance().downloadBytes(SessionManager.getInstance().getAppInfo().getQrcode_url(), new ResponseListener<byte[]>() {
            @Override
            public void onSuccess(final byte[] object) {
                // Decoding happens on the callback thread and only the view update is posted.
                // decodeByteArray returns null for bytes that are not an image, which then clears
                // the view.
                final Bitmap bitmap = BitmapFactory.decodeByteArray(object, 0, object.length);
                post(new Runnable() {
                    @Override
                    public void run() {
                        qrCodeImage.setImageBitmap(bitmap);
                    }
                });
            }

            // Download errors leave the current image unchanged.
            @Override
            public void onError(String message) {

            }
        });
    }

    public static KefuFragment newInstance() {

        Bundle args = new Bundle();

        KefuFragment fragment = new KefuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initViews() {

        findView(ResourceUtils.getIdResId("sdk7477_kefu_kefu")).setOnClickListener(this);

        try {
            TextView groupView = (TextView) findView(ResourceUtils.getIdResId("sdk7477_kefu_qq_group"));
            // Index 0 becomes the label. A value without "&&&" shows whole, and a null value is
            // caught and logged, leaving the layout text.
            groupView.setText(SessionManager.getInstance().getAppInfo().getQq_url().split("&&&")[0]);
        } catch (Exception e) {
            LogUtils.logError("Q群" + e.getMessage());
        }
        findView(ResourceUtils.getIdResId("sdk7477_kefu_qq_group")).setOnClickListener(this);
        findView(ResourceUtils.getIdResId("sdk7477_kefu_gzh")).setOnClickListener(this);

        initTitleBar();
        setTitle(ResourceUtils.getStringResId("sdk7477_contact_kefu"));

        qrCodeImage = (ImageView) findView(ResourceUtils.getIdResId("sdk7477_kefu_qrcode"));
        divider = findView(ResourceUtils.getIdResId("sdk7477_view_divider"));
        vipKefuView = (TextView) findView(ResourceUtils.getIdResId("sdk7477_vip_kefu"));
        vipKefuView.setOnClickListener(this);
        loadQrCode();
        // Runs after divider and vipKefuView have been found, since it changes their visibility.
        updateVipViews();

        qrCodeImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Without storage permission the long press only requests it. The user must
                // long-press again after granting to save the image.
                if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    saveQrCode();
                } else {
                    requestPermissions(new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                    });
                }

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        ((TextView) findView(ResourceUtils.getIdResId("version"))).setText("当前版本：3.1.24");
        // tapping the version label 18 times within 5 seconds turns on the second log switch
        findView(ResourceUtils.getIdResId("version")).setOnClickListener(new View.OnClickListener() {
            // Holds the last 18 tap times with the oldest at index 0. Every slot starts at 0.
            long[] clickTimes = new long[18];

            @Override
            public void onClick(View v) {
                // Shifts left by one and appends the current time, so after 18 taps index 0 holds
                // the 18th-last tap. For example, 18 taps at 1000, 1200, …, 4400 ms leave 1000 at
                // index 0, and 4400 − 1000 = 3400 ≤ 5000, so the flag is written. With fewer taps
                // index 0 is still 0, so the check fails once uptime passes 5 s.
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                if (SystemClock.uptimeMillis() - clickTimes[0] <= 5000) {
                    Log.d("KefuFragment", "onClick: 日志开启第二关");
                    // Stored through CacheHelper. Every further tap inside the window writes it
                    // again.
                    CacheHelper.put("IS_OPEN_LOG_2", "zsrun");
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResId("sdk7477_frag_kefu");
    }
}
