/*
 * Runnable started on its own thread at login success; it schedules an OrderRetryTask on a new
 * Timer that runs at once and then every 60000 ms.
 */
package com.lanrenia.sdk.helper;

import android.content.Context;

import java.util.Timer;

class OrderRetryRunner implements  Runnable {

	final LoginHelper loginHelper;
	final Context context;
	OrderRetryRunner(LoginHelper loginHelper,Context context){
		this.loginHelper = loginHelper;
		this.context = context;
	}

	@Override
	public void run() {
			new Timer().schedule(new OrderRetryTask(this), 0, 60000);
	}

}
