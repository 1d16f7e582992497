/*
 * Base page of the SDK's page stack. onAttach stores the host BaseActivity, which every helper
 * below uses, so the page must be attached before any of them runs. The host pushes and pops pages
 * for showFragment, replaceFragment and startForResult. A page started for a result keeps a link
 * to its starter until onDestroy hands back the values stored by setResult. Child pages are added,
 * switched and looked up through the child fragment manager, each tagged with its class name.
 */
package com.lanrenia.sdk.ui.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrenia.sdk.ui.base.fragment.page.core.support.app.PageFragment;
import com.lanrenia.sdk.ui.base.fragment.tab.core.support.app.TabFragment;
import com.lanrenia.sdk.util2.ResourceUtils;
import com.lanrenia.sdk.util2.ToastUtils;
import com.lanrenia.sdk.widget.dialog.DialogManager;

/**
 * Base of the SDK pages. The view is inflated from getLayoutId() and initViews() runs right after.
 * Pages are pushed on the host BaseActivity; child pages (tabs) live in the child fragment manager.
 * Toasts, the loading dialog, navigation and permission requests may be called from any thread.
 */
public abstract class BaseFragment extends TabFragment {

    /**
     * Request code of every permission request made through requestPermissions(String[]).
     */
    protected static final int PERMISSION_REQUEST_CODE = 7477;

    /**
     * Shared by every page; post() queues tasks on it, and no code here removes a queued task.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * The host, set when the page is attached.
     */
    protected BaseActivity activity;
    /**
     * Title bar views, set by initTitleBar() or by the page itself.
     */
    protected TextView titleView;
    protected ImageView closeView;

    /**
     * Set in onCreateView before initViews() runs; until then findView throws NullPointerException
     * and getRootView returns null.
     */
    private View rootView;

    /**
     * The page that started this one with startForResult, until the result is delivered.
     */
    private BaseFragment resultStarter;
    /**
     * Request code given by the starter; resultCode and resultData stay 0 and null until
     * setResult, and onDestroy delivers whatever they hold.
     */
    private int resultRequestCode;
    private int resultCode;
    private Bundle resultData;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host is not a BaseActivity, so every page
        // must live in one.
        activity = (BaseActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false; the fragment manager adds the returned view to the container
        // itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        // getView() is still null at this point, so initViews must reach its views through
        // findView, which uses rootView.
        initViews();
        return rootView;
    }

    /**
     * A page started with startForResult hands its result to the starter once, when it is popped.
     * A setResult made after that has no effect.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // isRemoving() is true when the page is being removed, as on a pop; a destroy for another
        // reason delivers nothing and keeps the link.
        if (resultStarter != null && isRemoving()) {
            BaseFragment starter = resultStarter;
            resultStarter = null;
            starter.onActivityResult(resultRequestCode, resultCode, resultData);
        }
    }

    public View getRootView() {
        return rootView;
    }

    public View findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Finds the title bar ("sdk_7477_head_title", "sdk_7477_head_close"); close goes back.
     */
    protected void initTitleBar() {
        // Ids are looked up by name at run time; if the layout lacks them, findView returns null
        // and the listener call below throws.
        titleView = (TextView) findView(ResourceUtils.getIdResId("sdk_7477_head_title"));
        closeView = (ImageView) findView(ResourceUtils.getIdResId("sdk_7477_head_close"));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    protected void setTitle(int resId) {
        titleView.setText(resId);
    }

    /**
     * Runs the task on the main thread, after the current message.
     */
    public void post(Runnable task) {
        MAIN_HANDLER.post(task);
    }

    public void showToast(String msg) {
        ToastUtils.showShortToast(activity, msg);
    }

    public void showLoading() {
        // runOnUiThread runs the task at once on the main thread and posts it otherwise, so
        // showLoading and dismissLoading calls from one thread keep their order.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogManager.getInstance().showLoading(activity, "正在加载");
            }
        });
    }

    public void dismissLoading() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogManager.getInstance().dismissLoading();
            }
        });
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasPermissions(String[] permissions) {
        // An empty array returns true; the first denied permission ends the loop.
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requests the permissions with request code 7477; the answer comes to
     * onRequestPermissionsResult.
     */
    public void requestPermissions(final String[] permissions) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseFragment.this.requestPermissions(permissions, PERMISSION_REQUEST_CODE);
            }
        });
    }

    /**
     * Pushes a page on the host; back returns here.
     */
    public void showFragment(Fragment fragment) {
        activity.showFragment(fragment);
    }

    /**
     * Replaces this page (the top one) with another, so back skips this page.
     */
    public void replaceFragment(Fragment fragment) {
        // Whatever is on top of the host is popped first, so the new page takes that place in the
        // back stack rather than sitting above it.
        activity.popFragment();
        activity.showFragment(fragment);
    }

    /**
     * Pushes a page whose result (see setResult) comes to onActivityResult(int, int, Bundle) of this
     * page when that page is popped. Without a setResult the result code is 0 and the data null.
     */
    public void startForResult(BaseFragment fragment, int requestCode) {
        // The link is set before the push, so it exists by the time the new page can call
        // setResult or be popped. Example: startForResult(p, 5), then p.setResult(1, b) and back
        // gives onActivityResult(5, 1, b) here.
        fragment.resultStarter = this;
        fragment.resultRequestCode = requestCode;
        showFragment(fragment);
    }

    public void setResult(int resultCode, Bundle data) {
        // Only stored; delivery waits for onDestroy, and a later call overwrites an earlier one.
        this.resultCode = resultCode;
        this.resultData = data;
    }

    /**
     * Result of a page started with startForResult.
     */
    public void onActivityResult(int requestCode, int resultCode, Bundle data) {
    }

    /**
     * Back press hook: true when the page consumed the back press.
     */
    public boolean handleBack() {
        return false;
    }

    /**
     * Adds the child pages to containerId; the one at showIndex is shown, the others hidden.
     */
    public void showFragments(int containerId, int showIndex, PageFragment... fragments) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Example: three pages with showIndex 1 leave pages 0 and 2 hidden, and an index out of
        // range hides them all. Two children of one class share a tag, so findFragment can reach
        // only one of them.
        for (int i = 0; i < fragments.length; i++) {
            Fragment fragment = (Fragment) fragments[i];
            transaction.add(containerId, fragment, fragment.getClass().getName());
            if (i != showIndex) {
                transaction.hide(fragment);
            }
        }
        // commitAllowingStateLoss lets this run after the state is saved; in that case the change
        // can be lost when the state is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shows one child page and hides another; with no page to hide, every other child page is
     * hidden.
     */
    public void switchFragment(TabFragment show, TabFragment hide) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction().show(show);
        // With hide equal to show, only the show happens; with null, every other child is hidden.
        if (hide == null) {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment != show) {
                    transaction.hide(fragment);
                }
            }
        } else if (hide != show) {
            transaction.hide(hide);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * The child page of that class added by showFragments, or null.
     */
    @SuppressWarnings("unchecked")
    public <T extends TabFragment> T findFragment(Class<T> fragmentClass) {
        // Null when no child carries that class name as its tag.
        return (T) getChildFragmentManager().findFragmentByTag(fragmentClass.getName());
    }
}
