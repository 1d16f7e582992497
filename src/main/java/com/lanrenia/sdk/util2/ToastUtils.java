package com.lanrenia.sdk.util2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

/**
 * toast utils
 */
public class ToastUtils {

    /**
     * A single Toast is shared so a new message replaces the visible text instead of queuing
     * another toast. It is only touched on the main thread.
     */
    private static Toast toast;


    /**
     * show short toast
     *
     * @param context context
     * @param msg     message
     */
    public static void showShortToast(final Context context, final String msg) {
        // This part of the code whatever the current thread initiates the call,
        // all you get eventually UI thread
        Handler mainThread = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (toast == null) {
                    // The toast is made on the application context, so it keeps no activity. Later
                    // calls change the text and the duration.
                    toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(msg);
                    toast.setDuration(Toast.LENGTH_SHORT);
                }
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        };

        // Posting to the main looper lets callers use this from any thread. The message's "what"
        // value is ignored.
        mainThread.sendEmptyMessage(1);
    }

    /**
     * show long toast
     *
     * @param context context
     * @param msg     message
     */
    public static void showLongToast(final Context context, final String msg) {
        // This part of the code whatever the current thread initiates the call,
        // all you get eventually UI thread
        Handler mainThread = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (toast == null) {
                    toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG);
                } else {
                    toast.setText(msg);
                    toast.setDuration(Toast.LENGTH_LONG);
                }
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        };
        mainThread.sendEmptyMessage(1);
    }
}
