/*
 * Runnable that onLoginSuccess starts on a new thread. It schedules an OnlineTimerTask on a fresh
 * Timer that runs at once and then every 1000 ms, and it holds the context and the allowed-time
 * value that the task uses.
 */
package com.lanrenia.sdk.helper;

import android.content.Context;

import java.util.Timer;

class OnlineTimeRunner implements Runnable {

	/**
	 * Allowed online seconds, reloaded from the user info on every tick.
	 */
	int onlineTime;
	final LoginHelper loginHelper;
	final Context context;

	OnlineTimeRunner(LoginHelper loginHelper,Context context){
		this.loginHelper = loginHelper;
		this.context = context;
	}

	@Override
	public void run() {
		new Timer().schedule(new OnlineTimerTask(this), 0, 1000);
	}

}
