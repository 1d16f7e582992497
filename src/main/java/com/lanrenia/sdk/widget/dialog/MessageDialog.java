/*
 * Shows a non-cancelable prompt with a title, an optional message and an optional close action,
 * and reports the choice to a MessageDialogListener. The constructor stores texts and flags;
 * onCreate binds views, applies the flags to visibility, fills the texts and wires both buttons.
 * Each button calls the listener first and then dismisses, so the listener runs while the dialog
 * is still showing.
 */
package com.lanrenia.sdk.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.TextView;

import com.lanrenia.sdk.util2.ResourceUtils;

public class MessageDialog extends Dialog {
    private String title;
    private String message;
    private boolean showMessage;
    private boolean showClose;
    private TextView closeView;
    private TextView againView;
    private String againText;
    private String closeText;

    public MessageDialog(Context context, String title, String message, boolean showMessage, boolean showClose, String again, String close, MessageDialogListener listener) {
        this(context, ResourceUtils.getStyleResId("SDK7477_Dialog"));
        this.title = title;
        this.message = message;
        this.showMessage = showMessage;
        this.showClose = showClose;
        againText = again;
        closeText = close;
        this.listener = listener;
    }

    private TextView titleView, messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtils.getLayoutResId("sdk7477_dialog_message"));
        setCancelable(false);

        againView = (TextView) findViewById(ResourceUtils.getIdResId("sdk7477_dialog_message_again"));
        titleView = (TextView) findViewById(ResourceUtils.getIdResId("sdk7477_dialog_message_title"));
        messageView = (TextView) findViewById(ResourceUtils.getIdResId("sdk7477_dialog_message_message"));
        closeView = (TextView) findViewById(ResourceUtils.getIdResId("sdk7477_dialog_message_close"));


        // Only switches the message view on; when showMessage is false its visibility stays as the
        // layout defines it, though its text is still set below.
        if (showMessage) {

            messageView.setVisibility(View.VISIBLE);
        }

        // The close button and the sdk7477_dialog_message_view view are shown together; with
        // showClose false that view is hidden, while closeView keeps its layout visibility.
        if (showClose) {
            closeView.setVisibility(View.VISIBLE);
            findViewById(ResourceUtils.getIdResId("sdk7477_dialog_message_view")).setVisibility(View.VISIBLE);
        } else {

            findViewById(ResourceUtils.getIdResId("sdk7477_dialog_message_view")).setVisibility(View.GONE);
        }


        titleView.setText(title);
        messageView.setText(message);
        closeView.setText(closeText);
        againView.setText(againText);


        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClose();
                dismiss();

            }
        });
        againView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAgain();
                dismiss();
            }
        });


    }

    /**
     * Leaves texts, flags and listener unset, so only the full constructor yields buttons that can
     * report a choice.
     */
    public MessageDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {

        super.show();
    }


    /**
     * Public and mutable; replacing it before a click changes which listener receives the choice.
     */
    public MessageDialogListener listener;


    public interface MessageDialogListener {
        void onClose();

        void onAgain();
    }
}
