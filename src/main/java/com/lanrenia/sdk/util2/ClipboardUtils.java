/*
 * Places text on the system clipboard as a plain-text clip labelled "Text", replacing the previous
 * clip.
 */
package com.lanrenia.sdk.util2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪贴板操作工具类
 *
 */
public class ClipboardUtils {

    /**
     * 设置剪贴板文本
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText("Text", text));
    }
}
