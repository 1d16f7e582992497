/*
 * Lazily created singleton that owns at most one FloatBallView at a time. showFloatBall checks the
 * session config switch. If it is on, then 400 ms later it replaces any existing ball with a new
 * one bound to the given activity. releaseBall destroys the ball only when that activity created
 * it, and hideFloatBall hides the ball only while it is attached to a parent.
 */
package com.lanrenia.sdk.helper;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.widget.FloatBallView;

public class FloatBallHelper {
	private static volatile FloatBallHelper instance;
	private FloatBallView floatBall;

	/**
	 * 隐藏悬浮球
	 */
	public void hideFloatBall(Activity activity) {
		if (floatBall != null&& floatBall.getParent() != null) {
			floatBall.hide();
		}
	}

	/**
	 * 显示悬浮球
	 */
	public void showFloatBall(final Activity activity) {
		// 悬浮球开关
		boolean isShowFloatBall = SessionManager.getInstance().getConfig()
				.getFloat_ball();

		if (isShowFloatBall) {
			// new Handler() binds to the calling thread's looper, so showFloatBall must be called
			// from a thread that has one, normally the main thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (activity.isFinishing()) {
						return;
					}
					if (floatBall != null) {
						floatBall.setVisibility(View.GONE);
						floatBall.destroy();
						floatBall = null;
					}
					floatBall = new FloatBallView(activity);
					floatBall.show();
				}
			}, 400);
		}
	}

	public static FloatBallHelper getInstance() {
		if (instance == null) {
			synchronized (FloatBallHelper.class) {
				if (instance == null) {
					instance = new FloatBallHelper();
				}
			}
		}
		return instance;
	}

	public void releaseBall(Activity activity) {
		if (floatBall != null) {
			// Comparing context identity keeps one activity's teardown from destroying a ball that
			// another activity owns.
			if (activity == floatBall.getContext()) {
				floatBall.destroy();
				floatBall = null;
			}
		}
	}

	private FloatBallHelper() {
	}
}
