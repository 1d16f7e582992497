/*
 * Masks phone numbers, names and ID numbers through one helper that keeps a set count of
 * characters at each end and stars the rest.
 */
package com.lanrenia.sdk.util2;

import android.text.TextUtils;

/**
 * Masks personal data for display: the middle of the value becomes '*'.
 */
public final class MaskUtils {

    /**
     * 13800000000 -> 138****0000.
     */
    public static String maskPhone(String phone) {
        return mask(phone, 3, 4);
    }

    /**
     * 张三 -> *三, 欧阳娜娜 -> ***娜.
     */
    public static String maskName(String name) {
        return mask(name, 0, 1);
    }

    /**
     * 110101199001010000 -> 1101**********0000.
     */
    public static String maskIdCard(String idCard) {
        return mask(idCard, 4, 4);
    }

    /**
     * Keeps the first keepStart and the last keepEnd characters. A value too short to keep both
     * keeps only its last character (one character is masked whole); null or empty gives "".
     */
    private static String mask(String value, int keepStart, int keepEnd) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        int length = value.length();
        // Example: maskPhone("12345") has 5 <= 3 + 4, so it falls back to "****5"; "7" becomes
        // "*".
        if (length <= keepStart + keepEnd) {
            keepStart = 0;
            keepEnd = length > 1 ? 1 : 0;
        }
        StringBuilder masked = new StringBuilder(value.substring(0, keepStart));
        // One star per masked character, so the length never changes: 11 characters in, 11 out for
        // a phone.
        for (int i = keepStart; i < length - keepEnd; i++) {
            masked.append('*');
        }
        return masked.append(value.substring(length - keepEnd)).toString();
    }
}
