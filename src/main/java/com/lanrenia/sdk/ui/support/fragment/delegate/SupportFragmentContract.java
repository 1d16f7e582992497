/*
 * Empty marker interface, used as the parameter type of SupportDelegate's constructor.
 */
package com.lanrenia.sdk.ui.support.fragment.delegate;

public interface SupportFragmentContract {

}
