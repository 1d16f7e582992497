/*
 * Displays a redeemed gift code with a copy button and a close button. The code passed to the
 * constructor is written into the view in onCreate. The copy button puts it on the clipboard and
 * leaves the dialog open. setCancelable(false) blocks the default cancel, while onKeyDown still
 * closes the dialog on the back key.
 */
package com.lanrenia.sdk.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lanrenia.sdk.util2.ClipboardUtils;
import com.lanrenia.sdk.util2.ResourceUtils;
import com.lanrenia.sdk.util2.ToastUtils;

public class GiftCodeDialog extends Dialog {

    private String giftCode;
    /**
     * Set by the themed constructor and used by the copy handler for clipboard and toast access.
     */
    private Context context;

    public GiftCodeDialog(@NonNull Context context, String code) {
        this(context, ResourceUtils.getStyleResId("SDK7477_Dialog"));
        giftCode = code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtils.getLayoutResId("sdk7477_dialog_gift_get_success"));
        setCancelable(false);

        ((TextView) findViewById(ResourceUtils.getIdResId("sdk7477_dialog_gift_code"))).setText("礼包兑换码：" + giftCode);
        ((TextView) findViewById(ResourceUtils.getIdResId("sdk_7477_head_title"))).setText(ResourceUtils.getStringResId("sdk7477_tip_gift_success"));

        // Copying does not dismiss, so the user can copy repeatedly and then leave through the
        // header close button or back.
        findViewById(ResourceUtils.getIdResId("sdk7477_dialog_gift_get_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClipboardUtils.copyToClipboard(context, giftCode);
                ToastUtils.showShortToast(context, "已复制到剪贴板");
            }
        });

        findViewById(ResourceUtils.getIdResId("sdk_7477_head_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {

        // Because the dialog is not cancelable, the default back handling would not close it;
        // dismissing here makes back close it anyway, and the event is still passed to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            dismiss();

        }

        return super.onKeyDown(keyCode, event);
    }

    public GiftCodeDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    public void show() {

        super.show();
    }
}
