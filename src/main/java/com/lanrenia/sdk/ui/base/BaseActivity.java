/*
 * Hosts SDK pages as fragments in one container. onCreate applies the theme and the outside-touch
 * rule from the intent, replaceFragment sets the root page and records its container, and
 * showFragment, popFragment and onBackPressed then work on the top fragment of that container.
 * replaceFragment must run before any push, since containerId stays 0 until then. Page changes
 * commit with state loss allowed, so they still run after the state is saved but may not survive a
 * later restore.
 */
package com.lanrenia.sdk.ui.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lanrenia.sdk.util2.ResourceUtils;
import com.lanrenia.sdk.widget.dialog.DialogManager;

/**
 * Host of the SDK pages. The intent picks the theme (KEY_THEME), whether a touch outside closes the
 * window (KEY_CANCELABLE) and the first page (KEY_FRAGMENT_TAG, read into fragmentTag for the
 * subclass). Later pages are stacked on the root page's container with a back-stack entry each.
 * Navigation may be called from any thread; it runs on the main thread.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * KEY_THEME value of a dialog-like window.
     */
    public static final int THEME_DIALOG = 7632641;
    /**
     * KEY_THEME value of a full-screen window.
     */
    public static final int THEME_FULL_SCREEN = 7632642;

    /**
     * null when the intent has no KEY_FRAGMENT_TAG; subclasses choose the first page from it.
     */
    protected String fragmentTag;

    /**
     * Container of the root page, given to replaceFragment. Pushed pages go to the same container.
     */
    private int containerId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // After a process restart the system recreates this activity before the SDK's init has
        // run, so the resource lookup is set up here too.
        if (ResourceUtils.getResources() == null) {
            ResourceUtils.init(this);
        }
        // 0 or any other value keeps the theme declared for the activity.
        int theme = getIntent().getIntExtra("KEY_THEME", 0);
        if (theme == THEME_DIALOG) {
            setTheme(ResourceUtils.getStyleResId("SDK7477_Activity_Dialog"));
        } else if (theme == THEME_FULL_SCREEN) {
            setTheme(ResourceUtils.getStyleResId("SDK7477_Activity_FullScreen"));
        }
        // setTheme must come before super.onCreate so the window is built with the chosen style.
        super.onCreate(savedInstanceState);
        // Defaults to false, so a touch outside is ignored unless the intent asks otherwise.
        setFinishOnTouchOutside(getIntent().getBooleanExtra("KEY_CANCELABLE", false));
        fragmentTag = getIntent().getStringExtra("KEY_FRAGMENT_TAG");
    }

    /**
     * Places the root page in containerId, with no back-stack entry.
     */
    public void replaceFragment(int containerId, Fragment fragment) {
        // Stored before committing so later pushes and back handling use the same container.
        this.containerId = containerId;
        // replace removes every page the container held; the class name as tag lets the page be
        // found again by name.
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, fragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    /**
     * Pushes a page over the current one; back returns to the current one.
     */
    public void showFragment(Fragment fragment) {
        showFragment(fragment, true);
    }

    /**
     * Pushes a page over the current one. Without a back-stack entry, back does not return to the
     * current page: it finishes the activity once no entry is left.
     */
    public void showFragment(final Fragment fragment, final boolean addToBackStack) {
        // Activity.runOnUiThread runs the action at once on the main thread and posts it from any
        // other thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                // findFragmentById returns the fragment added most recently to the container,
                // which is the visible top page.
                Fragment top = manager.findFragmentById(containerId);
                if (top != null) {
                    // Hiding instead of removing keeps the lower page's views and state, so it
                    // reappears as it was.
                    transaction.hide(top);
                }
                transaction.add(containerId, fragment, fragment.getClass().getName());
                if (addToBackStack) {
                    // Popping this entry reverses the whole transaction: the new page is removed
                    // and the hidden one shown again.
                    transaction.addToBackStack(fragment.getClass().getName());
                }
                transaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * Removes the top page now (when called on the main thread), so a page pushed right after lands
     * on the page below it.
     */
    public void popFragment() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentManager manager = getSupportFragmentManager();
                if (manager.isStateSaved()) {
                    manager.popBackStack();
                } else {
                    manager.popBackStackImmediate();
                }
            }
        });
    }

    /**
     * Closes the whole window, whatever pages it holds.
     */
    public void close() {
        // Finishing drops every page at once and does not call prepareFinish, so call that first
        // when a loading dialog may be showing.
        finish();
    }

    /**
     * Called right before the activity is finished by code: a loading dialog shown over this window
     * is closed first, so the window does not leak it.
     */
    public void prepareFinish() {
        DialogManager.getInstance().dismissLoading();
    }

    /**
     * The top page handles back first (BaseFragment.handleBack); otherwise the top page is popped,
     * and with no page left on the back stack the activity finishes. It runs after the current
     * message, so a page may go back while its own transaction is still running (e.g. from onCreate).
     */
    @Override
    public void onBackPressed() {
        // A new Handler is made on each press; the top page is looked up only when the runnable
        // runs, after the pending work.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Fragment top = getSupportFragmentManager().findFragmentById(containerId);
                // A BaseFragment that returns true consumes the press; any other fragment, or
                // false, falls through.
                if (top instanceof BaseFragment && ((BaseFragment) top).handleBack()) {
                    return;
                }
                // The qualified super call reaches FragmentActivity's own back handling from
                // inside the anonymous class: pop the back stack, or finish when it is empty.
                BaseActivity.super.onBackPressed();
            }
        });
    }
}
