/*
 * Shows a picture captcha fetched from the server and hands the code the user types to a
 * CaptchaConfirmListener. onCreate binds the views and calls loadCaptchaImage. That call builds a
 * request URL from buildParams and getAppKey, downloads the image bytes through ServerApi, decodes
 * them and posts the bitmap to the main thread. The change link repeats the same call, so each
 * reload carries a fresh timestamp. Confirming passes the trimmed input to the listener and then
 * dismisses the dialog.
 */
package com.lanrenia.sdk.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanrenia.sdk.data.PrefsUtils;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.http.Md5Helper;
import com.lanrenia.sdk.http.listener.ResponseListener;
import com.lanrenia.sdk.http.listener.ServerApi;
import com.lanrenia.sdk.util2.DeviceUtils;
import com.lanrenia.sdk.util2.ResourceUtils;
import com.lanrenia.sdk.util2.crypto.CryptoUtils;

import java.util.HashMap;
import java.util.Map;

public class CaptchaDialog extends Dialog {


    private ImageView captchaImage;
    private EditText codeInput;
    private Button confirmButton;
    private CaptchaConfirmListener listener;


    /**
     * Set by the themed constructor, which the listener constructor chains to, so buildCaptchaUrl
     * can read preferences through it.
     */
    private Context context;

    /**
     * Chaining first means context is stored before the listener; the listener is not null-checked
     * and is called on every confirm.
     */
    public CaptchaDialog(Context context, CaptchaConfirmListener listener) {
        this(context, ResourceUtils.getStyleResId("SDK7477_Dialog"));
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(ResourceUtils.getLayoutResId("sdk7477_dialog_identifys"));

        captchaImage = (ImageView) findViewById(ResourceUtils.getIdResId("sdk7477_identify_img"));
        codeInput = (EditText) findViewById(ResourceUtils.getIdResId("sdk7477_identify_code"));
        confirmButton = (Button) findViewById(ResourceUtils.getIdResId("sdk7477_identify_confirm"));

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Only the background drawable follows the input length; the button stays
                // clickable, so onConfirm can receive an empty string.
                if (s.length() > 0) {
                    confirmButton.setBackgroundResource(ResourceUtils.getDrawableResId("sdk7477_bt_bg_15dp"));
                } else {

                    confirmButton.setBackgroundResource(ResourceUtils.getDrawableResId("sdk7477_bt_bg_15dp_un"));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ((TextView) findViewById(ResourceUtils.getIdResId("sdk_7477_head_title"))).setText("请输入图形验证码");
        // The close view is hidden, so the click handler attached to it below runs only if that
        // view is made visible again.
        findViewById(ResourceUtils.getIdResId("sdk_7477_head_close")).setVisibility(View.GONE);
        findViewById(ResourceUtils.getIdResId("sdk_7477_head_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onConfirm(codeInput.getText().toString().trim());
                dismiss();
            }
        });
        findViewById(ResourceUtils.getIdResId("sdk7477_identify_change")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadCaptchaImage();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onConfirm(codeInput.getText().toString().trim());
                dismiss();
            }
        });


        // Fetches the first image as soon as the views exist, because the download callback writes
        // into captchaImage, which must already be bound.
        loadCaptchaImage();


    }

    /**
     * Serializes the parameters to JSON, encrypts them with the first 16 characters of the stored
     * app key, passes the result through Md5Helper.encode, and appends it beside the stored app id
     * as query parameters.
     */
    private String buildCaptchaUrl() {

        Map params = buildParams(context);


        Gson gson = new Gson();
        String jsonParams = gson.toJson(params);
        // 参数以 appkey 前 16 位加密后作为 data 传递
        String encData = CryptoUtils.encrypt(getAppKey(context), jsonParams);

        return "https://api.gamesdk.example/verify/codeImg?appid=" + PrefsUtils.getString(context, "7477_appid") + "&data=" + Md5Helper.encode(encData);
    }

    public CaptchaDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * ts is whole seconds, since integer division truncates: 1999 ms becomes "1". device prefers a
     * stored DEVICE_IMEI value and falls back to DeviceUtils.getDeviceUniqueId. uid and token come
     * from SessionManager, so getUserInfo() must return an object here.
     */
    private Map<String, String> buildParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", PrefsUtils.getString(context, "7477_appid", ""));
        params.put("version", "3124");
        params.put("ts", (System.currentTimeMillis() / 1000) + "");
        params.put("device", PrefsUtils.getString(context, "DEVICE_IMEI", DeviceUtils.getDeviceUniqueId(context)));
        params.put("platform", "android");
        params.put("uid", SessionManager.getInstance().getUserInfo().getUid());
        params.put("token", SessionManager.getInstance().getToken());
        return params;
    }

    /**
     * Takes the first 16 characters of the stored key; substring throws
     * StringIndexOutOfBoundsException when the stored key is shorter, which includes the empty
     * default.
     */
    private String getAppKey(Context context) {
        String key = PrefsUtils.getString(context, "7477_appkey", "");
        return key.substring(0, 16);
    }

    private void loadCaptchaImage() {

        // The download callback may arrive off the main thread, so decoding happens there and only
        // setImageBitmap is posted to the main looper.
        ServerApi.getInstance().downloadBytes(buildCaptchaUrl(), new ResponseListener<byte[]>() {
            @Override
            public void onSuccess(final byte[] bytes) {


                // decodeByteArray returns null for bytes that are not an image, and the posted
                // call then clears the image view.
                final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);


                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        captchaImage.setImageBitmap(bitmap);
                    }
                });


            }

            @Override
            public void onError(String message) {
                // Failures are only logged; any earlier image stays, and the change link retries.
                Log.i("IdentifyCodeDialog", "onFailure: " + message);

            }
        });
    }

    @Override
    public void show() {

        super.show();
    }


    /**
     * Receives the trimmed captcha text once, just before the dialog dismisses itself.
     */
    public interface CaptchaConfirmListener {


        public void onConfirm(String code);
    }
}
