/*
 * Per-second tick that counts play time and applies the anti-addiction rules. Each run increments
 * LoginHelper.onlineCount, saves it, and reloads the allowed time. If the addiction switch is on,
 * it may post the night restriction dialog, the five-minute warning or the exit dialog to the main
 * looper.
 */
package com.lanrenia.sdk.helper;

import android.os.Handler;
import android.os.Looper;

import com.lanrenia.sdk.data.PrefsUtils;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.util2.CommonUtils;

import java.util.TimerTask;

class OnlineTimerTask extends TimerTask{

	final OnlineTimeRunner runner;
	OnlineTimerTask(OnlineTimeRunner runner){
		this.runner = runner;
	}

	@Override
	public void run() {
		// The count lives on the LoginHelper singleton, not on this task, and is stored before any
		// check runs.
		int currOnlineTime = ++runner.loginHelper.onlineCount;
		PrefsUtils.putInt(runner.context, "ONLINE_TIME",
				currOnlineTime);
		// A missing or unparseable online_time makes the allowed time 0.
		try {
			runner.onlineTime = Integer.parseInt(
					SessionManager.getInstance().getUserInfo().getOnline_time());
		} catch (Exception e) {
			runner.onlineTime = 0;
		}

		if(!SessionManager.getInstance().getConfig().getAddiction_switch()){
				return;
		}

		// 未实名且处于22点至次日8点之间，弹出限制提示
		if (!SessionManager.getInstance().getUserInfo().isRealName()
				&& CommonUtils.isInTimeRange(22, 0, 8, 0)
				&& !runner.loginHelper.nightTipShown) {
				runner.loginHelper.nightTipShown = true;
			new Handler(Looper.getMainLooper()).post(new ImposeAssTask(this));
		}

		// 离强制下线还剩5分钟
		if ((runner.onlineTime - currOnlineTime) == 300) {
			if (!SessionManager.getInstance().isTipShown()) {
				SessionManager.getInstance().setTipShown(true);
				new Handler(Looper.getMainLooper()).post(new TipAssTask(this));
			}
		}

		// 防沉迷，强制下线
		if ((runner.onlineTime - currOnlineTime) == 0) {
			new Handler(Looper.getMainLooper())
					.post(new ExitAssTask(this));
		}
	}

}
