/*
 * Runnable that the online timer posts to the main looper once the counted play time equals the
 * allowed time. It opens SDKActivity as a non-cancelable dialog that hosts AASFragment, with
 * ASS_TYPE set to TYPE_EXIT. It reads its context from the timer task's runner, which
 * onLoginSuccess created.
 */
package com.lanrenia.sdk.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.lanrenia.sdk.ui.base.BaseActivity;
import com.lanrenia.sdk.util2.ActivityUtils;
import com.lanrenia.sdk.util2.ResourceUtils;
import com.lanrenia.sdk.ui.SDKActivity;

class ExitAssTask implements Runnable{

	final OnlineTimerTask timerTask;
	ExitAssTask(OnlineTimerTask timerTask){
		this.timerTask = timerTask;
	}
	@Override
	public void run() {
		Intent intent = new Intent(timerTask.runner.context, SDKActivity.class);
		intent.putExtra("KEY_THEME",
				BaseActivity.THEME_DIALOG);
		intent.putExtra("KEY_CANCELABLE", false);
		intent.putExtra("KEY_FRAGMENT_TAG",
				"AASFragment");
		intent.putExtra("ASS_TYPE", "TYPE_EXIT");
		// A context that is not an Activity has no task of its own, so the new-task flag is what
		// lets the start call work from it.
		if (!(timerTask.runner.context instanceof Activity)
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ActivityUtils.startActivityWithTransition(timerTask.runner.context, intent,
				ResourceUtils.getAnimResId("sdk7477_fade_in"),
				ResourceUtils.getAnimResId("sdk7477_fade_out"));

	}
}
