/*
 * Shows a progress spinner with a message until DialogManager dismisses it. The message given to
 * the constructor replaces the default, is kept until onCreate, and is then written into the tip
 * text view.
 */
package com.lanrenia.sdk.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrenia.sdk.util2.ResourceUtils;

public class LoadingDialog extends Dialog {

    /**
     * The default survives only when the themed constructor is used directly; the message
     * constructor overwrites it, even with null.
     */
    private String message = "正在加载";
    private TextView messageView;
    private ProgressBar progressBar;

    public LoadingDialog(@NonNull Context context, String message) {
        this(context, ResourceUtils.getStyleResId("SDK7477_Dialog"));
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtils.getLayoutResId("sdk7477_dialog_tip"));

        progressBar = (ProgressBar) findViewById(ResourceUtils.getIdResId("sdk7477_tip_progress"));
        progressBar.setVisibility(View.VISIBLE);

        messageView = (TextView) findViewById(ResourceUtils.getIdResId("sdk7477_tip_msg"));
        messageView.setText(message);
    }

    /**
     * Leaves message at its default text.
     */
    public LoadingDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }
}
