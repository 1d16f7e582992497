package com.lanrenia.sdk.ui.base;

/**
 * Base of the pages that open first in a window (login, launch, personal centre, pay ...).
 */
public abstract class BaseFragment2 extends BaseFragment {
}
