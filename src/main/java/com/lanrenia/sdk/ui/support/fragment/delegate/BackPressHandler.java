/*
 * Declares a single back-press callback that returns a boolean.
 */
package com.lanrenia.sdk.ui.support.fragment.delegate;

public interface BackPressHandler {
    boolean handleBackPressed();
}
